/*
 * Binds CarModeActivity's views from its inflated layout and wires their clicks, in the form
 * ButterKnife.inject uses. Each view is looked up by id through findRequiredView, which fails the
 * injection if the layout lacks it. Clicks on the pause button, the container and the drawer
 * layout all call onPlayPause, and only the skip button calls onSkip. reset clears the fields that
 * inject set.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.melrimex.flashcards.app.R;

public class CarModeActivity$$ViewInjector {
    /**
     * The description strings passed to findRequiredView appear only in the failure message when
     * an id is missing from the layout.
     */
    public static void inject(final ButterKnife.Finder finder, final CarModeActivity target, Object source) {
        target.statusBarInfo = (TextView) finder.findRequiredView(source, R.id.status_bar_info, "field 'statusBarInfo'");
        View view = finder.findRequiredView(source, R.id.pause, "field 'pause' and method 'onPlayPause'");
        target.pause = (Button) view;
        // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a double tap does
        // not toggle playback twice.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onPlayPause();
                    }
                });

        // The skip view is only wired to a listener and is not stored on the target.
        view = finder.findRequiredView(source, R.id.skip, "method 'onSkip'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onSkip();
                    }
                });

        // Because the container and the drawer layout also call onPlayPause, a tap almost anywhere
        // on the screen pauses or resumes reading.
        view = finder.findRequiredView(source, R.id.container, "method 'onPlayPause'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onPlayPause();
                    }
                });

        view = finder.findRequiredView(source, R.id.drawer_layout, "method 'onPlayPause'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        target.onPlayPause();
                    }
                });

        // List order matters, since CarModeActivity.setTextViews puts span i into view i;
        // card_front is index 0 and card_front5 is index 4.
        target.fronts = ButterKnife.Finder.listOf(
                (TextView) finder.findRequiredView(source, R.id.card_front, "fronts"),
                (TextView) finder.findRequiredView(source, R.id.card_front2, "fronts"),
                (TextView) finder.findRequiredView(source, R.id.card_front3, "fronts"),
                (TextView) finder.findRequiredView(source, R.id.card_front4, "fronts"),
                (TextView) finder.findRequiredView(source, R.id.card_front5, "fronts"));
        target.backs = ButterKnife.Finder.listOf(
                (TextView) finder.findRequiredView(source, R.id.card_back, "backs"),
                (TextView) finder.findRequiredView(source, R.id.card_back2, "backs"),
                (TextView) finder.findRequiredView(source, R.id.card_back3, "backs"),
                (TextView) finder.findRequiredView(source, R.id.card_back4, "backs"),
                (TextView) finder.findRequiredView(source, R.id.card_back5, "backs"));
    }

    /**
     * Only the field references are cleared; the click listeners stay attached to their views.
     */
    public static void reset(CarModeActivity target) {
        target.statusBarInfo = null;
        target.pause = null;
        target.fronts = null;
        target.backs = null;
    }
}
