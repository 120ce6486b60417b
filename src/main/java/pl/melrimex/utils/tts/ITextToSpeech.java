/*
 * Speaks a text in the given locale; TextSpeechEngine implements it.
 */
package pl.melrimex.utils.tts;

import java.util.Locale;

public interface ITextToSpeech {
    void speak(String text, Locale locale);
}
