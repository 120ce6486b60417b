/*
 * Runs the sign-in screen: it binds the layout's fields through ButterKnife and wires taps and
 * keyboard actions to login. login checks the form locally, shows a blocking progress dialog and
 * hands the credentials to SignProvider. The provider's callback either opens the decks screen and
 * closes this one, or shows a toast. The login button is disabled while a request is in flight and
 * re-enabled on every outcome.
 */
package pl.melrimex.flashcards.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.sync.SignProvider;

public class LoginActivity extends NavigationDrawerActivity {

    /**
     * These package-private fields are assigned by the generated view injector during
     * ButterKnife.inject and stay null before that call.
     */
    EditText loginText;

    EditText passwordText;

    Button loginButton;

    TextView signupLink;

    TextView forgotPasswordLink;

    private SignProvider signProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Must come after setContentView so the ids resolve in the inflated layout, and before any
        // listener is attached to the still-null fields.
        ButterKnife.inject(this);
        initDrawer(R.string.navi_signin);
        signProvider = new SignProvider();

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });

        signupLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
                // Request code 0 is not checked anywhere, and onActivityResult below ignores
                // whatever the sign-up screen returns.
                startActivityForResult(intent, 0);
            }
        });

        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openUrl("http://study-app.example/login/forgot_password.php");
            }
        });

        // The keyboard's Done, Search or Next action on the password field submits like the button
        // does. Returning true consumes the action; any other action id falls through to default
        // handling.
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    handled = true;
                    login();
                }
                return handled;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * A null error falls back to the generic login_failed string. Re-enabling the button lets the
     * user try again after login disabled it.
     */
    public void showError(String error) {
        String desc = error == null ? getString(R.string.login_failed) : error;
        Toast.makeText(getBaseContext(), desc, Toast.LENGTH_LONG).show();
        loginButton.setEnabled(true);
    }

    /**
     * Calling finish takes this screen off the back stack, so pressing Back from the decks screen
     * does not return to the login form.
     */
    public void onLoginSuccess(String login, String pass) {
        loginButton.setEnabled(true);
        openMyDecks();
        finish();
    }

    public void login() {
        Log.d("LoginActivity", "Login");

        if (!validateInput()) {
            showError(null);
            return;
        }

        // Prevents a second submit while the request is pending. showError and onLoginSuccess turn
        // it back on.
        loginButton.setEnabled(false);

        // Indeterminate and non-cancelable, so the user cannot dismiss it until a callback runs.
        final ProgressDialog dialog = ProgressDialog.show(this, null, null, true, false);
        dialog.setContentView(R.layout.progress_layout);
        dialog.show();

        final String login = loginText.getText().toString();
        final String pass = passwordText.getText().toString();

        signProvider.login(login, pass, new SignProvider.Callback() {

            @Override
            public void onResult(SignProvider.Result result) {
                if (result == SignProvider.Result.OK) {
                    onLoginSuccess(login, pass);
                } else {
                    showError(null);
                }
                // Dismissed after both branches, and in onFailure too, so the dialog never
                // outlives the request.
                dialog.dismiss();
            }

            @Override
            public void onFailure(Throwable error) {
                // getMessage may be null, in which case showError shows the generic message.
                showError(error.getMessage());
                dialog.dismiss();
            }
        });

    }

    public boolean validateInput() {
        boolean valid = true;

        final String login = loginText.getText().toString();
        final String pass = passwordText.getText().toString();

        // Both fields are checked before returning, so both error hints can appear at once.
        if (login.isEmpty()) {
            loginText.setError("enter a login");
            valid = false;
        } else {
            loginText.setError(null);
        }

        // Accepts 4 to 20 characters. For example, "abc" (3) is rejected, while "abcd" (4) and a
        // 20-character password pass.
        if (pass.isEmpty() || pass.length() < 4 || pass.length() > 20) {
            passwordText.setError(getString(R.string.password_conditions));
            valid = false;
        } else {
            passwordText.setError(null);
        }

        return valid;
    }

}
