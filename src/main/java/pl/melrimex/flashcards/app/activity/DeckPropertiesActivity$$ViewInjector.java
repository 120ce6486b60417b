package pl.melrimex.flashcards.app.activity;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;

import butterknife.ButterKnife;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.widget.EditTextEx;

/**
 * Binds DeckPropertiesActivity's view fields by id. Every view is required, so a layout lacking
 * one fails here rather than later.
 */
public class DeckPropertiesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final pl.melrimex.flashcards.app.activity.DeckPropertiesActivity target, Object source) {
    target.deckName = (EditTextEx) finder.findRequiredView(source, R.id.deck_name, "field 'mDeckName'");
    target.frontLang = (EditText) finder.findRequiredView(source, R.id.front_lang, "field 'mFrontLang'");
    target.backLang = (EditText) finder.findRequiredView(source, R.id.back_lang, "field 'mBackLang'");
    target.description = (EditText) finder.findRequiredView(source, R.id.deck_description, "field 'mDescription'");
    target.table = (TableLayout) finder.findRequiredView(source, R.id.properties, "field 'mTable'");
    target.autoRevers = (CheckBox) finder.findRequiredView(source, R.id.auto_revers, "field 'mAutoRevers'");
  }

  /**
   * Clears the bound fields. The activity must not use them after this call.
   */
  public static void reset(pl.melrimex.flashcards.app.activity.DeckPropertiesActivity target) {
    target.deckName = null;
    target.frontLang = null;
    target.backLang = null;
    target.description = null;
    target.table = null;
    target.autoRevers = null;
  }
}
