package com.frame.update;

/** Pending (issue 3). */
public interface DialogButtonListener {
    void cancel();
}
