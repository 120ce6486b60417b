/*
 * Binds the deck properties screen's views to the activity's public fields by id, and clears those
 * fields again. inject looks up each required view in source and casts it to the field's type. The
 * quoted field name goes into the error ButterKnife reports when a view is missing. reset nulls
 * the same six fields, so the views must be injected again before any field is used.
 */
package pl.melrimex.flashcards.app.activity;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;

import butterknife.ButterKnife;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.widget.EditTextEx;

public class DeckPropertiesActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final pl.melrimex.flashcards.app.activity.DeckPropertiesActivity target, Object source) {
    target.deckName = (EditTextEx) finder.findRequiredView(source, R.id.deck_name, "field 'deckName'");
    target.frontLang = (EditText) finder.findRequiredView(source, R.id.front_lang, "field 'frontLang'");
    target.backLang = (EditText) finder.findRequiredView(source, R.id.back_lang, "field 'backLang'");
    target.description = (EditText) finder.findRequiredView(source, R.id.deck_description, "field 'description'");
    target.table = (TableLayout) finder.findRequiredView(source, R.id.properties, "field 'table'");
    target.autoRevers = (CheckBox) finder.findRequiredView(source, R.id.auto_revers, "field 'autoRevers'");
  }

  public static void reset(pl.melrimex.flashcards.app.activity.DeckPropertiesActivity target) {
    target.deckName = null;
    target.frontLang = null;
    target.backLang = null;
    target.description = null;
    target.table = null;
    target.autoRevers = null;
  }
}
