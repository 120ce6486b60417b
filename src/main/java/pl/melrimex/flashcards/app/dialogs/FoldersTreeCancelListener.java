/*
 * Cancels the folder move dialog from its neutral button, leaving everything unchanged.
 */
package pl.melrimex.flashcards.app.dialogs;

import android.content.DialogInterface;

class FoldersTreeCancelListener implements DialogInterface.OnClickListener
{
    final FoldersTreeDialog dialog;

    FoldersTreeCancelListener(FoldersTreeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Acts on the clicked DialogInterface, because the parameter shadows the field.
        dialog.cancel();
    }
}
