/*
 * Lets the user pick options for a deck and launch one of two games on it. onCreate reads the deck
 * from the intent and hides the two say checkboxes. Each start button calls startGame with its
 * game type. startGame packs the checkbox states into GameOptions and sends them with the deck to
 * GameMemoryActivity.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import java.io.Serializable;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.models.Deck;

public class GameSelectActivity extends NavigationDrawerActivity {

    private Deck deck;

    public CheckBox sayFront;

    public CheckBox sayBack;

    public CheckBox showImageFront;

    public CheckBox showImageBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_select);

        ButterKnife.inject(this);

        initDrawer(R.string.game);

        deck = ShareIntent.getDeck(getIntent());

        // The hidden boxes are still read in startGame, so their checked state from the layout is
        // still passed on.
        sayFront.setVisibility(View.GONE);
        sayBack.setVisibility(View.GONE);    }

    public void startMemoryGame(Button b){
       startGame(deck, 1);
    }

    public void startPairGame(Button b){
        startGame(deck, 2);
    }

    private void startGame(Deck deck, int gameType){
        Intent intent = new Intent(this, GameMemoryActivity.class);

        // Type 1 comes from startMemoryGame and type 2 from startPairGame; GameMemoryActivity
        // builds cards differently for type 2.
        GameOptions params = new GameOptions();
        params.sayFront = sayFront.isChecked();
        params.sayBack = sayBack.isChecked();
        params.showImageFront = showImageFront.isChecked();
        params.showImageBack = showImageBack.isChecked();
        params.deckId = deck.getId();
        params.gameType = gameType;

        ShareIntent.putSerializable(intent, params);
        ShareIntent.putDeck(intent, deck);
        launchActivity(intent);

    }

    /**
     * Serializable so it can travel in the intent extras through ShareIntent and be cast back by
     * the receiving activity.
     */
    public static class GameOptions implements Serializable {
        public boolean sayFront;
        public boolean sayBack;
        public boolean showImageFront;
        public boolean showImageBack;
        public long deckId;
        public int gameType;
    }
}
