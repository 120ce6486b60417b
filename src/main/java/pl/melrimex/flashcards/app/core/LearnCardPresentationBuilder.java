/*
 * Builds what the learning screens display from a card. Each side's '|'-separated lines become
 * Html spans, with the plugin as tag handler. The card's bitmaps are taken as they are, and the
 * deck's language codes become locales. fill is the common path for plain cards and learn cards;
 * the revers flag swaps every front/back pair after building. splitPlainText is the tag-free form
 * that the CSV export uses.
 */
package pl.melrimex.flashcards.app.core;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Locale;

import pl.melrimex.flashcards.app.database.CardPresentation;
import pl.melrimex.flashcards.app.database.LearnCardPresentation;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.LearnCard;
import pl.melrimex.utils.LocaleEx;

/**
 * Turns a card's stored sides ("line|line", lines may hold tags such as &lt;sound/&gt;) into spans,
 * bitmaps and locales. The plugin, if any, handles the tags.
 */
public class LearnCardPresentationBuilder {
    private final CardPresentationBuilderPlugin plugin;

    public LearnCardPresentationBuilder(CardPresentationBuilderPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * The plain-text lines of a stored side, tags removed.
     */
    public static String[] splitPlainText(String text) {
        if (text == null)
            return new String[0];
        // String.split drops trailing empty strings: "a|b|" gives ["a","b"], and "" gives [""], a
        // single empty line.
        String[] lines = text.split("\\|");
        for (int i = 0; i < lines.length; i++)
            lines[i] = lines[i].replaceAll("<[^>]*>", "").trim();
        return lines;
    }

    private Spanned[] buildSpans(Card card, String text, boolean frontSide) {
        // The plugin must learn the side before its tags are handled.
        if (plugin != null)
            plugin.presentCard(card, frontSide);
        // TextUtils.split keeps trailing empty lines, unlike String.split: "a|" gives two spans,
        // and "" gives none.
        String[] lines = text == null ? new String[0] : TextUtils.split(text, "\\|");
        Spanned[] spans = new Spanned[lines.length];
        for (int i = 0; i < lines.length; i++)
            spans[i] = Html.fromHtml(lines[i], null, plugin);
        return spans;
    }

    private void fill(LearnCardPresentation p, Card card, boolean revers) {
        p.card = card;
        p.frontSpans = buildSpans(card, card.front, true);
        p.backSpans = buildSpans(card, card.back, false);
        p.frontBitmap = card.bitmapFront.get();
        p.backBitmap = card.bitmapBack.get();
        // Without a deck, the locales are left unset here.
        if (card.deck != null) {
            p.frontLocale = LocaleEx.parseLocale(card.deck.languageFront);
            p.backLocale = LocaleEx.parseLocale(card.deck.languageBack);
        }
        if (revers) {
            // The swap happens after the spans are built, so each side's plugin call still saw its
            // true side.
            swapSides(p);
        }
    }

    /**
     * Swaps the front and back of a presentation: texts, images and languages.
     */
    public static void swapSides(LearnCardPresentation p) {
        // Only the paired fields move; card and learnCard stay as they are.
        Spanned[] spans = p.frontSpans;
        p.frontSpans = p.backSpans;
        p.backSpans = spans;
        Bitmap bitmap = p.frontBitmap;
        p.frontBitmap = p.backBitmap;
        p.backBitmap = bitmap;
        Locale locale = p.frontLocale;
        p.frontLocale = p.backLocale;
        p.backLocale = locale;
    }

    public CardPresentation buildPresentation(Card card) {
        return buildPresentationWithSide(card, false);
    }

    /**
     * With revers set the sides are swapped.
     */
    public CardPresentation buildPresentationWithSide(Card card, boolean revers) {
        LearnCardPresentation p = new LearnCardPresentation();
        fill(p, card, revers);
        return p;
    }

    /**
     * The learn card's own revers flag picks the side shown first. learnCard.card must be set,
     * since fill reads its sides.
     */
    public LearnCardPresentation buildLearnPresentation(LearnCard learnCard) {
        LearnCardPresentation p = new LearnCardPresentation();
        p.learnCard = learnCard;
        fill(p, learnCard.card, learnCard.revers);
        return p;
    }
}
