package pl.melrimex.flashcards.app.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click on the cancel view; closes the screen without saving anything.
 */
final class CreateCardFromDict$$ViewInjector$3 extends DebouncingOnClickListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$$ViewInjector$3(CreateCardFromDict activity) {
    this.activity = activity;
  }

  @Override
   public void doClick(View view) {
    activity.cancel();
  }
}
