package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click on the back add-image button; any id but action_add_image means back.
 */
final class CreateCardFromDict$$ViewInjector$8 extends DebouncingOnClickListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$$ViewInjector$8(CreateCardFromDict activity) {
    this.activity = activity;
  }

  @Override
   public void doClick(View view) {
    activity.showAddImageMenu((ImageButton) view);
  }
}
