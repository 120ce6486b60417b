/*
 * Robolectric tests of signing up, logging in and logging out, driven through the screens as a
 * user would, against the per-test server from ServerRule. Each screen is reached by selecting a
 * drawer item on a freshly built MyDecksActivity; the next started intent then builds the target
 * activity. Results are checked in field errors, toasts, whether the activity finishes, the local
 * User, Sync and Deck tables, the drawer's first label and direct requests to the server.
 */
package pl.melrimex.flashcards.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.activeandroid.query.Select;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.ServerRule;
import pl.melrimex.flashcards.app.core.MyContext;
import pl.melrimex.flashcards.app.database.models.Deck;
import pl.melrimex.flashcards.app.database.models.Sync;
import pl.melrimex.flashcards.app.database.models.User;
import pl.melrimex.utils.Md5Generator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pl.melrimex.flashcards.app.ServerRule.waitFor;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** Taps the drawer item on a fresh decks screen; returns the screen it starts. */
    static Intent drawerItem(int id) {
        MyDecksActivity home = Robolectric.buildActivity(MyDecksActivity.class).setup().get();
        // Drawer items are identified here by string resource ids; true fires the selection
        // listener, which starts the target screen.
        home.drawer.setSelection(id, true);
        // null if the selection started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String firstDrawerItem() {
        MyDecksActivity home = Robolectric.buildActivity(MyDecksActivity.class).setup().get();
        // Used to read the login state, since the first item's label changes between sign-in and
        // log-out.
        return ((PrimaryDrawerItem) home.drawer.getDrawerItems().get(0)).getName().getText(home);
    }

    /**
     * setText sets the field directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Logs in through the drawer's sign-in item, as the user does. */
    static LoginActivity logIn(String name, String password) throws Exception {
        // Built from the intent the drawer started, so it gets whatever extras that intent
        // carries.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, drawerItem(R.string.navi_signin)).setup().get();
        type(login, R.id.input_login, name);
        type(login, R.id.input_password, password);
        // Cleared so that getTextOfLatestToast reports only this attempt's toast.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // The attempt counts as over once the button is enabled again.
        waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        return login;
    }

    static SignupActivity signUp(String name, String password, String password2) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, drawerItem(R.string.navi_signin)).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        // SignupActivity is started for a result; its intent is taken from the login screen's
        // shadow.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        type(signup, R.id.input_name, name);
        type(signup, R.id.input_password, password);
        type(signup, R.id.input_password2, password2);
        type(signup, R.id.input_email, name + "@mail.example");
        ShadowToast.reset();
        signup.findViewById(R.id.btn_signup).performClick();
        waitFor(() -> signup.findViewById(R.id.btn_signup).isEnabled());
        return signup;
    }

    private String serverLogin(String name, String password) throws Exception {
        // The server's own answer; the tests expect "FAILED" for an unknown name or a wrong
        // password.
        return rule.request("/sign.php?name=" + name + "&password=" + Md5Generator.md5(password), null);
    }

    @Test
    public void signUpChecksFieldsAndRefusesTakenName() throws Exception {
        // "ab" is one character short of the name minimum, "abc" breaks the password conditions,
        // and the second password differs.
        SignupActivity bad = signUp("ab", "abc", "abd");
        assertEquals("at least 3 characters", error(bad, R.id.input_name));
        assertEquals(bad.getString(R.string.password_conditions), error(bad, R.id.input_password));
        assertEquals(bad.getString(R.string.password_different), error(bad, R.id.input_password2));
        assertEquals(bad.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(bad.isFinishing());
        // The server still rejects these credentials, so nothing was created.
        assertEquals("FAILED", serverLogin("ab", "abc"));

        SignupActivity ann = signUp("ann", "secret1", "secret1");
        assertTrue(ann.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ann).getResultCode());
        // Signing up does not log in locally: no User row is stored.
        assertNull(new Select().from(User.class).executeSingle());
        assertTrue(logIn("ann", "secret1").isFinishing());

        // The same name with another password: the server refuses it, and the new password is not
        // accepted afterwards.
        SignupActivity taken = signUp("ann", "other12", "other12");
        assertEquals(taken.getString(R.string.login_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(taken.isFinishing());
        assertEquals("FAILED", serverLogin("ann", "other12"));
    }

    @Test
    public void logInChecksFieldsRefusesWrongPasswordAndKeepsUser() throws Exception {
        // The account is made directly on the server, bypassing the signup screen.
        rule.account("ann", "secret1");
        // An empty login and a three-character password each fail their own check.
        LoginActivity empty = logIn("", "abc");
        assertEquals("enter a login", error(empty, R.id.input_login));
        assertEquals(empty.getString(R.string.password_conditions), error(empty, R.id.input_password));
        assertEquals(empty.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());

        LoginActivity wrong = logIn("ann", "secret2");
        assertEquals(wrong.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        // A refused login stores no User.
        assertNull(new Select().from(User.class).executeSingle());

        LoginActivity right = logIn("ann", "secret1");
        assertTrue(right.isFinishing());
        Intent home = shadowOf(right).getNextStartedActivity();
        assertEquals(MyDecksActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP returns to an existing decks screen instead of stacking a new one on top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        User user = new Select().from(User.class).executeSingle();
        assertEquals("ann", user.login);
        // The password is kept as its MD5 hash, the same form that account and serverLogin send.
        assertEquals(Md5Generator.md5("secret1"), user.password);
        assertEquals(right.getString(R.string.navi_logout) + " [ann]", firstDrawerItem());
    }

    @Test
    public void logOutForgetsUserAndLastSyncButKeepsDecks() throws Exception {
        rule.account("bob", "secret1");
        logIn("bob", "secret1");
        // A stored Sync row stands for an earlier synchronisation, which logout must remove.
        Sync sync = new Sync();
        sync.lastSync = new Date();
        sync.save();
        MyContext.getInstance().getDatabase().createDeck("Animals", 0, "pl-PL", "en", "", false);

        // Logging out also goes through the drawer and leads back to the decks screen.
        Intent home = drawerItem(R.string.navi_logout);
        assertEquals(MyDecksActivity.class.getName(), home.getComponent().getClassName());
        assertNull(new Select().from(User.class).executeSingle());
        assertNull(new Select().from(Sync.class).executeSingle());
        // Decks stay on the device after logout.
        assertNotNull(new Select().from(Deck.class).where("title=?", "Animals").executeSingle());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.navi_signin), firstDrawerItem());
    }
}
