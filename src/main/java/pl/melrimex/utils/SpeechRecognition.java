/*
 * Launches the platform speech-to-text activity for free-form speech and leaves the answer to the
 * calling activity. listen passes no locale to startListening, which turns any given Locale into a
 * language tag extra. Nothing is returned here: the spoken text arrives later in the activity's
 * onActivityResult, matched by REQUEST_CODE.
 */
package pl.melrimex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.Locale;

/**
 * Starts the system speech recognizer. The activity gets the transcripts in onActivityResult
 * under REQUEST_CODE, in the RecognizerIntent.EXTRA_RESULTS list.
 */
public class SpeechRecognition {
    /**
     * The activity compares its requestCode with this value to tell recognizer results from its
     * other results.
     */
    public static final int REQUEST_CODE = 12445;
    private final Activity activity;

    public SpeechRecognition(Activity activity) {
        this.activity = activity;
    }

    /**
     * Listens in the device's default language.
     */
    public void listen(String prompt) {
        startListening(prompt, null);
    }

    public void startListening(String prompt, Locale locale) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        if (locale != null) {
            // The recognizer takes an IETF tag such as "pl-PL".
            String tag = locale.getLanguage();
            // A locale with no country, such as new Locale("en"), gives just "en" with no trailing
            // hyphen.
            if (locale.getCountry().length() > 0) tag += "-" + locale.getCountry();
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, tag);
        }
        try {
            // When the recognizer is missing, only the stack trace is printed, and
            // onActivityResult is never called for this request.
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // No recognizer is installed.
            e.printStackTrace();
        }
    }
}
