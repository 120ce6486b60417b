/*
 * Lets the user choose how many cards a test uses and which test to start, for the deck passed in
 * the launching intent. onCreate reads the deck and limits the picker to between 1 and the deck's
 * card count. It also replaces the picker's own dialog with a numeric text dialog. Both start
 * buttons put the deck and a TestOptions into an intent for TestActivity; the TestOptions carries
 * the chosen count and a mode.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vi.swipenumberpicker.OnValueChangeListener;
import com.vi.swipenumberpicker.SwipeNumberPicker;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.core.TestOptions;
import pl.melrimex.flashcards.app.database.models.Deck;

public class TestSelectingActivity extends NavigationDrawerActivity {
	/**
	 * Public so ButterKnife.inject in onCreate can fill it; it stays null before that call.
	 */
	public SwipeNumberPicker testCount;

	private Deck deck;

	/**
	 * Any parse failure, such as empty text or a number too large for int, sets the count to 1.
	 * Valid input is capped at the picker maximum, e.g. typing "40" for a 15-card deck gives 15.
	 */
	private void setCountFromText(EditText edit1) {
		try {
			int newVal = Math.min(Integer.parseInt(edit1.getText().toString()),
					testCount.getMaxValue());
			testCount.setValue(newVal, false);
		} catch (Exception ex) {
			testCount.setValue(1, false);
		}
	}

	private TestOptions createTestOptions() {
		TestOptions opcje = new TestOptions();
		opcje.count = testCount.getValue();
		return opcje;
	}
	/**
	 * The dialog cannot be cancelled, so it closes only through OK or the keyboard's Done action.
	 * Both of these apply the typed value.
	 */
	final void showTestCountDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LayoutInflater li = getLayoutInflater();
		View dialogLayout = li.inflate(R.layout.dialog_one_edittext, null);
		final EditText edit1 = (EditText) dialogLayout.findViewById(R.id.edit1);
		edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
		final AlertDialog diag = dialog.setTitle(R.string.test_count)
				.setView(dialogLayout).setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setCountFromText(edit1);
					}
				})
				.create();
		// Done applies the value and dismisses the dialog itself. Other editor actions return
		// false and are left to default handling.
		edit1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							setCountFromText(edit1);
							diag.dismiss();
							handled = true;
						}
						return handled;
					}
				});
		// Clearing these window flags and asking for a visible soft input state opens the keyboard
		// as soon as the dialog appears.
		diag.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		diag.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		diag.show();
	}

	public void onWritingClick() {
		Intent intent = new Intent(this, TestActivity.class);
		ShareIntent.putDeck(intent, deck);
		TestOptions testOpt = createTestOptions();
		// Mode 0 selects the writing test. onPronunciationClick sends mode 1 with the same deck
		// and count.
		testOpt.mode = 0;
		ShareIntent.putTestOptions(intent, testOpt);
		launchActivity(intent);
	}

	public void onPronunciationClick() {
		Intent intent = new Intent(this, TestActivity.class);
		ShareIntent.putDeck(intent, deck);
		TestOptions testOpt = createTestOptions();
		testOpt.mode = 1;
		ShareIntent.putTestOptions(intent, testOpt);
		launchActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_selecting);
		ButterKnife.inject(this);

		// The deck must be in the launching intent, because its title and card count are used
		// right away.
		deck = ShareIntent.getDeck(getIntent());
		initDrawer(R.string.test);
		setToolbarSubtitle(deck.title);
		testCount.setMinValue(1);
		testCount.setMaxValue(deck.getCardCount());

		// Starts at 20 cards, lowered to the deck size, e.g. a 12-card deck starts at 12.
		int value = 20;
		value = Math.min(value, testCount.getMaxValue());
		testCount.setValue(value, false);
		testCount.setOnValueChangeListener(new OnValueChangeListener() {
			@Override
			public boolean onValueChange(SwipeNumberPicker picker, int oldVal,
									 int newVal) {
				return true;
			}

		});

		// The picker's built-in dialog is turned off, so a tap opens showTestCountDialog instead.
		testCount.setShowNumberPickerDialog(false);
		testCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTestCountDialog();
			}
		});
	}
}
