/*
 * Runs the screen for a single deck: learning statistics, tags for the active study modes, buttons
 * to start learning, a test or a game, an options menu, and sharing the deck by upload. onCreate
 * reads the deck from the intent, loads or creates its Learn record and shows the share button
 * when the deck qualifies. onResume reloads that record and redraws the statistics from the
 * LearnAlgorithm presentation. Study modes are bit flags in learn.modes, and the popup menu uses
 * each flag value as its item id, so a click toggles that bit, saves the record and rebuilds the
 * tags. Sharing asks for an author name when none is stored, appends it to the deck's
 * '>'-separated author chain and uploads through a Task, restoring the chain if the upload fails.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.dd.processbutton.iml.ActionProcessButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

import pl.charmas.android.tagview.TagView;
import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.client.JsonDeck;
import pl.melrimex.flashcards.app.core.ExportDeck;
import pl.melrimex.flashcards.app.core.Mode;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.database.Database;
import pl.melrimex.flashcards.app.database.LearnDeckPresentation;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.dialogs.FoldersTreeDialog;
import pl.melrimex.flashcards.app.learning.LearnAlgorithm;
import pl.melrimex.utils.InterstitialAdSingleton;
import pl.melrimex.utils.LocaleEx;
import pl.melrimex.utils.task.Task;
import pl.melrimex.widget.ConfirmDialog;

public class DeckActivity extends NavigationDrawerActivity implements PopupMenu.OnMenuItemClickListener {

	/**
	 * Public so that DeckActivity$$ViewInjector can assign these fields directly and null them in
	 * reset.
	 */
	public TextView deckName;
	public TextView labelNew;
	public TextView labelDuring;
	public TextView labelMastered;
	public ProgressBar progressNew;
	public ProgressBar progressDuring;
	public ProgressBar progressMastered;
	public TextView labelRepeatToday;
	public ActionProcessButton shareDeck;
	public TagView tagView;

	Database database;
	/**
	 * Replaced in onResume, so listeners and callbacks read this field each time instead of
	 * keeping an earlier record.
	 */
	Learn learn;
	private LearnAlgorithm learnAlgorithm;

	/**
	 * Picks the plural form of the cards resource for value (one card versus many) and inserts the
	 * resulting text into the format string res.
	 */
	private void setCardsLabel(TextView label, int value, int total, int res) {
		String cardsText = getResources().
			getQuantityString(R.plurals.cards,
				value, value);

		label.setText(String.format(getString(res), cardsText));
	}

	/**
	 * Null or empty input returns false before parsing; otherwise the language code of the parsed
	 * locale must be exactly "pl".
	 */
	private static boolean isPolish(String language) {
		if(TextUtils.isEmpty(language))
			return false;
		Locale locale = LocaleEx.parseLocale(language);
		return locale.getLanguage().equals("pl");
	}

	/**
	 * All three bars share total as their maximum, so each fills in proportion to its count; with
	 * total 40 and newCount 10 the new-cards bar is a quarter full.
	 */
	final void showStatistics() {
		LearnDeckPresentation presentation = learnAlgorithm.getDeckPresentation(learn, true);

		deckName.setText(learn.deck.title);

		String cardsText = getResources().
			getQuantityString(R.plurals.cards,
				presentation.repeatTodayCount, presentation.repeatTodayCount);
		labelRepeatToday.setText(String.format(getString(R.string.review_today), cardsText));

		progressNew.setMax(presentation.total);
		progressDuring.setMax(presentation.total);
		progressMastered.setMax(presentation.total);

		progressNew.setProgress(presentation.newCount);
		progressDuring.setProgress(presentation.duringCount);
		progressMastered.setProgress(presentation.masteredCount);

		setCardsLabel(labelDuring, presentation.duringCount, presentation.total, R.string.during_studying_cards);
		setCardsLabel(labelMastered, presentation.masteredCount, presentation.total, R.string.mastered_cards);
		setCardsLabel(labelNew, presentation.newCount, presentation.total, R.string.new_cards);
	}

	/**
	 * Asks for the author name before sharing. The positive button gets its listener only after
	 * show, because getButton returns the button only once the dialog is shown; each branch then
	 * dismisses the dialog itself.
	 */
	private void showAuthorDialog() {
		final EditText textInput = new EditText(this);
		textInput.setText(MyContext.getInstance().getConfiguration().
			getLastUserName());

		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.author)
			.setView(textInput)
			.setPositiveButton(R.string.share_new_deck, null)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Cancelling stops the spinner that shareDeck started by setting progress back
					// to 0.
					shareDeck.setProgress(0);
					dialog.cancel();
				}
			}).create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String author = textInput.getText().toString();
				// An empty name shows a toast, resets the spinner and closes the dialog without
				// uploading.
				if(TextUtils.isEmpty(author)) {
					Toast.makeText(DeckActivity.this, R.string.author_is_empty, Toast.LENGTH_LONG).show();
					shareDeck.setProgress(0);

					dialog.dismiss();
					return;
				}
				// The name is stored first because uploadDeck reads it back from the
				// configuration, not from the dialog.
				MyContext.getInstance().getConfiguration().
					setLastUserName(author);

				uploadDeck();

				dialog.dismiss();
			}
		});

	}

	/**
	 * '>' is replaced by a space because it separates names in the author chain; a name containing
	 * it would otherwise split into two authors.
	 */
	final void uploadDeck() {
		String author = MyContext.getInstance().getConfiguration().
			getLastUserName().replace('>', ' ').trim();

		// Kept so onError can put the deck back as it was before the chain was changed.
		final String oldAuthor = learn.deck.author;
		final String oldUid = learn.deck.uid;
		// A deck with no author takes the current name, so the chain has one entry, the name is
		// found below and uid stays unchanged.
		if(TextUtils.isEmpty(learn.deck.author))
			learn.deck.author = author;

		// Append the current author to the deck's author chain if not already there
		String[] authors = learn.deck.author.split(">");
		List<String> authorList = new ArrayList<String>();
		for (String t : authors)
			authorList.add(t);
		boolean findAuthor = false;
		// Names are compared after trimming. With chain "Ann>Bob" and author "Cid" the list
		// becomes [Ann, Bob, Cid], uid gets ";" appended and the chain is stored as "Ann>Bob>Cid";
		// with author "Bob" nothing changes.
		for (String t : authorList)
			if(t != null && author != null && t.trim().compareTo(author) == 0)
				findAuthor = true;
		if(!findAuthor) {
			authorList.add(author);
			learn.deck.uid += ";";
		}

		// The chain is rewritten in memory before the upload. saveDeck runs only in onSuccess;
		// after a failure the old chain and uid are put back.
		learn.deck.author = TextUtils.join(">", authorList);


		Task<Void> task = new Task<>(new Task.Future<Void>() {
			@Override
			public Void call() throws Exception {
				// A false result from the REST client becomes an exception, so a refused upload
				// follows the same onError path as a connection failure.
				if(!MyContext.getInstance().
					getRestClient().
					uploadDeck(new JsonDeck(learn.deck)))
					throw new IOException("Upload refused");
				return null;
			}

			@Override
			public void onError(Exception ex) {
				// An error resets the share button and keeps it, so the upload can be tried again.
				learn.deck.author = oldAuthor;
				learn.deck.uid = oldUid;
				shareDeck.setProgress(0);
				Toast.makeText(DeckActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(Void result) {
				// Once published, the button is hidden and modified is cleared; onCreate shows the
				// button only for modified decks, so it stays hidden until the deck changes again.
				shareDeck.setProgress(0);
				shareDeck.setVisibility(View.GONE);

				learn.deck.modified = false;
				learn.deck.publicationDate = DateTime.now().toDate();
				MyContext.getInstance().getDatabase().
					saveDeck(learn.deck);
			}
		});
		task.execute();
	}

	/**
	 * Builds one tag per active mode, all in the same colour. When no-hint is on, the multiple
	 * choice, hangman, scrabble and rebus tags are left out even if their flags are set. With no
	 * tag at all, the default-mode tag is shown, so the view is never empty.
	 */
	private void updateModeTags() {
		List<TagView.Tag> tags = new ArrayList<TagView.Tag>();
		if(learn.revers) {
			TagView.Tag t = new TagView.Tag(getString(R.string.revers), Color.parseColor("#9933CC"));
			tags.add(t);
		}
		if(Mode.hasOnlyFront(learn.modes)) {
			TagView.Tag t = new TagView.Tag(getString(R.string.only_front), Color.parseColor("#9933CC"));
			tags.add(t);
		}
		if(Mode.hasAutoplay(learn.modes)) {
			TagView.Tag t = new TagView.Tag(getString(R.string.autoplay_mode), Color.parseColor("#9933CC"));
			tags.add(t);
		}
		if(Mode.hasReviewMode(learn.modes)) {
			TagView.Tag t = new TagView.Tag(getString(R.string.review_mode), Color.parseColor("#9933CC"));
			tags.add(t);
		}
		if(Mode.hasOnlyPronunciation(learn.modes)) {
			TagView.Tag t = new TagView.Tag(getString(R.string.only_pronunciation), Color.parseColor("#9933CC"));
			tags.add(t);
		}
		if(Mode.hasWriteAnswer(learn.modes)) {
			TagView.Tag t = new TagView.Tag(getString(R.string.write_answer_mode), Color.parseColor("#9933CC"));
			tags.add(t);
		}
		if(Mode.hasNoHint(learn.modes)) {
			TagView.Tag t = new TagView.Tag(getString(R.string.no_hint), Color.parseColor("#9933CC"));
			tags.add(t);
		}
		else {
			if(Mode.hasMultipleChoice(learn.modes)) {
				TagView.Tag t = new TagView.Tag(getString(R.string.multiple_choice), Color.parseColor("#9933CC"));
				tags.add(t);
			}
			if(Mode.hasHangman(learn.modes)) {
				TagView.Tag t = new TagView.Tag(getString(R.string.hangman), Color.parseColor("#9933CC"));
				tags.add(t);
			}
			if(Mode.hasScrabble(learn.modes)) {
				TagView.Tag t = new TagView.Tag(getString(R.string.scrabble), Color.parseColor("#9933CC"));
				tags.add(t);
			}
			if(Mode.hasRebus(learn.modes)) {
				TagView.Tag t = new TagView.Tag(getString(R.string.rebus), Color.parseColor("#9933CC"));
				tags.add(t);
			}
		}

		if(tags.size() == 0) {
			TagView.Tag t = new TagView.Tag(getString(R.string.default_mode), Color.parseColor("#9933CC"));
			tags.add(t);
		}
		tagView.setTags(tags, " ");
	}

	public void shareDeck(Button button) {
		// Returns while an upload is running, so repeated taps cannot start a second upload.
		if(MyContext.getInstance().getRestClient().isUploading())
			return;

		// Endless mode with progress 1 turns the button into a spinner; every failure path later
		// sets progress back to 0.
		shareDeck.setMode(ActionProcessButton.Mode.ENDLESS);
		shareDeck.setProgress(1);

		String author = MyContext.getInstance().getConfiguration().
			getLastUserName().replace('|', ' ');
		if(TextUtils.isEmpty(author))
			showAuthorDialog();
		else
			uploadDeck();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The popup does not toggle checkable items by itself, so the new state is set here before
		// it is read below.
		item.setChecked(!item.isChecked());

		switch (item.getItemId())
		{
			// Reverse and only-front exclude each other: turning reverse on clears flag 256, and
			// turning it off sets 256 only for autoRevers decks. For example, with autoRevers
			// true, unchecking reverse sets revers false and sets flag 256.
			case 2:
				learn.revers = item.isChecked();
				learn.modes = Mode.setOrClearFlags(learn.modes, 256, !learn.revers && learn.deck.autoRevers);
				break;
			// Checking only-front turns reverse off, and unchecking it turns reverse back on.
			case 256:
				learn.modes = Mode.setOrClearFlags(learn.modes, item.getItemId(), item.isChecked());
				learn.revers = !item.isChecked();
				break;
			default:
				// Any other item id is itself a mode flag, so it is set or cleared directly.
				learn.modes = Mode.setOrClearFlags(learn.modes, item.getItemId(), item.isChecked());
				break;
		}

		// Persisted before the tags are redrawn, so the tags show the saved state.
		learn.save();

		updateModeTags();

		return true;
	}

	public void startLearn(Button button) {
		// The autoplay flag selects car mode instead of the normal learning screen.
		if(Mode.hasAutoplay(learn.modes))
			openCarMode(learn);
		else
			openLearn(learn);
	}

	public void startTest(Button button) {
		openTestSelecting(learn.deck);
	}

	public void startGame(Button button) {
		openGameSelect(learn.deck);
	}

	public void modeClick(View v) {
		// The menu is rebuilt on every click from the current flags, so its check marks always
		// match learn.modes.
		PopupMenu popupMenu = new PopupMenu(this, v, Gravity.RIGHT);
		popupMenu.setOnMenuItemClickListener(this);

		// Menu item ids are the mode flag values
		Menu menu = popupMenu.getMenu();
		MenuItem item = menu.add(1, 64, 0, getString(R.string.review_mode));
		item.setChecked(Mode.hasReviewMode(learn.modes));
		item.setCheckable(true);

		item = menu.add(1, 512, 0, getString(R.string.autoplay_mode));
		item.setChecked(Mode.hasAutoplay(learn.modes));
		item.setCheckable(true);

		item = menu.add(1, 1024, 0, getString(R.string.write_answer_mode));
		item.setChecked(Mode.hasWriteAnswer(learn.modes));
		item.setCheckable(true);

		// Only-pronunciation is offered only for decks of type 0.
		if(learn.deck.type == 0) {
			item = menu.add(1, 1, 0, getString(R.string.only_pronunciation));
			item.setChecked(Mode.hasOnlyPronunciation(learn.modes));
			item.setCheckable(true);
		}

		// Reverse is checked from the learn.revers field, not from a bit in learn.modes.
		item = menu.add(1, 2, 0, getString(R.string.revers));
		item.setChecked(learn.revers);
		item.setCheckable(true);

		if(learn.deck.autoRevers) {
			item = menu.add(1, 256, 0, getString(R.string.only_front));
			item.setChecked(Mode.hasOnlyFront(learn.modes));
			item.setCheckable(true);
		}

		item = menu.add(1, 4, 0, getString(R.string.multiple_choice));
		item.setChecked(Mode.hasMultipleChoice(learn.modes));
		item.setCheckable(true);

		item = menu.add(1, 16, 0, getString(R.string.hangman));
		item.setChecked(Mode.hasHangman(learn.modes));
		item.setCheckable(true);

		item = menu.add(1, 8, 0, getString(R.string.scrabble));
		item.setChecked(Mode.hasScrabble(learn.modes));
		item.setCheckable(true);

		// Rebus is offered only when the front or back language is Polish.
		if(isPolish(learn.deck.languageFront) ||
			isPolish(learn.deck.languageBack))
		{
			item = menu.add(1, 32, 0, getString(R.string.rebus));
			item.setChecked(Mode.hasRebus(learn.modes));
			item.setCheckable(true);
		}

		item = menu.add(1, 128, 0, getString(R.string.no_hint));
		item.setChecked(Mode.hasNoHint(learn.modes));
		item.setCheckable(true);

		popupMenu.show();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deck);
		// Injection follows setContentView, since the views must be in the layout before they can
		// be looked up.
		ButterKnife.inject(this);

		database = MyContext.getInstance().getDatabase();
		Deck deck = ShareIntent.getDeck(getIntent());
		learn = database.getOrCreateLearn(deck);
		learnAlgorithm = MyContext.getInstance().getLearnAlgorithm();

		initDrawer(R.string.flashcards);


		// The share button appears only for a modified deck with more than 6 cards while no upload
		// is running; its label depends on whether the deck was published before.
		if(deck.modified && deck.getCardCount() > 6 &&
			!MyContext.getInstance().getRestClient().isUploading()) {
			shareDeck.setVisibility(View.VISIBLE);
			shareDeck.setText(deck.publicationDate == null ? R.string.share_new_deck : R.string.share_modified_deck);
		}

		updateModeTags();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.deck_options, menu);

		MenuItem item = menu.findItem(R.id.widget);
		// The check mark reflects the widget setting stored in the database for this deck.
		item.setChecked(database.isWidgetEnabled(learn.deck));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.properties:
				openDeckProperties(learn.deck);
				break;
			case R.id.widget:
				// The item is toggled first, and the new state is then written to the database.
				item.setChecked(!item.isChecked());
				database.setDeckWidget(learn.deck, item.isChecked());
				break;
			case R.id.add_card:
				openCreateCard(learn.deck);
				break;
			case R.id.edit_cards:
				openCardList(learn.deck);
				break;
			case R.id.statistic:
				openStatistic(learn.deck);
				break;
			case R.id.move:
				new FoldersTreeDialog(this, learn.deck).show();
				break;
			case R.id.export:
				new ExportDeck().export(this, learn.deck);
				break;
			case R.id.reset_progress:
				new ConfirmDialog(this, R.string.reset, R.string.cancel)
					.setMessage(String.format(getString(R.string.reset_progress_confirm), learn.deck.title))
					.setOnConfirmListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After the reset is confirmed, the statistics are redrawn from the
							// reset record.
							database.resetLearn(learn);
							showStatistics();
						}
					}).show();
				break;
			case R.id.delete:
				new ConfirmDialog(this, R.string.delete, R.string.cancel)
					.setMessage(String.format(getString(R.string.delete_deck_confirm), learn.deck.title))
					.setOnConfirmListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							database.deleteDeck(learn.deck);
							// The deck no longer exists, so the screen is closed.
							finish();
						}
					}).show();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		setDrawerSelection(R.string.flashcards);

		// Reloaded so changes made on other screens, such as learning progress, appear in the
		// statistics.
		learn = database.getOrCreateLearn(learn.deck);
		showStatistics();

		// Show an interstitial ad on every fifth count
		int count = MyContext.getInstance().getConfiguration().getRunCount();
		// The ad shows when the run count is 5, 10, 15 and so on; 0 is excluded even though 0 % 5
		// is 0.
		if(count > 0 && (count % 5) == 0)
			InterstitialAdSingleton.getInstance().showAd();
	}
}
