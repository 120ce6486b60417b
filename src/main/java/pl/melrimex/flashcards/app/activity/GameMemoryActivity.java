/*
 * Runs a memory or pair-matching round on cards drawn from one deck, showing elapsed time and flip
 * count while it lasts. onCreate reads the deck and GameOptions from the intent. It gives a
 * GameManager a factory that calls createCards, which turns deck cards into shuffled front/back
 * pairs. The activity listens to the manager: onGameStarted starts a 100 ms refresh loop on
 * handler, onGameFinished closes the screen, and onDestroy drops any pending refresh.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.flashcards.app.core.LearnCardPresentationBuilder;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.CardPresentation;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.game.memory.Card;
import pl.melrimex.game.memory.CardClickListener;
import pl.melrimex.game.memory.CardFactory;
import pl.melrimex.game.memory.CardLayout;
import pl.melrimex.game.memory.GameLayout;
import pl.melrimex.game.memory.GameManager;
import pl.melrimex.game.memory.TimeFormatter;

public class GameMemoryActivity extends AppCompatActivity
        implements GameManager.GameListener {

    public GameLayout game;

    public TextView time;

    public TextView flips;

    /**
     * Set in onCreate before the manager is built; createCards reads gameType and the show-image
     * flags from it.
     */
    private GameSelectActivity.GameOptions options;

    GameManager gameManager;

    Handler handler = new Handler();

    /**
     * Builds size / 2 pairs after shuffling the deck's card list, reading indices size / 2 - 1
     * down to 0. The deck must therefore hold at least size / 2 cards. Example: size 8 gives 4
     * pairs from the first four shuffled cards, eight views in all.
     */
    final List<Card> createCards(Deck deck, int size, CardClickListener listener) {
        int cardCount = size / 2;

        LearnCardPresentationBuilder builder = new LearnCardPresentationBuilder(null);
        List<Card> cards = new ArrayList<>();
        List<pl.melrimex.flashcards.app.database.models.Card> cardList = deck.getCards();
        Collections.shuffle(cardList);

        for (int i = cardCount - 1; i >= 0; i--) {

            // The boolean is true only for gameType 2, the pair game; the back card is copied from
            // the front before either face is set.
            CardLayout frontCard = new CardLayout(GameMemoryActivity.this, i, options.gameType == 2, listener);
            CardLayout backCard = frontCard.copy();

            CardPresentation presentation = builder.buildPresentation(cardList.get(i));
            // Text is used when spans exist and either there is no bitmap or images are not
            // wanted; otherwise the bitmap is used. A front with both text and a bitmap shows the
            // bitmap only when showImageFront is set.
            if (!isEmpty(presentation.frontSpans) && (presentation.frontBitmap == null || !options.showImageFront))
                frontCard.setBack(firstText(presentation.frontSpans));
            else frontCard.setBitmap(presentation.frontBitmap);

            if (!isEmpty(presentation.backSpans) && (presentation.backBitmap == null || !options.showImageBack))
                backCard.setBack(firstText(presentation.backSpans));
            else backCard.setBitmap(presentation.backBitmap);

            cards.add(frontCard);
            cards.add(backCard);
        }

        // The final shuffle spreads each pair across the board; without it, partners would lie
        // next to each other.
        Collections.shuffle(cards);
        return cards;
    }

    private static boolean isEmpty(Spanned[] items) {
        return items == null || items.length == 0;
    }

    protected static String firstText(Spanned[] items) {
        // Falls back to a single space when there are no spans.
        return (items == null || items.length < 1) ? " " : items[0].toString();
    }

    @Override
    public void onGameStarted(GameManager manager) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the gameManager field, not the manager argument. The loop reposts itself
                // every 100 ms until the game reports finished, so the last pass still shows the
                // final time and flips.
                String timeText = TimeFormatter.format(GameMemoryActivity.this.gameManager.getElapsedTime());
                time.setText(timeText);
                flips.setText(String.valueOf(gameManager.getClickCount()));
                if( !gameManager.isFinished())
                    handler.postDelayed(this, 100);

            }
        }, 0);
    }

    @Override
    public void onGameFinished(GameManager gameManager) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        ButterKnife.inject(this);

        final Deck deck = ShareIntent.getDeck(getIntent());
        options = (GameSelectActivity.GameOptions) ShareIntent.getSerializable(getIntent());
        int cardCount = deck.getCardCount();
        // At most four deck cards are used, and fewer if the deck is smaller.
        if(cardCount > 4) cardCount = 4;

        // The factory multiplies the columns and rows it is given into the size that createCards
        // splits into pairs.
        gameManager = new GameManager(this, cardCount, 2, 0, new CardFactory() {
            @Override
            public List<Card> createCards(Context context, int columns, int rows, int old, CardClickListener listener) {
                return GameMemoryActivity.this.createCards(deck, columns*rows, listener);
            }
        });

        gameManager.setListener(this);
        game.setCards(cardCount, 2, gameManager.getCards());

        Application.getInstance().sendEvent("Game", "Memory", "");

    }

    @Override
    protected void onDestroy() {
        // Stops the time and flip refresh of a game left unfinished.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
