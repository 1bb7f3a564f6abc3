/*
 * Lets the app close itself when a forced update ends.
 */
package com.frame.update;

/**
 * Told when a forced update is declined or done, so the app can end.
 */
public interface DialogButtonListener {
    void cancel();
}
