package pl.melrimex.flashcards.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click that adds an empty front line, ignored once maxLines is reached.
 */
final class CreateCardFromDict$$ViewInjector$5 extends DebouncingOnClickListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$$ViewInjector$5(CreateCardFromDict activity) {
    this.activity = activity;
  }

  @Override
   public void doClick(View view) {
    activity.addFrontLineAction();
  }
}
