/*
 * Builds the settings screen from the preferences XML and wires each preference so that a change
 * is written into the configuration or language state held by MyContext. Widget-related changes
 * then broadcast a refresh to every placed widget. Clicks on Algorithm, Export and Import all go
 * through onPreferenceClick. Export and Import first ask for storage permission through the
 * Permission object, and the system's answer comes back through onRequestPermissionsResult to that
 * same object. Export picks a folder and backs up the database there. Import picks a .flashcard
 * file, asks for confirmation and then restores the database from it.
 */
package pl.melrimex.flashcards.app.activity;

import android.Manifest;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.rarepebble.colorpicker.ColorPreference;

import java.io.File;
import java.io.IOException;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.notification.AlarmManagerHelper;
import pl.melrimex.flashcards.app.notification.LockScreenService;
import pl.melrimex.flashcards.app.widget.WidgetProvider;
import pl.melrimex.utils.Permission;
import pl.melrimex.widget.ConfirmDialog;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * Created in onCreate before any click can happen. It is kept as a field so
     * onRequestPermissionsResult can hand the system's answer to the same instance that made the
     * request.
     */
    private Permission permission;

    /**
     * Opens the chooser in folder mode with folder creation allowed. Picking a folder runs the
     * backup into it, and the database layer returns the name of the written file.
     */
    final void showExportDialog() {
        final FileChooserDialog fileChooserDialog = new FileChooserDialog(SettingsActivity.this);
        fileChooserDialog.setFolderMode(true);
        fileChooserDialog.setShowFullPath(true);
        fileChooserDialog.setCanCreateFiles(true);
        fileChooserDialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
            @Override
            public void onFileSelected(Dialog dialog, File file) {
                dialog.hide();

                // name stays null when backupDatabase throws, so the success toast and the empty-message
                // event are sent only after an export that returned a name.
                String name = null;
                try {
                    name = MyContext.getInstance().getDatabase().backupDatabase(file);
                } catch (IOException e) {
                    // A failed export sends the exception message as the event's third argument,
                    // while a successful one sends an empty string, so that argument tells the two
                    // outcomes apart.
                    Application.getInstance().sendEvent("Settings", "Export", e.getMessage());
                    Toast.makeText(dialog.getContext(), getString(R.string.export_failed) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                if(name != null) {
                    Toast.makeText(dialog.getContext(), getString(R.string.export_finished) + name, Toast.LENGTH_LONG).show();
                    Application.getInstance().sendEvent("Settings", "Export", "");
                }
            }

            @Override
            public void onFileSelected(Dialog dialog, File file, String name) {
                dialog.hide();
                File newFolder = new File(file, name);
                newFolder.mkdirs();
                fileChooserDialog.loadFolder(newFolder.getAbsolutePath());
                fileChooserDialog.show();
            }
        });
        fileChooserDialog.show();
    }

    /**
     * restoreDatabase runs only from the confirm listener, so nothing is imported until the user
     * confirms.
     */
    final void confirmImport(final File file) {
        new ConfirmDialog(this, R.string.import_database, R.string.cancel)
                .setMessage(String.format(getString(R.string.import_confirm), file.getName()))
                .setOnConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            MyContext.getInstance().getDatabase().restoreDatabase(file);
                            Toast.makeText(SettingsActivity.this, getString(R.string.import_finished), Toast.LENGTH_LONG).show();
                            Application.getInstance().sendEvent("Settings", "Import", "");
                        } catch (IOException e) {
                            Application.getInstance().sendEvent("Settings", "Import", e.getMessage());
                            Toast.makeText(SettingsActivity.this, getString(R.string.import_failed) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }).show();
    }

    /**
     * Opens the chooser in file mode with creation turned off. It lists only entries that the
     * .flashcard pattern accepts, and a chosen file goes to confirmImport rather than straight to
     * restore.
     */
    final void showImportDialog() {
        final FileChooserDialog fileChooserDialog = new FileChooserDialog(SettingsActivity.this);
        fileChooserDialog.setFolderMode(false);
        fileChooserDialog.setShowFullPath(true);
        fileChooserDialog.setCanCreateFiles(false);
        fileChooserDialog.setFilter(".*\\.flashcard");
        fileChooserDialog.setShowOnlySelectable(true);
        fileChooserDialog.addListener(new FileChooserDialog.OnFileSelectedListener() {
            @Override
            public void onFileSelected(Dialog dialog, File file) {
                dialog.hide();
                confirmImport(file);
            }

            @Override
            public void onFileSelected(Dialog dialog, File file, String name) {
            }
        });
        fileChooserDialog.show();
    }

    private void openAlgorithmSettings() {
        final Intent intent = new Intent(this, AlgorithmSettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Builds an explicit APPWIDGET_UPDATE broadcast aimed at WidgetProvider, carrying the ids of
     * all widgets placed for that provider, so each one redraws with the current configuration.
     * When no widget is placed, ids is an empty array and the broadcast is still sent.
     */
    final void updateWidgets() {
        Intent intent = new Intent(SettingsActivity.this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        // Ask every placed widget instance to refresh
        ComponentName thisWidget = new ComponentName(getApplication(), WidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        int[] ids = appWidgetManager.getAppWidgetIds(thisWidget);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permission = new Permission();

        // Every findPreference key below must exist in this XML with the matching preference type.
        // A missing key gives null, and the following call would then throw.
        addPreferencesFromResource(R.xml.preferences);

        // UI language
        final ListPreference languageUi = (ListPreference) findPreference("languageUI");
        // The summary shows the language reported by MyContext, not the entry label of the list.
        languageUi.setSummary(MyContext.getInstance().getLanguageUi().getLanguage());
        languageUi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The language is applied at once. Returning true also lets the ListPreference
                // store the chosen value.
                MyContext.getInstance().getLanguageUi().setLanguage((String) newValue);
                MyContext.getInstance().getLanguageUi().applyLanguage();
                languageUi.setSummary(MyContext.getInstance().getLanguageUi().getLanguage());
                return true;
            }
        });

        // Widget order
        final ListPreference preferenceOrder = (ListPreference) findPreference("widgetOrder");
        final int orderIndex = MyContext.getInstance().getConfiguration().getWidgetOrder();
        // The stored order is used directly as an index into the entries, so it must lie between 0
        // and entries.length - 1.
        preferenceOrder.setSummary(preferenceOrder.getEntries()[orderIndex]);
        preferenceOrder.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The selected entry value arrives as a String and serves both as the stored order
                // and as the entries index. The XML entry values must therefore be "0", "1", … in
                // the same order as the entries; for example, value "1" shows entries[1].
                final int order = Integer.parseInt((String) newValue);
                MyContext.getInstance().getConfiguration().setWidgetOrder(order);
                final CharSequence[] entries = preferenceOrder.getEntries();
                preferenceOrder.setSummary(entries[order]);
                updateWidgets();
                return true;
            }
        });

        // notifications
        final CheckBoxPreference notifications = (CheckBoxPreference) findPreference("notifications");
        notifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean value = (Boolean)newValue;
                MyContext.getInstance().getConfiguration().setNotification(value);
                // Enabling schedules the daily alarm and disabling cancels it. The application
                // context is passed so the alarm does not depend on this activity.
                if(value)
                    new AlarmManagerHelper().scheduleDaily(getApplicationContext());
                else
                    new AlarmManagerHelper().cancelDaily(getApplicationContext());
                return true;
            }
        });

        // lockscreen notifications
        final CheckBoxPreference lockScreenNotifications = (CheckBoxPreference) findPreference("lock_screen_notifications");
        lockScreenNotifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                final boolean value = (Boolean)newValue;
                MyContext.getInstance().getConfiguration().setLockScreenNotification(value);
                // Only enabling starts LockScreenService. Disabling just stores the flag.
                if(value) {
                    final Intent intent = new Intent(SettingsActivity.this, LockScreenService.class);
                    startService(intent);
                }
                return true;
            }
        });

        // widget background color
        final ColorPreference backgroundColorPreference = (ColorPreference) findPreference("widget_background_color");
        backgroundColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // ColorPreference delivers the picked colour as an Integer, which is stored before
                // the widgets are refreshed so they read the new value.
                MyContext.getInstance().getConfiguration().setWidgetBackgroundColor((Integer) newValue);
                updateWidgets();
                return true;
            }
        });

        // widget text color
        final ColorPreference textColorPreference = (ColorPreference) findPreference("widget_text_color");
        textColorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                MyContext.getInstance().getConfiguration().setWidgetTextColor((Integer) newValue);
                updateWidgets();
                return true;
            }
        });

        // widget show answer
        final CheckBoxPreference widgetShowAnswer = (CheckBoxPreference) findPreference("widgetShowAnswer");
        widgetShowAnswer.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                MyContext.getInstance().getConfiguration().setWidgetShowAnswer((Boolean) newValue);
                updateWidgets();
                return true;
            }
        });

        // widget show next
        final CheckBoxPreference widgetShowNext = (CheckBoxPreference) findPreference("widgetShowNext");
        widgetShowNext.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                MyContext.getInstance().getConfiguration().setWidgetShowNext((Boolean) newValue);
                updateWidgets();
                return true;
            }
        });

        // author
        final EditTextPreference author = (EditTextPreference) findPreference("author");
        author.setSummary(MyContext.getInstance().getConfiguration().getLastUserName());
        author.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                MyContext.getInstance().getConfiguration().setLastUserName((String)newValue);
                // This listener runs before the preference stores the new text, so the summary is
                // taken from newValue rather than from the preference.
                author.setSummary((String) newValue);
                return true;
            }
        });

        // These three preferences have no stored value and act as buttons routed to
        // onPreferenceClick.
        findPreference("Algorithm").setOnPreferenceClickListener(this);
        findPreference("Export").setOnPreferenceClickListener(this);
        findPreference("Import").setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        if(key.equals("Algorithm"))
            openAlgorithmSettings();
        if(key.equals("Export"))
            permission.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Permission.Callback() {
                @Override
                public void onGranted(String permission) {
                    showExportDialog();
                }

                @Override
                public void onDenied(String permission) {

                }
            });
        if(key.equals("Import"))
            permission.request(this, Manifest.permission.READ_EXTERNAL_STORAGE, new Permission.Callback() {
                @Override
                public void onGranted(String permission) {
                    showImportDialog();
                }

                @Override
                public void onDenied(String permission) {
                }
            });
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request was started through permission, so its callback is resolved there.
        permission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
