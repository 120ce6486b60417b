package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;

/**
 * Side dialog choice. Index 0 adds the text as a front line, any other index as a back line, both
 * limited by maxLines.
 */
class CreateCardFromDict$9 implements DialogInterface.OnClickListener {
  final CreateCardFromDict activity;
final java.lang.String text;

  CreateCardFromDict$9(CreateCardFromDict activity, java.lang.String text) {
    this.text = text;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // The first card side entry is the front
    if (i == 0) {
      CreateCardFromDict.appendFrontLine(activity, text);
    } else {
      CreateCardFromDict.appendBackLine(activity, text);
    }
    dialogInterface.dismiss();
  }
}
