/*
 * Cancels the dictionary dialog from its neutral button, so no words are appended.
 */
package pl.melrimex.flashcards.app.dictionary;

import android.content.DialogInterface;

class DictionaryCancelListener implements DialogInterface.OnClickListener
{
    final DictionaryDialog dialog;

    DictionaryCancelListener(DictionaryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Acts on the clicked DialogInterface, because the parameter shadows the field.
        dialog.cancel();
    }
}
