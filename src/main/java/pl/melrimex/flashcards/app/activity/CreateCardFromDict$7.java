package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.view.ViewGroup;

class CreateCardFromDict$7 implements View.OnClickListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$7(CreateCardFromDict activity) {
    this.activity = activity;
  }

  /**
   * Taking the line out of its container frees a slot under maxLines and leaves it out of the
   * saved card.
   */
  @Override public void onClick(View v) {
    ((ViewGroup) v.getParent()).removeView(v);
  }
}
