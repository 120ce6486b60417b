package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click on the back image view; opens the options menu for that image.
 */
final class CreateCardFromDict$$ViewInjector$2 extends DebouncingOnClickListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$$ViewInjector$2(CreateCardFromDict activity) {
    this.activity = activity;
  }

  @Override
   public void doClick(View view) {
    activity.showImageOptions((ImageView) view);
  }
}
