package pl.melrimex.flashcards.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click that adds an empty back line, ignored once maxLines is reached.
 */
final class CreateCardFromDict$$ViewInjector$6 extends DebouncingOnClickListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$$ViewInjector$6(CreateCardFromDict activity) {
    this.activity = activity;
  }

  @Override
   public void doClick(View view) {
    activity.addBackLineAction();
  }
}
