/*
 * Records a front-checkbox toggle on the Word stored as the checkbox tag, which appendSelected
 * later reads.
 */
package pl.melrimex.flashcards.app.dictionary;

import android.widget.CompoundButton;

class DictionaryFrontCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final DictionaryAdapter adapter;

    DictionaryFrontCheckListener(DictionaryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        GlosbeDictionary.Word word = (GlosbeDictionary.Word)buttonView.getTag();
        // The tag is the row's current word, set by DictionaryAdapter.convert.
        word.inFront = isChecked;
    }
}
