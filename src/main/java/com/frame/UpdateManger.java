/*
 * Defines the update check and keeps the listener that the update dialog reports to. update takes
 * a server base address.
 */
package com.frame;

import com.frame.update.DialogButtonListener;

/**
 * Checks the backend for a newer version of the app and offers it.
 */
public interface UpdateManger {
    /** Asks the server (a base address ending with "/") for the newest version. */
    void update(String ip);

    /**
     * The listener is told when a forced update is declined or done. It may be null until it is
     * set.
     */
    void setDialogButtonListener(DialogButtonListener listener);

    DialogButtonListener getDialogButtonListener();
}
