package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click on the front add-image button; its id selects the front side.
 */
final class CreateCardFromDict$$ViewInjector$7 extends DebouncingOnClickListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$$ViewInjector$7(CreateCardFromDict activity) {
    this.activity = activity;
  }

  @Override
   public void doClick(View view) {
    activity.showAddImageMenu((ImageButton) view);
  }
}
