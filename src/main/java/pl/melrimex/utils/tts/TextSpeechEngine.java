/*
 * Wraps the platform TextToSpeech, whose setup finishes asynchronously. Until a successful init,
 * speak stores each request in pending. The init result is moved to the main thread, where the
 * stored requests are replayed in order and the callback is told. Utterance progress from the
 * engine is also posted to the main thread before it reaches the callback.
 */
package pl.melrimex.utils.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Speaks through the system TextToSpeech, each text in its own language. Texts asked for before
 * the engine is ready are spoken once it is. The callback methods run on the main thread.
 */
public class TextSpeechEngine implements ITextToSpeech {

    public interface Callback {
        /**
         * Called once, when the engine has initialised and can speak.
         */
        void onEngineReady();

        /**
         * Called when the utterance with this id has been spoken, or has failed.
         */
        void onUtteranceComplete(String utteranceId);
    }

    /**
     * All callback deliveries go through this main-thread handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextToSpeech tts;
    /**
     * Each entry is {text, locale, utteranceId}, kept in the order speak was called.
     */
    private final List<Object[]> pending = new ArrayList<>();
    private Callback callback;
    /**
     * Set only after a successful init; while it is false, speak only queues.
     */
    private boolean ready;

    public TextSpeechEngine(Context context) {
        this(context, null);
    }

    public TextSpeechEngine(Context context, Callback callback) {
        this.callback = callback;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                // Posted, because a failed init is reported from inside the constructor.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEngineInit(status == TextToSpeech.SUCCESS);
                    }
                });
            }
        });
        // Done and error both end in utteranceComplete, so each tracked utterance is reported once
        // either way.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                utteranceComplete(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                utteranceComplete(utteranceId);
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void onEngineInit(boolean success) {
        if (!success) {
            // On failure the queued texts are dropped and ready stays false.
            pending.clear();
            return;
        }
        // ready is set before the replay, so the replayed speak calls reach the engine and do not
        // go back into pending.
        ready = true;
        for (Object[] p : pending) {
            speak((String) p[0], (Locale) p[1], (String) p[2]);
        }
        pending.clear();
        if (callback != null) callback.onEngineReady();
    }

    private void utteranceComplete(final String utteranceId) {
        // Progress listener methods run on the engine's thread, so the callback is posted to keep
        // it on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onUtteranceComplete(utteranceId);
            }
        });
    }

    @Override
    public void speak(String text, Locale locale) {
        speak(text, locale, null);
    }

    /**
     * Queues the text after anything still being spoken. With a non-null utteranceId the callback's
     * onUtteranceComplete gets that id when it has been spoken.
     */
    public void speak(String text, Locale locale, String utteranceId) {
        if (!ready) {
            pending.add(new Object[]{text, locale, utteranceId});
            return;
        }
        // A null locale keeps whatever language the engine last had, which may be one set for an
        // earlier text.
        if (locale != null) tts.setLanguage(locale);
        HashMap<String, String> params = new HashMap<>();
        if (utteranceId != null) params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        // QUEUE_ADD appends after whatever is still playing; params carries the id only when one
        // is given.
        tts.speak(text, TextToSpeech.QUEUE_ADD, params);
    }

    /**
     * Drops what is being spoken and everything queued.
     */
    public void stop() {
        // pending is cleared too, so texts still waiting for init are dropped as well.
        pending.clear();
        tts.stop();
    }

    /**
     * Releases the engine; nothing can be spoken after it.
     */
    public void shutdown() {
        pending.clear();
        tts.shutdown();
    }
}
