/*
 * Binds dictionary results to rows that each hold the word text and two checkboxes, which mark the
 * word for the card front and the card back.
 */
package pl.melrimex.flashcards.app.dictionary;

import android.content.Context;
import android.widget.CompoundButton;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import pl.melrimex.flashcards.app.R;

class DictionaryAdapter extends QuickAdapter<GlosbeDictionary.Word>
{
    final DictionaryDialog dialog;

    DictionaryAdapter(DictionaryDialog dialog, Context context, int resId) {
        // The adapter starts empty, and results arrive later through replaceAll in
        // DictionarySearchCallback.
        super(context, resId);
        this.dialog = dialog;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, GlosbeDictionary.Word item) {
        helper.setText(R.id.text1, item.text);
        // Tags are set before setChecked. If a recycled row's earlier listener fires, it reads the
        // new word and writes back that word's own value.
        helper.setTag(R.id.front, item);
        helper.setTag(R.id.back, item);
        helper.setChecked(R.id.front, item.inFront);
        helper.setChecked(R.id.back, item.inBack);
        ((CompoundButton) helper.getView(R.id.front)).setOnCheckedChangeListener(new DictionaryFrontCheckListener(this));
        ((CompoundButton) helper.getView(R.id.back)).setOnCheckedChangeListener(new DictionaryBackCheckListener(this));
    }
}
