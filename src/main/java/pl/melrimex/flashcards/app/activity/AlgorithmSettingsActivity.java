/*
 * Shows the learning algorithm's five tuning values (good and easy intervals, their bonus factors,
 * and the review streak) as editable text preferences, with Configuration as their store. On
 * resume it fills each field from Configuration and only then registers for preference changes.
 * Each change reloads the full value set, parses the edited field into its one matching member,
 * and saves the whole set back. The listener is removed on pause, so edits are handled only while
 * the screen is in front.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.Configuration;
import pl.melrimex.flashcards.app.learning.AlgorithmValues;

public class AlgorithmSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created in onCreate and used on every resume and change; all reads and writes of algorithm
     * values go through it.
     */
    private Configuration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configuration = new Configuration(this);

        addPreferencesFromResource(R.xml.algorithm_settings);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause means a paused screen gets no change callbacks and
        // writes nothing to Configuration.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Configuration is the source of truth, so any text the preference file still holds from
        // earlier is replaced on every resume.
        AlgorithmValues values = configuration.loadAlgorithmValues();
        ((EditTextPreference) findPreference("prefGoodInterval")).setText(String.valueOf(values.goodValues.intervalDays));
        ((EditTextPreference) findPreference("prefGoodBonus")).setText(String.valueOf(values.goodValues.intervalFactor));
        ((EditTextPreference) findPreference("prefEasyInterval")).setText(String.valueOf(values.easyValues.intervalDays));
        ((EditTextPreference) findPreference("prefEasyBonus")).setText(String.valueOf(values.easyValues.intervalFactor));
        ((EditTextPreference) findPreference("prefCardReviewed")).setText(String.valueOf(values.masteryStreak));

        // Registering after the setText calls matters, because setText persists its text and would
        // otherwise fire onSharedPreferenceChanged five times, reloading and resaving values that
        // did not change.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // findPreference returns null for a key not on this screen, so the instanceof test below
        // then skips it and nothing is saved.
        Preference pref = findPreference(key);

        if (pref instanceof EditTextPreference) {
            // The full set is reloaded on each change, so the four fields not being edited keep
            // their saved values when the set is written back.
            AlgorithmValues values = configuration.loadAlgorithmValues();

            EditTextPreference editTextPref = (EditTextPreference) pref;
            String text = editTextPref.getText();

            // A cleared field or text that is not a number keeps the saved value.
            try {
                switch (key) {
                    case "prefGoodInterval":
                        // Interval and streak fields accept whole numbers only; for example "3"
                        // stores 3, while "3.5" throws and nothing is saved.
                        values.goodValues.intervalDays = Integer.parseInt(text);
                        break;

                    case "prefGoodBonus":
                        // Bonus fields accept decimals, so "1.5" stores 1.5f.
                        values.goodValues.intervalFactor = Float.parseFloat(text);
                        break;

                    case "prefEasyInterval":
                        values.easyValues.intervalDays = Integer.parseInt(text);
                        break;

                    case "prefEasyBonus":
                        values.easyValues.intervalFactor = Float.parseFloat(text);
                        break;

                    case "prefCardReviewed":
                        values.masteryStreak = Integer.parseInt(text);
                        break;
                }
            } catch (NumberFormatException e) {
                return;
            }

            // An EditTextPreference whose key matches no case reaches this line too and saves the
            // reloaded values unchanged.
            configuration.saveAlgorithmValues(values);
        }
    }
}
