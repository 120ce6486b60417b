package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click on the front image view; opens the options menu for that image.
 */
final class CreateCardFromDict$$ViewInjector$1 extends DebouncingOnClickListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$$ViewInjector$1(CreateCardFromDict activity) {
    this.activity = activity;
  }

  @Override
   public void doClick(View view) {
    activity.showImageOptions((ImageView) view);
  }
}
