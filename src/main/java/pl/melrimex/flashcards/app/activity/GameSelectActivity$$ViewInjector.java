/*
 * Binds the game selection screen's four option checkboxes to the activity's fields and wires its
 * two start buttons to startMemoryGame and startPairGame. Each lookup fails with the quoted
 * description if the id is missing. The click listeners debounce, so a second click arriving
 * before the first has been handled is dropped, which keeps a double tap from launching a game
 * twice.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pl.melrimex.flashcards.app.R;

public class GameSelectActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final pl.melrimex.flashcards.app.activity.GameSelectActivity target, Object source) {
    target.sayFront = (CheckBox) finder.findRequiredView(source, R.id.say_front, "field 'sayFront'");
    target.sayBack = (CheckBox) finder.findRequiredView(source, R.id.say_back, "field 'sayBack'");
    target.showImageFront = (CheckBox) finder.findRequiredView(source, R.id.show_image_front, "field 'showImageFront'");
    target.showImageBack = (CheckBox) finder.findRequiredView(source, R.id.show_image_back, "field 'showImageBack'");
    View view;
    view = finder.findRequiredView(source, R.id.start_memory, "method 'startMemoryGame'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.startMemoryGame((Button) v);
        }
      });
    view = finder.findRequiredView(source, R.id.start_pair, "method 'startPairGame'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.startPairGame((Button) v);
        }
      });
  }

  /**
   * Clears only the four checkbox fields; the click listeners stay attached to the buttons.
   */
  public static void reset(pl.melrimex.flashcards.app.activity.GameSelectActivity target) {
    target.sayFront = null;
    target.sayBack = null;
    target.showImageFront = null;
    target.showImageBack = null;
  }
}
