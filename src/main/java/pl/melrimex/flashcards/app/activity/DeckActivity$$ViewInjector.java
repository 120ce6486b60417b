/*
 * Connects DeckActivity to the views of its layout. inject looks up each id through the
 * ButterKnife finder, casts the view and stores it in a public field of the activity. For
 * clickable views it also attaches a DebouncingOnClickListener that forwards the click to a method
 * of the activity, and reset sets the ten view fields back to null. inject has to run after the
 * layout is set, because findRequiredView fails when an id cannot be found.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dd.processbutton.iml.ActionProcessButton;

import pl.charmas.android.tagview.TagView;
import pl.melrimex.flashcards.app.R;

public class DeckActivity$$ViewInjector {
	/**
	 * The target is final so the anonymous listeners can call back into it. The quoted text passed
	 * to each lookup names the field or method that needed the view, and appears in the error
	 * raised when the view is absent.
	 */
	public static void inject(ButterKnife.Finder finder, final pl.melrimex.flashcards.app.activity.DeckActivity target, Object source) {
		View view;
		target.deckName = (TextView)finder.findRequiredView(source, R.id.deck_name, "field 'deckName'");
		target.labelNew = (TextView)finder.findRequiredView(source, R.id.label_new, "field 'labelNew'");
		target.labelDuring = (TextView)finder.findRequiredView(source, R.id.label_during, "field 'labelDuring'");
		target.labelMastered = (TextView)finder.findRequiredView(source, R.id.label_mastered, "field 'labelMastered'");
		target.progressNew = (ProgressBar)finder.findRequiredView(source, R.id.newWords, "field 'progressNew'");
		target.progressDuring = (ProgressBar)finder.findRequiredView(source, R.id.during, "field 'progressDuring'");
		target.progressMastered = (ProgressBar)finder.findRequiredView(source, R.id.mastered, "field 'progressMastered'");
		target.labelRepeatToday = (TextView)finder.findRequiredView(source, R.id.label_repeatToday, "field 'labelRepeatToday'");
		view = finder.findRequiredView(source, R.id.share_deck, "field 'shareDeck' and method 'shareDeck'");
		target.shareDeck = (ActionProcessButton)view;
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override
				public void doClick(View clicked) {
					target.shareDeck((Button)clicked);
				}
			});
		// Both tagView and the modes view call modeClick with the clicked view, so the mode popup
		// is anchored to whichever of the two was tapped.
		view = finder.findRequiredView(source, R.id.tagView, "field 'tagView' and method 'modeClick'");
		target.tagView = (TagView)view;
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override
				public void doClick(View clicked) {
					target.modeClick(clicked);
				}
			});
		view = finder.findRequiredView(source, R.id.modes, "method 'modeClick'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override
				public void doClick(View clicked) {
					target.modeClick(clicked);
				}
			});
		// The three start buttons have no fields; they are looked up only to attach listeners,
		// which cast the clicked view to Button.
		view = finder.findRequiredView(source, R.id.start_learn, "method 'startLearn'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override
				public void doClick(View clicked) {
					target.startLearn((Button)clicked);
				}
			});
		view = finder.findRequiredView(source, R.id.start_test, "method 'startTest'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override
				public void doClick(View clicked) {
					target.startTest((Button)clicked);
				}
			});
		view = finder.findRequiredView(source, R.id.start_game, "method 'startGame'");
		view.setOnClickListener(
			new DebouncingOnClickListener() {
				@Override
				public void doClick(View clicked) {
					target.startGame((Button)clicked);
				}
			});
	}
	/**
	 * Only the fields are cleared; listeners already set on the views stay attached.
	 */
	public static void reset(pl.melrimex.flashcards.app.activity.DeckActivity target) {
		target.deckName = null;
		target.labelNew = null;
		target.labelDuring = null;
		target.labelMastered = null;
		target.progressNew = null;
		target.progressDuring = null;
		target.progressMastered = null;
		target.labelRepeatToday = null;
		target.shareDeck = null;
		target.tagView = null;
	}
}
