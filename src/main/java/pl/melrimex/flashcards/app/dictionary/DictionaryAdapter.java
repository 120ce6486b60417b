package pl.melrimex.flashcards.app.dictionary;

import android.content.Context;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import pl.melrimex.flashcards.app.R;

class DictionaryAdapter extends QuickAdapter<GlosbeDictionary.Word>
{
    final DictionaryDialog dialog;

    DictionaryAdapter(DictionaryDialog dialog, Context context, int resId) {
        super(context, resId);
        this.dialog = dialog;
    }

    /**
     * Rebuilds each row from its Word. The check listeners read the Word back from the button's
     * tag, so the ticked state is kept on the Word itself.
     */
    @Override
    protected void a(BaseAdapterHelper helper, GlosbeDictionary.Word item) {
        helper.a(R.id.text1, item.text);
        helper.a(R.id.front, item);
        helper.a(R.id.back, item);
        helper.b(R.id.front, item.inFront);
        helper.b(R.id.back, item.inBack);
        helper.a(R.id.front, new DictionaryFrontCheckListener(this));
        helper.a(R.id.back, new DictionaryBackCheckListener(this));
    }
}
