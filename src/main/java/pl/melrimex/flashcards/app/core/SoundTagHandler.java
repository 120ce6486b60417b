/*
 * Turns a sound tag in card markup into a speaker icon, and makes the tagged text clickable so it
 * is spoken through text-to-speech. presentCard has to run before the card text is parsed, because
 * it stores the deck's front or back language in the locale field that handleTag attaches to the
 * click span. The opening tag adds the icon and the closing tag makes the buffered text clickable.
 */
package pl.melrimex.flashcards.app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.util.Locale;

import org.xml.sax.XMLReader;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.utils.ClickableSpanWithoutUnderline;
import pl.melrimex.utils.DipConverter;
import pl.melrimex.utils.LocaleEx;
import pl.melrimex.utils.tts.ITextToSpeech;

public class SoundTagHandler implements CardPresentationBuilderPlugin {
    ITextToSpeech tts;
    private Locale locale;
    private Drawable speakerIcon;
    private int iconSize;

    public SoundTagHandler(Context _context, ITextToSpeech _tts) {
        tts = _tts;
        iconSize = DipConverter.dipToPx(_context, 16);
        speakerIcon = ContextCompat.getDrawable(_context, ThemeHelper.isLightTheme() ? R.drawable.speaker : R.drawable.speaker_white);
        speakerIcon.setBounds(0, 0, iconSize, iconSize);
    }

    @Override
    public void presentCard(Card _card, boolean _isFrontCard) {
        locale = _isFrontCard ? LocaleEx.parseLocale(_card.deck.languageFront) : LocaleEx.parseLocale(_card.deck.languageBack);
    }

    @Override
    public void handleTag(boolean _opening, String _tag, final Editable _output, XMLReader _xmlReader) {
        if (_tag.equals("sound")) {
            if (_opening) {
                // Three spaces go in at the start and only the middle one, index 1 to 2, carries
                // the image, which leaves a space on each side of the icon.
                _output.insert(0, "   ");
                _output.setSpan(new ImageSpan(speakerIcon, DynamicDrawableSpan.ALIGN_BASELINE), 1, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                ClickableSpanWithoutUnderline clickSpan = new ClickableSpanWithoutUnderline() {
                    @Override
                    public void onClick(View view) {
                        tts.speak(_output.toString(), (Locale) getData());
                    }
                };
                // The locale is copied onto the span when the span is built, so a later
                // presentCard for another card does not change what this span speaks.
                clickSpan.setData(locale);
                _output.setSpan(clickSpan, 0, _output.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }
}
