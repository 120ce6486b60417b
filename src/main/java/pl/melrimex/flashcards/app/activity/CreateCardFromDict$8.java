package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;

class CreateCardFromDict$8 implements DialogInterface.OnClickListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$8(CreateCardFromDict activity) {
    this.activity = activity;
  }

  /**
   * Cancel only dismisses the dialog; the text is not added to either side.
   */
  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
}
