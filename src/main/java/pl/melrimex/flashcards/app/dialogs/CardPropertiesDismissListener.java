/*
 * Closes the card properties dialog when OK is pressed.
 */
package pl.melrimex.flashcards.app.dialogs;

import android.content.DialogInterface;

class CardPropertiesDismissListener implements DialogInterface.OnClickListener
{
    final CardPropertiesDialog dialog;

    CardPropertiesDismissListener(CardPropertiesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The parameter shadows the field, so this dismisses the DialogInterface that was clicked.
        dialog.dismiss();
    }
}
