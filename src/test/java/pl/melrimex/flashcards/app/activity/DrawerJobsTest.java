/*
 * Robolectric tests of the navigation-drawer items shown on the home screen. The row helper opens
 * the drawer, lays out its list and returns the row whose identifier matches a string resource.
 * The tests click rows for night mode, rating, the website, sign-in and widget help. They check
 * the stored theme and the theme of the reopened screen, the dialogs shown, and the browser
 * intents, including the toast shown when no browser can take the intent.
 */
package pl.melrimex.flashcards.app.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.ThemeHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    private static MyDecksActivity launch(Intent intent) {
        return Robolectric.buildActivity(MyDecksActivity.class, intent).setup().get();
    }

    /** The drawer row with this identifier, laid out in the opened drawer. */
    private static View row(NavigationDrawerActivity screen, int id) {
        // The drawer list gets an explicit measure and layout pass so that view holders are bound;
        // without it findViewHolderForAdapterPosition would return null. 4000 pixels is tall
        // enough for every row to be laid out.
        screen.drawer.openDrawer();
        RecyclerView list = screen.drawer.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        // Drawer items use the string resource id of their label as their identifier, which is why
        // the callers pass R.string values.
        for (int i = 0; i < screen.drawer.getAdapter().getItemCount(); i++)
            if (screen.drawer.getAdapter().getItem(i).getIdentifier() == id)
                return list.findViewHolderForAdapterPosition(i).itemView;
        // The missing identifier is put in the failure message.
        throw new AssertionError(id);
    }

    private static CompoundButton nightSwitch(MyDecksActivity screen) {
        ViewGroup row = (ViewGroup) row(screen, R.string.navi_night_mode);
        return (CompoundButton) row.findViewById(R.id.material_drawer_switch);
    }

    @Test
    public void nightModeSwitchSavesThemeAndReopensDecksInIt() {
        MyDecksActivity light = launch(new Intent(Intent.ACTION_MAIN));
        // With no stored preference the app starts in the light theme and the switch is off.
        assertTrue(ThemeHelper.isLightTheme());
        assertFalse(nightSwitch(light).isChecked());
        nightSwitch(light).performClick();
        // Switching the theme finishes the screen and stores "Dark" under prefTheme; the restart
        // below uses the intent the screen started.
        assertTrue(light.isFinishing());
        assertEquals("Dark", PreferenceManager.getDefaultSharedPreferences(light).getString("prefTheme", null));

        Intent reopen = shadowOf(light).getNextStartedActivity();
        MyDecksActivity dark = launch(reopen);
        // The dark look uses the plain AppTheme style, while light uses AppTheme_Light.
        assertEquals(R.style.AppTheme, (int) shadowOf(dark).callGetThemeResId());
        assertFalse(ThemeHelper.isLightTheme());
        assertTrue(nightSwitch(dark).isChecked());
        nightSwitch(dark).performClick();
        assertEquals("Light", PreferenceManager.getDefaultSharedPreferences(dark).getString("prefTheme", null));
        // Switching back stores "Light", and the next restarted screen uses AppTheme_Light.
        assertEquals(R.style.AppTheme_Light, (int) shadowOf(launch(shadowOf(dark).getNextStartedActivity())).callGetThemeResId());
    }

    @Test
    public void unknownStoredThemeFallsBackToLight() {
        // commit writes synchronously, so the value is stored before the screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("prefTheme", "Sepia").commit();
        MyDecksActivity screen = launch(new Intent(Intent.ACTION_MAIN));
        // A stored name that is neither known theme falls back to the light style.
        assertEquals(R.style.AppTheme_Light, (int) shadowOf(screen).callGetThemeResId());
        assertTrue(ThemeHelper.isLightTheme());
    }

    @Test
    public void rateItemOpensTheRateDialog() {
        MyDecksActivity screen = launch(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowDialog.getLatestDialog());
        row(screen, R.string.navi_rate).performClick();
        // The dialog is shown through a posted task, so the main looper must run before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void websiteAndForgotPasswordOpenBrowserOrToastWithoutOne() {
        MyDecksActivity screen = launch(new Intent(Intent.ACTION_MAIN));
        row(screen, R.string.navi_www).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The website row starts a VIEW intent whose data is the site's address.
        assertEquals("http://study-app.example", browser.getDataString());

        row(screen, R.string.navi_signin).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.link_forgot_password).performClick();
        // The forgot-password link opens a page under the same address.
        assertEquals("http://study-app.example/login/forgot_password.php", shadowOf(login).getNextStartedActivity().getDataString());

        // From here Robolectric resolves started intents and fails the start when nothing handles
        // them, as on a device without a browser.
        shadowOf(login.getApplication()).checkActivities(true);
        login.findViewById(R.id.link_forgot_password).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        // When the start fails, no activity is recorded and a toast is shown instead.
        assertEquals("No application can handle this request. Please install a webbrowser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void widgetItemShowsWidgetHelp() {
        MyDecksActivity screen = launch(new Intent(Intent.ACTION_MAIN));
        row(screen, R.string.navi_widget).performClick();
        // As with the rate dialog, the help dialog appears only after the main looper runs.
        ShadowLooper.idleMainLooper();
        android.support.v7.app.AlertDialog help = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.widget_help), ((TextView) help.findViewById(android.R.id.message)).getText().toString());
    }
}
