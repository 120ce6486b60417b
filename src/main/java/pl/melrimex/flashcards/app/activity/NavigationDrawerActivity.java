/*
 * Builds the app's side navigation drawer and serves as the base for screens that need it, along
 * with shared helpers that start other screens. initDrawer creates the drawer items with R.string
 * ids as identifiers, and handleDrawerItem switches on those same ids to open a screen, log out,
 * show the sync dialog or show help. Subclasses must call setContentView before initDrawer,
 * because it looks up the toolbar and drawer layout. The open* helpers each build an Intent,
 * attach a deck, learn, card or result through ShareIntent, and pass it to launchActivity. Sync
 * runs through Task, and on success returns to the deck list.
 */
package pl.melrimex.flashcards.app.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.interfaces.OnCheckedChangeListener;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondarySwitchDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Identifyable;

import org.codechimp.apprater.AppRater;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.ShareIntent;
import pl.melrimex.flashcards.app.core.TestResult;
import pl.melrimex.flashcards.app.core.ThemeHelper;
import pl.melrimex.flashcards.app.database.models.Card;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Learn;
import pl.melrimex.flashcards.app.sync.SignProvider;
import pl.melrimex.flashcards.app.sync.SyncProxy;
import pl.melrimex.utils.task.Task;

public class NavigationDrawerActivity extends MainActivity {

	/**
	 * Stays null until initDrawer runs, so setDrawerSelection must not be called before it.
	 */
	protected Drawer drawer;
	/**
	 * May be null when the current layout has no R.id.toolbar view; every use of the action bar
	 * toolbar is guarded for that.
	 */
	protected Toolbar toolbar;

	/**
	 * The title is an R.string id. It sets the screen title and is also passed to
	 * withSelectedItem.
	 */
	protected void initDrawer(int title) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		setTitle(title);

		String loggedInLogin = SignProvider.getLoggedInLogin();
		PrimaryDrawerItem itemSignIn;
		// The first item's identifier depends on login state. With no login it is navi_signin.
		// With a login it is navi_logout, and its label is getString(navi_logout) followed by " ["
		// + login + "]". The same slot therefore reaches a different case in handleDrawerItem.
		if (loggedInLogin == null) {
			itemSignIn = new PrimaryDrawerItem()
					.withIdentifier(R.string.navi_signin)
					.withName(R.string.navi_signin)
					.withIcon(R.drawable.ic_account_circle_black_24dp);
		} else {
			String logout = getString(R.string.navi_logout) + " [" + loggedInLogin + "]";
			itemSignIn = new PrimaryDrawerItem()
					.withIdentifier(R.string.navi_logout)
					.withName(logout)
					.withIcon(R.drawable.ic_account_circle_black_24dp);
		}

		PrimaryDrawerItem itemMyDecks = new PrimaryDrawerItem()
				.withIdentifier(R.string.navi_my_decks)
				.withName(R.string.navi_my_decks)
				.withIcon(R.drawable.ic_storage_black_24dp);
		PrimaryDrawerItem itemSharedDecks = new PrimaryDrawerItem()
				.withIdentifier(R.string.navi_get_shared_decks)
				.withName(R.string.navi_get_shared_decks)
				.withIcon(R.drawable.ic_cloud_download_black_24dp);
		PrimaryDrawerItem itemCreateDeck = new PrimaryDrawerItem()
				.withIdentifier(R.string.navi_create_deck)
				.withName(R.string.navi_create_deck)
				.withIcon(R.drawable.ic_add_circle_outline_black_24dp);
		PrimaryDrawerItem itemStatistic = new PrimaryDrawerItem()
				.withIdentifier(R.string.navi_statistic)
				.withName(R.string.navi_statistic)
				.withIcon(R.drawable.ic_equalizer_black_24dp);
		PrimaryDrawerItem itemCardList = new PrimaryDrawerItem()
				.withIdentifier(R.string.navi_card_list)
				.withName(R.string.navi_card_list)
				.withIcon(R.drawable.ic_search_black_24dp);
		PrimaryDrawerItem itemWidget = new PrimaryDrawerItem()
				.withIdentifier(R.string.navi_widget)
				.withName(R.string.navi_widget)
				.withIcon(R.drawable.ic_apps_black_24dp);
		PrimaryDrawerItem itemSync = new PrimaryDrawerItem()
				.withIdentifier(R.string.navi_sync)
				.withName(R.string.navi_sync)
				.withIcon(R.drawable.ic_sync_black_24dp);
		PrimaryDrawerItem itemSchedule = new PrimaryDrawerItem()
				.withIdentifier(R.string.navi_schedule)
				.withName(R.string.navi_schedule)
				.withIcon(R.drawable.ic_schedule_black_24dp);

		// Separates the primary items above it from the secondary items below it in the list
		// passed to addDrawerItems.
		DividerDrawerItem divider = new DividerDrawerItem();

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The switch starts checked when prefTheme holds any value other than "Light". An unset
		// preference falls back to "Light", so the switch starts unchecked.
		SecondarySwitchDrawerItem itemNightMode = new SecondarySwitchDrawerItem()
				.withIdentifier(R.string.navi_night_mode)
				.withName(R.string.navi_night_mode)
				.withIcon(R.drawable.ic_brightness_3_black_24dp)
				.withChecked(!pref.getString("prefTheme", "Light").equals("Light"));
		SecondaryDrawerItem itemImportFromFile = new SecondaryDrawerItem()
				.withIdentifier(R.string.navi_import_csv)
				.withName(R.string.navi_import_csv)
				.withIcon(R.drawable.ic_input_black_24dp);
		SecondaryDrawerItem itemSettings = new SecondaryDrawerItem()
				.withIdentifier(R.string.navi_settings)
				.withName(R.string.navi_settings)
				.withIcon(R.drawable.ic_settings_black_24dp);
		SecondaryDrawerItem itemRate = new SecondaryDrawerItem()
				.withIdentifier(R.string.navi_rate)
				.withName(R.string.navi_rate)
				.withIcon(R.drawable.ic_grade_black_24dp);
		SecondaryDrawerItem itemWWW = new SecondaryDrawerItem()
				.withIdentifier(R.string.navi_www)
				.withName(R.string.navi_www)
				.withIcon(R.drawable.ic_public_black_24dp);

		itemNightMode.withOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(IDrawerItem drawerItem, CompoundButton buttonView, boolean isChecked) {
				ThemeHelper.saveTheme(!isChecked, NavigationDrawerActivity.this);
				ThemeHelper.openDecks(NavigationDrawerActivity.this);
			}
		});

		// The order of addDrawerItems is the order shown in the drawer.
		drawer = new DrawerBuilder()
				.withSelectedItem(title)
				.withActivity(this)
				.withRootView(R.id.drawer_layout)
				.withToolbar(toolbar)
				.withActionBarDrawerToggle(true)
				.withActionBarDrawerToggleAnimated(true)
				.withDisplayBelowStatusBar(true)
				.addDrawerItems(itemSignIn,
						itemMyDecks,
						itemSharedDecks,
						itemCreateDeck,
						itemStatistic,
						itemCardList,
						itemWidget,
						itemSync,
						itemSchedule,
						divider,
						itemNightMode,
						itemImportFromFile,
						itemSettings,
						itemRate,
						itemWWW
				).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
						if (drawerItem instanceof Identifyable) {
							// handleDrawerItem switches on R.string ids, so the id given to each
							// item's withIdentifier(...) call above must stay equal to its case label, or
							// the click does nothing.
							handleDrawerItem(drawerItem.getIdentifier());
						}
						// Returning false marks the click as not consumed, so the drawer keeps its
						// default handling after handleDrawerItem returns.
						return false;
					}
				})
				.build();
	}

	protected void setDrawerSelection(int id) {
		drawer.setSelection(id);
	}

	protected void handleDrawerItem(int id) {
		// Cases that open a screen first test whether this activity is already that screen, so
		// picking the current screen does nothing. Settings has no such check. An id with no case,
		// such as the night mode switch or the divider, falls through the switch with no effect.
		switch (id) {
			case R.string.navi_signin:
				if (!(this instanceof LoginActivity)) {
					openActivity(LoginActivity.class);
				}
				break;
			case R.string.navi_logout:
				// User data is cleared before the deck list is opened, so that screen is started
				// after logout.
				new SignProvider().clearUserData();
				openMyDecks();
				break;
			case R.string.navi_sync:
				showSyncOptions();
				break;
			case R.string.navi_widget:
				showWidgetHelp();
				break;
			case R.string.navi_my_decks:
				if (!(this instanceof MyDecksActivity)) {
					openMyDecks();
				}
				break;
			case R.string.navi_get_shared_decks:
				if (!(this instanceof SharedDeckActivity)) {
					openSharedDecks();
				}
				break;
			case R.string.navi_create_deck:
				if (!(this instanceof CreateDeckActivity)) {
					openCreateDeck();
				}
				break;
			case R.string.navi_statistic:
				if (!(this instanceof StatisticActivity)) {
					// From the drawer the statistics screen gets a null deck; openCardBrowser
					// below is called the same way.
					openStatistic(null);
				}
				break;
			case R.string.navi_schedule:
				if (!(this instanceof ScheduleActivity)) {
					openSchedule();
				}
				break;
			case R.string.navi_card_list:
				if (!(this instanceof CardBrowserActivity)) {
					openCardBrowser(null);
				}
				break;
			case R.string.navi_import_csv:
				if (!(this instanceof ImportCSVActivity)) {
					openImportCsv();
				}
				break;
			case R.string.navi_rate:
				AppRater.showRateDialog(this);
				break;
			case R.string.navi_www:
				openUrl("http://study-app.example");
				break;
			case R.string.navi_settings:
				openActivity(SettingsActivity.class);
				break;
		}
	}

	protected void openImportCsv() {
		openActivity(ImportCSVActivity.class);
	}

	protected void openMyDecks() {
		// CLEAR_TOP brings an existing MyDecksActivity to the top and finishes the activities
		// above it. Logout and a finished sync both come back through here.
		openActivity(MyDecksActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	protected void openCreateDeck() {
		openActivity(CreateDeckActivity.class);
	}

	protected void openSchedule() {
		openActivity(ScheduleActivity.class);
	}

	protected void openSharedDecks() {
		openActivity(SharedDeckActivity.class);
	}

	protected void openDeckProperties(Deck deck) {
		Intent i = new Intent(this, DeckPropertiesActivity.class);
		ShareIntent.putDeck(i, deck);
		launchActivity(i);
	}

	/**
	 * Both overloads build an explicit Intent for the class. The second one adds the given flags
	 * before launching.
	 */
	private void openActivity(Class<?> clazz) {
		Intent i = new Intent(this, clazz);
		launchActivity(i);
	}

	private void openActivity(Class<?> clazz, int flags) {
		Intent i = new Intent(this, clazz);
		i.addFlags(flags);
		launchActivity(i);
	}

	protected void openLearn(Learn learn) {
		Intent i = new Intent(this, LearnActivity.class);
		ShareIntent.putLearn(i, learn);
		launchActivity(i);
	}

	protected void openCarMode(Learn learn) {
		Intent i = new Intent(this, CarModeActivity.class);
		ShareIntent.putLearn(i, learn);
		launchActivity(i);
	}

	protected void openCreateCard(Deck deck) {
		Intent i = new Intent(this, CreateCardActivity.class);
		ShareIntent.putDeck(i, deck);
		launchActivity(i);
	}

	/**
	 * Opens the same screen as openCreateCard but also puts the card itself. The card must not be
	 * null, because card.deck is read.
	 */
	protected void openCardEditor(Card card) {
		Intent i = new Intent(this, CreateCardActivity.class);
		ShareIntent.putDeck(i, card.deck);
		ShareIntent.putCard(i, card);
		launchActivity(i);
	}

	protected void openStatistic(Deck deck) {
		Intent i = new Intent(this, StatisticActivity.class);
		ShareIntent.putDeck(i, deck);
		launchActivity(i);
	}

	protected void openCardList(Deck deck) {
		Intent i = new Intent(this, CardListActivity.class);
		ShareIntent.putDeck(i, deck);
		launchActivity(i);
	}

	protected void openGameSelect(Deck deck) {
		Intent i = new Intent(this, GameSelectActivity.class);
		ShareIntent.putDeck(i, deck);
		launchActivity(i);
	}

	protected void openTestSelecting(Deck deck) {
		Intent i = new Intent(this, TestSelectingActivity.class);
		ShareIntent.putDeck(i, deck);
		launchActivity(i);
	}

	protected void openCardBrowser(Deck deck) {
		Intent i = new Intent(this, CardBrowserActivity.class);
		ShareIntent.putDeck(i, deck);
		launchActivity(i);
	}

	protected void openTestResult(TestResult result) {
		Intent i = new Intent(this, TestResultActivity.class);
		ShareIntent.putSerializable(i, result);
		launchActivity(i);
	}

	protected void openTestResultList(TestResult result) {
		Intent i = new Intent(this, TestResultListActivity.class);
		ShareIntent.putSerializable(i, result);
		launchActivity(i);
	}

	/**
	 * Uses startActivity directly rather than launchActivity. When no installed app handles
	 * ACTION_VIEW for the URI, ActivityNotFoundException is caught and a toast is shown instead of
	 * crashing.
	 */
	protected void openUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No application can handle this request." + " Please install a webbrowser", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	protected void setToolbarSubtitle(String subtitle) {
		// Looks up the toolbar again instead of using the field, and does nothing if the layout
		// has none.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			toolbar.setSubtitle(subtitle);
		}
	}

	private void showSyncOptions() {
		String login = SignProvider.getLoggedInLogin();
		// Syncing needs a logged-in user; with none, only a sign-in prompt toast appears.
		if (login == null) {
			Toast.makeText(this, getString(R.string.please_signin), Toast.LENGTH_LONG).show();
		} else {
			// The chosen sync option is kept in the tag of the dialog's list view.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.navi_sync)
					.setSingleChoiceItems(R.array.sync_options, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							AlertDialog dialog = (AlertDialog) dialogInterface;
							// Each pick overwrites the tag. For example, tapping the second option
							// stores 1.
							dialog.getListView().setTag(i);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					})
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							AlertDialog dialog = (AlertDialog) dialogInterface;
							int which = (Integer) dialog.getListView().getTag();
							if (which == 0) {
								startSync();
							} else {
								startFullSync();
							}
						}
					})
					.create();
			// The list opens with item 0 checked, but that initial check does not call the choice
			// listener. Without this default, getTag would return null and unboxing it on OK would
			// throw.
			dialog.getListView().setTag(0);
			dialog.show();
		}
	}

	private void startSync() {
		// The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
		// task runs. Its content is then replaced with the custom progress layout.
		final ProgressDialog dialog = ProgressDialog.show(this, null, null, true, false);
		dialog.setContentView(R.layout.progress_layout);
		dialog.show();

		Task<Boolean> task = new Task<>(new Task.Future<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				SyncProxy sync = new SyncProxy();
				// Any exception thrown here reaches onError, which dismisses the dialog and shows
				// the exception message.
				sync.sync();
				return true;
			}

			@Override
			public void onSuccess(Boolean isSuccess) {
				dialog.dismiss();
				// On success the deck list is reopened through the CLEAR_TOP path, so it is
				// started again after the data changes.
				openMyDecks();
				Toast.makeText(NavigationDrawerActivity.this, "synchronization completed", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(Exception exception) {
				dialog.dismiss();
				Toast.makeText(NavigationDrawerActivity.this, "synchronization failed: " + exception.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
		task.execute();
	}

	private void startFullSync() {
		final ProgressDialog dialog = ProgressDialog.show(this, null, null, true, false);
		dialog.setContentView(R.layout.progress_layout);
		dialog.show();

		Task<Boolean> task = new Task<>(new Task.Future<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				SyncProxy sync = new SyncProxy();
				// Runs sync and then syncLearn in order. If sync throws, syncLearn is skipped and
				// onError shows only the exception message.
				sync.sync();
				sync.syncLearn();
				return true;
			}

			@Override
			public void onSuccess(Boolean isSuccess) {
				dialog.dismiss();
				openMyDecks();
				Toast.makeText(NavigationDrawerActivity.this, "full synchronization completed", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(Exception exception) {
				dialog.dismiss();
				Toast.makeText(NavigationDrawerActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
		task.execute();
	}

	/**
	 * A simple message dialog whose OK button only dismisses it.
	 */
	protected void showWidgetHelp() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.widget_help)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.show();
	}
}
