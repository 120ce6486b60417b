/*
 * Attaches the five login-screen widgets from the inflated layout to the matching fields of
 * LoginActivity, looking each up by its resource id. inject must run after the layout is set and
 * before those fields are used, and reset clears the same five fields. The quoted field name is
 * passed with each lookup as a description for the failure message when a view is absent.
 */
package pl.melrimex.flashcards.app.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import pl.melrimex.flashcards.app.R;

public class LoginActivity$$ViewInjector {
    /**
     * Each lookup is required: a missing id fails at injection rather than leaving a field null.
     */
    public static void inject(Finder finder, final pl.melrimex.flashcards.app.activity.LoginActivity target, Object source) {
        target.loginText = (EditText) finder.findRequiredView(source, R.id.input_login, "field 'loginText'");
        target.passwordText = (EditText) finder.findRequiredView(source, R.id.input_password, "field 'passwordText'");
        target.loginButton = (Button) finder.findRequiredView(source, R.id.btn_login, "field 'loginButton'");
        target.signupLink = (TextView) finder.findRequiredView(source, R.id.link_signup, "field 'signupLink'");
        target.forgotPasswordLink = (TextView) finder.findRequiredView(source, R.id.link_forgot_password, "field 'forgotPasswordLink'");
    }

    /**
     * Nulling the fields drops the activity's references to its views.
     */
    public static void reset(pl.melrimex.flashcards.app.activity.LoginActivity target) {
        target.loginText = null;
        target.passwordText = null;
        target.loginButton = null;
        target.signupLink = null;
        target.forgotPasswordLink = null;
    }
}
