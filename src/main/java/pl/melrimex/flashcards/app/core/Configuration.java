/*
 * Keeps app settings in a private SharedPreferences file named "Config", with typed read and write
 * helpers and a getter and setter for each setting. Every write commits synchronously. The
 * learning-algorithm values are saved and loaded as a group under fixed keys, so
 * saveAlgorithmValues and loadAlgorithmValues must keep the same key strings.
 */
package pl.melrimex.flashcards.app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.util.Locale;

import pl.melrimex.flashcards.app.learning.AlgorithmValues;

public class Configuration {

	private SharedPreferences prefs;
	private final String prefsName = "Config";

	public Configuration(Context context) {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	// Odczyt
	private float readFloat(String name, float defaultVal) {
		return prefs.getFloat(name, defaultVal);
	}
	
	/**
	 * commit writes synchronously before returning, so a read right after it sees the new value.
	 */
	private void writeInt(String name, int val) {
		Editor prefsEd = prefs.edit();
		prefsEd.putInt(name, val);
		prefsEd.commit();
	}
	
	/**
	 * A failure while saving is logged and swallowed, so the caller is never told that the value
	 * was not stored.
	 */
	private void writeString(String name, String val) {
		try {
			Editor prefsEd = prefs.edit();
			prefsEd.putString(name, val);
			prefsEd.commit();
		} catch (Exception e) {
			Log.e("Flashcard", "save string exception");
		}
	}
	
	private void writeBoolean(String name, boolean val) {
		Editor prefsEd = prefs.edit();
		prefsEd.putBoolean(name, val);
		prefsEd.commit();
	}
	
	private int readInt(String name, int defaultVal) {
		return prefs.getInt(name, defaultVal);
	}
	
	/**
	 * Unlike the other readers, a failure here returns null instead of defaultVal. One such
	 * failure is the ClassCastException thrown when the key holds a value that is not a string.
	 */
	private String readString(String name, String defaultVal) {
		String result = null;
		try {
			result = prefs.getString(name, defaultVal);
		} catch (Exception e) {
		}
		return result;
	}
	
	private boolean readBoolean(String name, boolean defaultVal) {
		return prefs.getBoolean(name, defaultVal);
	}
	
	public int getRunCount() {
		return readInt("runCount", 0);
	}
	
	public void setWidgetOrder(int val) {
		writeInt("widgetOrder", val);
	}
	
	public void setLanguageUI(String val) {
		writeString("languageUI", val);
	}

	/**
	 * Writes all ten values into one editor and commits them once. The keys differ from the field
	 * names: masteryStreak is stored under "algMaxEasy". For each answer grade, mode, intervalDays
	 * and intervalFactor use the keys ending in Alg, First and Next.
	 */
	public void saveAlgorithmValues(AlgorithmValues v) {
		Editor prefsEd = prefs.edit();
		prefsEd.putInt("algMaxEasy", v.masteryStreak);
		
		prefsEd.putInt("algWrongAlg", v.wrongValues.mode);
		prefsEd.putInt("algWrongFirst", v.wrongValues.intervalDays);
		prefsEd.putFloat("algWrongNext", v.wrongValues.intervalFactor);
		
		prefsEd.putInt("algGoodAlg", v.goodValues.mode);
		prefsEd.putInt("algGoodFirst", v.goodValues.intervalDays);
		prefsEd.putFloat("algGoodNext", v.goodValues.intervalFactor);

		prefsEd.putInt("algEasyAlg", v.easyValues.mode);
		prefsEd.putInt("algEasyFirst", v.easyValues.intervalDays);
		prefsEd.putFloat("algEasyNext", v.easyValues.intervalFactor);
		prefsEd.commit();
	}
	
	public void setNotification(boolean notif) {
		writeBoolean("notification", notif);
	}
	
	/**
	 * Reads the stored count and writes it back plus one, e.g. the first run turns the default 0
	 * into 1.
	 */
	public void incrementRunCount() {
		writeInt("runCount", getRunCount() + 1);
	}
	
	public void setShareDeckSorting(int val) {
		writeInt("shareDeckSorting", val);
	}

	public void setLastDeckName(String val) {
		writeString("lastDeckName", val);
	}

	public void setLockScreenNotification(boolean val) {
		writeBoolean("lock_screen_notification", val);
	}

	public String getLanguageUI() {
		return readString("languageUI", "");
	}
	
	public void setWidgetBackgroundColor(int val) {
		writeInt("widget_background_color", val);
	}
	public void setLastUserName(String val) {
		writeString("lastUserName", val);
	}

	public void setWidgetShowAnswer(boolean val) {
		writeBoolean("widget_show_answer", val);
	}


	public String getLastDeckName() {
		return readString("lastDeckName", "");
	}

	public void setWidgetTextColor(int val) {
		writeInt("widget_text_color", val);
	}
	public void setLastFrontLangCreated(String val) {
		writeString("lastFrontLangCreated", val);
	}
	public void setWidgetShowNext(boolean val) {
		writeBoolean("widget_show_next", val);
	}



	public String getLastUserName() {
		return readString("lastUserName", "");
	}

	public void setLastBackLangCreated(String val) {
		writeString("lastBackLangCreated", val);
	}

	public String getPassword() {
        return readString("password", "");
    }

	public String getLastFrontLangCreated() {
		// Falls back to the device locale's language code. The back side falls back to "en"
		// instead.
		return readString("lastFrontLangCreated", Locale.getDefault().getLanguage());
	}

	public String getLastBackLangCreated() {
		return readString("lastBackLangCreated", "en");
	}
	public int getWidgetOrder() {
		return readInt("widgetOrder", 0);
	}
	public boolean isNotification() {
		// Notifications are on unless turned off. Lock screen notifications, the widget's answer
		// display and the next display are off unless turned on.
		return readBoolean("notification", true);
	}
	public boolean isLockScreenNotification() {
		return readBoolean("lock_screen_notification",false);
	}
	public int getShareDeckSorting() {
		// Sorting mode 1 is used until another one is saved.
		return readInt("shareDeckSorting", 1);
	}
	public int getWidgetBackgroundColor() {
		return readInt("widget_background_color", 0xFF0099CC);
	}
	public int getWidgetTextColor() {
		return readInt("widget_text_color", 0xFFFFFFFF);
	}
	public boolean isWidgetShowAnswer() {
		return readBoolean("widget_show_answer", false);
	}
	public boolean isWidgetShowNext() {
		return readBoolean("widget_show_next", false);
	}
	/**
	 * Each key falls back to its own default on its own. With nothing saved, the mastery streak is
	 * 4, wrong answers start at 1 day, good at 3 and easy at 100 days.
	 */
	public AlgorithmValues loadAlgorithmValues() {
		AlgorithmValues ret = new AlgorithmValues();
		ret.masteryStreak = readInt("algMaxEasy", 4);
		
		ret.wrongValues.mode = readInt("algWrongAlg", 0);
		ret.wrongValues.intervalDays = readInt("algWrongFirst", 1);
		ret.wrongValues.intervalFactor = readFloat("algWrongNext", 1f);
		
		ret.goodValues.mode = readInt("algGoodAlg", 1);
		ret.goodValues.intervalDays = readInt("algGoodFirst", 3);
		ret.goodValues.intervalFactor = readFloat("algGoodNext", 1.5f);

		ret.easyValues.mode = readInt("algEasyAlg", 1);
		ret.easyValues.intervalDays = readInt("algEasyFirst", 100);
		ret.easyValues.intervalFactor = readFloat("algEasyNext", 2.5f);
		return ret;
	}

}
