/*
 * Fills the view fields of SignupActivity by looking up each view by id in source. Each lookup
 * fails with the given field description when no view has that id. reset sets all six fields back
 * to null.
 */
package pl.melrimex.flashcards.app.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import pl.melrimex.flashcards.app.R;

public class SignupActivity$$ViewInjector {
  public static void inject(Finder finder, final SignupActivity target, Object source) {
    target.nameText = (EditText) finder.findRequiredView(source, R.id.input_name, "field 'nameText'");
    target.passwordText = (EditText) finder.findRequiredView(source, R.id.input_password, "field 'passwordText'");
    target.passwordConfirmText = (EditText) finder.findRequiredView(source, R.id.input_password2, "field 'passwordConfirmText'");
    target.emailText = (EditText) finder.findRequiredView(source, R.id.input_email, "field 'emailText'");
    target.signupButton = (Button) finder.findRequiredView(source, R.id.btn_signup, "field 'signupButton'");
    target.loginLink = (TextView) finder.findRequiredView(source, R.id.link_login, "field 'loginLink'");
  }

  public static void reset(SignupActivity target) {
    target.nameText = null;
    target.passwordText = null;
    target.passwordConfirmText = null;
    target.emailText = null;
    target.signupButton = null;
    target.loginLink = null;
  }
}
