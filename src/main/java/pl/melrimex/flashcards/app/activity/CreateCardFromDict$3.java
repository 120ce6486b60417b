package pl.melrimex.flashcards.app.activity;

import pl.melrimex.widget.DictDescriptionView;

/**
 * Touching a sentence hides the keyboard, then asks which side it goes to. Always returns true.
 */
class CreateCardFromDict$3 implements DictDescriptionView.OnSentenceTouchListener {
  final CreateCardFromDict activity;

  CreateCardFromDict$3(CreateCardFromDict activity) {
    this.activity = activity;
  }

  @Override public boolean onSentenceTouch(DictDescriptionView dictDescriptionView, String sentence) {
    activity.hideKeyboard();
    activity.askCardSide(sentence);
    return true;
  }
}
