/*
 * Records a back-checkbox toggle on the Word stored as the checkbox tag, which appendSelected
 * later reads.
 */
package pl.melrimex.flashcards.app.dictionary;

import android.widget.CompoundButton;

class DictionaryBackCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final DictionaryAdapter adapter;

    DictionaryBackCheckListener(DictionaryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        GlosbeDictionary.Word word = (GlosbeDictionary.Word)buttonView.getTag();
        // The tag is the row's current word, set by DictionaryAdapter.convert.
        word.inBack = isChecked;
    }
}
