/*
 * Queues each non-blank line of a presentation as a separate utterance with an increasing id, and
 * remembers only the id of the last one queued. The engine's completion callback calls
 * onReadingFinished when that last id completes and the reader is not paused. read stops the
 * engine first, and ids only grow, so completions from an earlier reading never match the new last
 * id. stop sets paused, so a completion that arrives after it is ignored until resume or the next
 * read clears the flag.
 */
package pl.melrimex.flashcards.app.core;

import android.text.Spanned;

import java.util.Locale;

import pl.melrimex.flashcards.app.database.LearnCardPresentation;
import pl.melrimex.utils.tts.TextSpeechEngine;

/**
 * Reads a card aloud, its front lines in the front language and then its back lines in the back
 * language, and reports when the last line has been spoken.
 */
public class QuestionAnswerTextToSpeech {

    public interface Callback {
        void onReadingFinished();
    }

    private final TextSpeechEngine engine;
    private final Callback callback;
    /**
     * Id of the last line of the current reading; completions of any other line are ignored.
     */
    private String lastUtteranceId;
    /**
     * Grows for the object's whole life, so ids never repeat: a first reading of three lines uses
     * "1", "2" and "3", and the next reading starts at "4".
     */
    private int utteranceCount;
    private boolean paused;

    public QuestionAnswerTextToSpeech(TextSpeechEngine engine, Callback callback) {
        this.engine = engine;
        this.callback = callback;
        engine.setCallback(new TextSpeechEngine.Callback() {
            @Override
            public void onEngineReady() {
            }

            @Override
            public void onUtteranceComplete(String utteranceId) {
                if (!paused && utteranceId.equals(lastUtteranceId)) {
                    lastUtteranceId = null;
                    QuestionAnswerTextToSpeech.this.callback.onReadingFinished();
                }
            }
        });
    }

    /**
     * Starts a new reading, replacing any reading in progress.
     */
    public void read(LearnCardPresentation presentation) {
        if (presentation == null)
            return;
        engine.stop();
        paused = false;
        lastUtteranceId = null;
        speak(presentation.frontSpans, presentation.frontLocale);
        speak(presentation.backSpans, presentation.backLocale);
        // Nothing was queued, for example because every line was blank, so the callback fires at
        // once instead of waiting for a completion that will never come.
        if (lastUtteranceId == null)
            callback.onReadingFinished();
    }

    private void speak(Spanned[] spans, Locale locale) {
        if (spans == null)
            return;
        for (Spanned span : spans) {
            String text = span.toString().trim();
            if (text.length() > 0) {
                // Overwritten for each line, so after both sides it holds the id of the final line
                // spoken.
                lastUtteranceId = String.valueOf(++utteranceCount);
                engine.speak(text, locale, lastUtteranceId);
            }
        }
    }

    /**
     * Stops speaking; the interrupted reading reports nothing.
     */
    public void stop() {
        paused = true;
        engine.stop();
    }

    /**
     * Only clears the flag; nothing is spoken again until read is called.
     */
    public void resume() {
        paused = false;
    }
}
