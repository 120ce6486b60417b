/*
 * Binds the memory game's board and its time and flip counters to the activity's fields, failing
 * with the quoted field name if an id is absent; reset nulls all three.
 */
package pl.melrimex.flashcards.app.activity;

import android.widget.TextView;

import butterknife.ButterKnife;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.game.memory.GameLayout;

public class GameMemoryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final pl.melrimex.flashcards.app.activity.GameMemoryActivity target, Object source) {
    target.game = (GameLayout) finder.findRequiredView(source, R.id.game, "field 'game'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.flips = (TextView) finder.findRequiredView(source, R.id.flips, "field 'flips'");
  }

  public static void reset(pl.melrimex.flashcards.app.activity.GameMemoryActivity target) {
    target.game = null;
    target.time = null;
    target.flips = null;
  }
}
