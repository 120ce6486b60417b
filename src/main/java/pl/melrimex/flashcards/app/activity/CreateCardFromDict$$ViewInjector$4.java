package pl.melrimex.flashcards.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click on the create view; uses the same save path as the menu.
 */
final class CreateCardFromDict$$ViewInjector$4 extends DebouncingOnClickListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$$ViewInjector$4(CreateCardFromDict activity) {
    this.activity = activity;
  }

  @Override
   public void doClick(View view) {
    activity.saveCard();
  }
}
