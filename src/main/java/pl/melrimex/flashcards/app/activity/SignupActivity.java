/*
 * Registers a new account through SignProvider. onCreate binds the views with ButterKnife, and the
 * signup button calls attemptSignup. That method validates the form, disables the button, shows a
 * progress dialog and calls register. Its callback either finishes the activity with RESULT_OK or
 * shows an error and enables the button again, and the login link simply closes the screen.
 */
package pl.melrimex.flashcards.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.sync.SignProvider;

public class SignupActivity extends AppCompatActivity {
    /**
     * Package-private so SignupActivity$$ViewInjector can assign them.
     */
    EditText nameText;
    EditText passwordText;
    EditText passwordConfirmText;
    EditText emailText;
    Button signupButton;
    TextView loginLink;

    private SignProvider signProvider;

    /**
     * A null message falls back to login_failed. The button is enabled again so the user can
     * retry.
     */
    public void showSignupError(String message) {
        if(message == null)
            message = getString(R.string.login_failed);
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        signupButton.setEnabled(true);
    }

    public void attemptSignup() {
        Log.d("SignupActivity", "Signup");

        if (!validateInput()) {
            // A validation failure shows the general toast in addition to the per-field errors set
            // by validateInput.
            showSignupError(null);
            return;
        }

        // Blocks a second request while one is running. The button is enabled again in
        // showSignupError or onSignupSuccess.
        signupButton.setEnabled(false);

        // Indeterminate and not cancelable, so the user cannot dismiss it during registration.
        // Both callback paths dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(SignupActivity.this, null, null, true, false);
        progressDialog.setContentView(R.layout.progress_layout);

        final String name = nameText.getText().toString();
        final String password = passwordText.getText().toString();
        // The confirmation password is not sent; it serves only in validateInput.
        final String email = emailText.getText().toString();

        signProvider.register(name, password, email, new SignProvider.Callback() {
            @Override
            public void onFailure(Throwable error) {
                showSignupError(error.getMessage());
                progressDialog.dismiss();
            }

            @Override
            public void onResult(SignProvider.Result result) {
                // Any result other than OK is reported as an existing login.
                if(result == SignProvider.Result.OK) {
                    onSignupSuccess();
                } else {
                    showSignupError(getString(R.string.login_exists));
                }
                progressDialog.dismiss();
            }
        });
    }

    public void onSignupSuccess() {
        signupButton.setEnabled(true);
        setResult(RESULT_OK, null);
        finish();
    }

    /**
     * Checks every field without stopping at the first failure, so all errors show at once. For
     * example, name "ab" fails for being shorter than 3, password "abcd" passes the 4–20 range,
     * and confirmation "abce" fails, so two errors appear and false is returned.
     */
    public boolean validateInput() {
        boolean valid = true;

        final String name = nameText.getText().toString();
        final String password = passwordText.getText().toString();
        final String password2 = passwordConfirmText.getText().toString();

        if (name.isEmpty() || name.length() < 3) {
            nameText.setError("at least 3 characters");
            valid = false;
        } else {
            nameText.setError(null);
        }

        if (password.isEmpty() || password.length() < 4 || password.length() > 20) {
            passwordText.setError(getString(R.string.password_conditions));
            valid = false;
        } else {
            passwordText.setError(null);
        }

        if (!password.equals(password2)) {
            passwordConfirmText.setError(getString(R.string.password_different));
            valid = false;
        } else {
            passwordConfirmText.setError(null);
        }

        return valid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Must follow setContentView, because the views are looked up in that layout.
        ButterKnife.inject(this);

        // Created here so it exists before the signup button can be clicked.
        signProvider = new SignProvider();

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignup();
            }
        });

        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // return to login
                finish();
            }
        });
    }
}
