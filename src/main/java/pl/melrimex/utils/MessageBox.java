/*
 * Shows a message dialog with a single button, using the support library's AlertDialog.
 */
package pl.melrimex.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public final class MessageBox {

    private MessageBox() {
    }

    /**
     * Shows the message in a dialog with a single OK button that closes it.
     */
    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
