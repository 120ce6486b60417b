/*
 * Wraps one AlertDialog.Builder: the setters chain on this object, and show builds and shows a
 * dialog from the builder's current settings.
 */
package pl.melrimex.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Asks to confirm an action. The confirm button calls the listener; the cancel button only closes
 * the dialog.
 */
public class ConfirmDialog {
    private final AlertDialog.Builder builder;
    private final int confirmTextRes;

    public ConfirmDialog(Context context, int confirmTextRes, int cancelTextRes) {
        this.confirmTextRes = confirmTextRes;
        // With a null listener the button only dismisses, so confirming does nothing until
        // setOnConfirmListener is called.
        builder = new AlertDialog.Builder(context)
                .setPositiveButton(confirmTextRes, null)
                .setNegativeButton(cancelTextRes, null);
    }

    public ConfirmDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public ConfirmDialog setOnConfirmListener(DialogInterface.OnClickListener listener) {
        // Setting the positive button again with the same text replaces only its listener.
        builder.setPositiveButton(confirmTextRes, listener);
        return this;
    }

    public void show() {
        builder.show();
    }
}
