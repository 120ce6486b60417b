/*
 * Closes the dictionary dialog on OK and passes the checked words to the append callback.
 */
package pl.melrimex.flashcards.app.dictionary;

import android.content.DialogInterface;

class DictionaryOkListener implements DialogInterface.OnClickListener
{
    final DictionaryDialog dialog;

    DictionaryOkListener(DictionaryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // this.dialog is the DictionaryDialog, while the plain dialog is the parameter.
        this.dialog.appendSelected();
    }
}
