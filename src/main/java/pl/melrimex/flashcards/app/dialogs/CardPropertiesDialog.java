/*
 * Shows a card's review statistics as label/value rows in an alert dialog with a single OK button.
 * The table comes from PropertiesDialog, so createView has to run before any addRow call.
 */
package pl.melrimex.flashcards.app.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.DateFormatHelper;
import pl.melrimex.flashcards.app.database.models.LearnCard;

public class CardPropertiesDialog extends PropertiesDialog
{
    public CardPropertiesDialog(Context context) {
        super(context);
    }

    public void show(LearnCard card) {
        View view = createView();

        // The total is the sum of the three outcome counters, e.g. 3 easy, 5 good and 2 wrong give
        // 10.
        addRow(R.string.repetition_count_no_formatted, String.valueOf(card.repetitionEasy + card.repetitionGood + card.repetitionWrong));
        addRow(R.string.repetition_count_easy_no_formatted, String.valueOf(card.repetitionEasy));
        addRow(R.string.repetition_count_good_no_formatted, String.valueOf(card.repetitionGood));
        addRow(R.string.repetition_count_wrong_no_formatted, String.valueOf(card.repetitionWrong));
        addRow(R.string.last_repetition_no_formatted, DateFormatHelper.formatDateWithDays(context, card.lastUsed));

        // The dialog is built and shown here, and its OK listener only dismisses it.
        new AlertDialog.Builder(context)
                .setTitle(R.string.card_properties)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, new CardPropertiesDismissListener(this))
                .show();
    }
}
