/*
 * Builds a dialog with no title bar from the airplay_custom_dialog layout. The Builder collects a
 * title and a click listener. create() inflates the layout and wires up the button. requestFocus
 * then works on the button that create() found.
 */
package com.apps.airplay.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.apps.airplay.R;

/** A dialog with a title and one confirming button, built by its Builder. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private DialogInterface.OnClickListener positiveListener;
        private Button positiveButton;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // This must come before setContentView, because Android refuses window features once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.airplay_custom_dialog, null);
            ((TextView) layout.findViewById(R.id.airplay_dialog_title)).setText(title);
            positiveButton = layout.findViewById(R.id.airplay_dialog_positive);
            // The lambda reads positiveListener only when the button is clicked, so the listener
            // must be set by then. A listener set after create() still takes effect. The dialog
            // stays open unless the listener dismisses it.
            positiveButton.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            dialog.setContentView(layout);
            return dialog;
        }

        /** Puts the focus on the confirming button of the dialog made by create(). */
        public void requestFocus() {
            // positiveButton is null until create() runs; after that it points to the button of
            // the most recently created dialog.
            positiveButton.requestFocus();
        }
    }
}
