/*
 * Lists every card of the selected deck's learning record with its repetition count and its next
 * and last repetition dates, with the soonest next repetition first. loadItems pairs each stored
 * LearnCard with a presentation built from its card. updateAdapter sorts those pairs and hands
 * them to the adapter. The filterable adapter from createAdapter renders each row and matches
 * filter text against both sides. Clicking a row does nothing.
 */
package pl.melrimex.flashcards.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.DateFormatHelper;
import pl.melrimex.flashcards.app.database.LearnCardPresentation;
import pl.melrimex.flashcards.app.database.models.LearnCard;
import pl.melrimex.utils.FilterQuickAdapter;

public class StatisticActivity extends CardListBaseActivity<LearnCardPresentation> {

    /**
     * Row clicks are deliberately left without effect on this screen.
     */
    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, LearnCardPresentation item) {

    }

    @Override
    protected void updateAdapter(QuickAdapter<LearnCardPresentation> adapter, List<LearnCardPresentation> items) {
        if (items != null) {
            try {
                // Sorts ascending by nextRepetition, and an item lacking a date (null item, null
                // learnCard or null date) sorts after every dated item. Two undated items compare
                // equal. For example, dates D1 < D2 plus one undated card end up ordered D1, D2,
                // undated.
                Collections.sort(items, new Comparator<LearnCardPresentation>() {
                    @Override
                    public int compare(LearnCardPresentation lhs, LearnCardPresentation rhs) {
                        if (lhs != null && lhs.learnCard != null && lhs.learnCard.nextRepetition != null) {
                            if (rhs != null && rhs.learnCard != null && rhs.learnCard.nextRepetition != null) {
                                return lhs.learnCard.nextRepetition.compareTo(rhs.learnCard.nextRepetition);
                            } else {
                                return -1;
                            }
                        } else if (rhs != null && rhs.learnCard != null && rhs.learnCard.nextRepetition != null) {
                            return 1;
                        }
                        return 0;
                    }
                });
            } catch (Exception ex) {
                // A failure while sorting is only logged, and the items still go to the adapter in
                // whatever order they then hold.
                ex.printStackTrace();
            }
            adapter.replaceAll(items);
        }

        // The content is shown even when items is null, in which case the adapter keeps whatever
        // rows it had before.
        progressActivity.showContent();
    }

    @Override
    protected List<LearnCardPresentation> loadItems() throws Exception {
        // Each LearnCard of the deck's learning record becomes one row.
        final List<LearnCard> learnCards = database.getOrCreateLearn(selectedDeck).getLearnCards();
        List<LearnCardPresentation> items = new ArrayList<>();
        if (learnCards != null) {
            for (LearnCard lc : learnCards) {
                // The cast relies on buildPresentation returning a LearnCardPresentation.
                // Attaching the LearnCard lets the comparator and the row renderer read its dates
                // and counters.
                LearnCardPresentation card = (LearnCardPresentation) learnCardBuilder.buildPresentation(lc.card);
                card.learnCard = lc;
                items.add(card);
            }
        } else {
            // Null rather than an empty list signals that there is no card list, and updateAdapter
            // then leaves the adapter untouched.
            items = null;
        }
        return items;
    }

    @Override
    protected QuickAdapter<LearnCardPresentation> createAdapter() {
        filterAdapter = new FilterQuickAdapter<LearnCardPresentation>(StatisticActivity.this, R.layout.list_item_statistic_card) {
            @Override
            protected void convert(BaseAdapterHelper helper, LearnCardPresentation item) {
                final LearnCard lc = item.learnCard;
                // The total is the sum of the easy, good and wrong counters, e.g. 3 + 2 + 1 = 6.
                int repetitionCount = lc.repetitionEasy + lc.repetitionGood + lc.repetitionWrong;
                // Reversed cards are labelled by the first text of their back side, all others by
                // the first text of their front.
                if (lc.revers) {
                    helper.setText(R.id.text1, firstText(item.backSpans));
                } else {
                    helper.setText(R.id.text1, firstText(item.frontSpans));
                }
                helper.setText(R.id.text2, String.format(getString(R.string.repetition_count), repetitionCount));
                helper.setText(R.id.text3, String.format(getString(R.string.next_repetition), DateFormatHelper.formatDateWithDays(StatisticActivity.this, lc.nextRepetition)));
                helper.setText(R.id.text4, String.format(getString(R.string.last_repetition), DateFormatHelper.formatDateWithDays(StatisticActivity.this, lc.lastUsed)));
            }

            @Override
            public boolean matchesFilter(LearnCardPresentation item, String filter) {
                // A null item never matches, and otherwise either side's spans may satisfy the
                // filter.
                return item != null && (matchesAny(item.frontSpans, filter) || matchesAny(item.backSpans, filter));
            }
        };
        return filterAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDrawer(R.string.navi_statistic);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The drawer entry is selected again on every resume so it points at this screen after
        // returning from elsewhere.
        setDrawerSelection(R.string.navi_statistic);
    }
}
