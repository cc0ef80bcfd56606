/*
 * Signs a user in against the server, or lets them skip to the main screen. When the remember flag
 * is set in UserPrefs, the saved email and password prefill the fields. The login button checks
 * for a network, then validateForm checks the fields, and only a valid form reaches performLogin's
 * "user_login" request. On success, the signed-in user is stored in AppConstants and in the
 * preferences. Then the screen either finishes back to its caller or opens MainActivity, depending
 * on the "from" extra.
 */
package com.alvinex.christian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.quotes.callback.LoginCallback;
import app.quotes.model.UserInfo;
import app.quotes.task.LoginTask;

import cn.refactor.library.SmoothCheckBox;

import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppConstants;
import com.alvinex.utils.UserPrefs;

public class LoginActivity extends AppCompatActivity {

    EditText emailField, passwordField;
    LinearLayout rememberMeContainer;
    Button loginButton, skipButton;
    TextView signUpView, forgotPasswordView;

    SmoothCheckBox rememberMeBox;
    ApiClient helper;
    UserPrefs preferences;

    ProgressDialog progressDialog;
    /**
     * Replaced in onCreate by the "from" extra, which is null when the extra is absent; the later
     * "app".equals check handles null.
     */
    private String sourceScreen="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent fromIntent=getIntent();
               sourceScreen = fromIntent.getStringExtra("from");

        preferences = new UserPrefs(this);
        helper = new ApiClient(this);
        helper.styleWindow(getWindow());
        helper.setupWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        rememberMeContainer = (LinearLayout) findViewById(R.id.ll_checkbox);
        rememberMeBox = (SmoothCheckBox) findViewById(R.id.cb_rememberme);
        emailField = (EditText) findViewById(R.id.et_login_email);
        passwordField = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.button_login);
        skipButton = (Button) findViewById(R.id.button_skip);
        signUpView = (TextView) findViewById(R.id.tv_login_signup);
        forgotPasswordView = (TextView) findViewById(R.id.tv_forgotpass);
        TextView headText = (TextView) findViewById(R.id.tv);

        headText.setTypeface(headText.getTypeface(), Typeface.BOLD);
        forgotPasswordView.setTypeface(forgotPasswordView.getTypeface(), Typeface.BOLD);
        signUpView.setTypeface(signUpView.getTypeface(), Typeface.BOLD);
        loginButton.setTypeface(loginButton.getTypeface(), Typeface.BOLD);
        skipButton.setTypeface(skipButton.getTypeface(), Typeface.BOLD);

        // Tapping anywhere on the row, not just the box, toggles the remember-me check.
        rememberMeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberMeBox.setChecked(!rememberMeBox.isChecked());
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMain();
            }
        });

        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // CLEAR_TOP removes any activities above an existing RegisterActivity instead of
                // stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isNetworkAvailable()) {
                    validateForm();
                } else {
                    helper.showToast(getString(R.string.err_internet_not_conn));
                }
            }
        });

        // Prefill happens after all listeners are set; the fields stay editable before login.
        if (preferences.isRemembered()) {
            emailField.setText(preferences.getEmail());
            passwordField.setText(preferences.getPassword());
        }

    }

    /**
     * Clears old errors, then runs every check so that all invalid fields are marked at once. The
     * email checks run last, so when both fields fail, focus goes to the email field; for example,
     * an empty email and an empty password mark both fields and focus the email.
     */
    private void validateForm() {
        emailField.setError(null);
        passwordField.setError(null);
        boolean cancel = false;
        View focusView = null;
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        if (!isValidPassword(password)) {
            passwordField.setError(getString(R.string.error_password_sort));
            focusView = passwordField;
            cancel = true;
        }
        // Runs after the length check and can replace its error: "abc " passes the length check
        // but is rejected here, while "" fails only the length check.
        if (passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getString(R.string.pass_end_space));
            focusView = passwordField;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.cannot_empty));
            focusView = emailField;
            cancel = true;
        } else if (!isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }
        if (cancel) {
            // focusView is non-null here, because every branch that sets cancel also sets
            // focusView.
            focusView.requestFocus();
        } else {
            performLogin();
        }
    }

    /**
     * Only requires an "@" and no spaces: "a@b" passes, while "a b@c" and "ab.c" fail.
     */
    private boolean isValidEmail(String email) {
        return email.contains("@") && !email.contains(" ");
    }

    /**
     * Any non-empty string passes, including "   ", which the end-space check then rejects.
     */
    private boolean isValidPassword(String password) {
        return password.length() > 0;
    }

    /**
     * Reads the fields again when the request is built; the email and password fill the ninth and
     * tenth arguments of buildRequest.
     */
    private void performLogin() {
        new LoginTask(new LoginCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String status, String error_code, String message, String user_id, String user_name) {
                progressDialog.dismiss();
                // Status "1" with error_code "1" is success; "-1" shows the unauthorized dialog;
                // any other code shows the server message; a status other than "1" shows the
                // generic server error.
                if (status.equals("1")) {
                    if (error_code.equals("1")) {
                        // The user is built from the email as typed in the field, not from a value
                        // returned by the server.
                        AppConstants.currentUser = new UserInfo(user_id, user_name, emailField.getText().toString(),"");
                        // Remember-me saves the user with the password for prefill next time;
                        // otherwise only the remembered flag is cleared, so prefill is skipped on
                        // the next launch.
                        if (rememberMeBox.isChecked())
                            preferences.saveUser(AppConstants.currentUser, true, passwordField.getText().toString());
                        else
                            preferences.setRemembered(false);
                        // Auto-login is turned on whether or not remember-me was checked.
                        preferences.setAutoLogin(true);
                        AppConstants.isLoggedIn = true;

                        helper.showToast(getString(R.string.login_success));
                        // When the screen was opened with "from" = "app", it just finishes and
                        // returns to the caller; any other value, or no value, goes to
                        // MainActivity.
                        if("app".equals(sourceScreen)) {
                            finish();

                        }
                        else
                        {
                            goToMain();

                        }
                    } else if (error_code.equals("-1"))
                        helper.showErrorDialog(getString(R.string.error_unauth_access), message);
                    else
                        helper.showToast(message);
                } else
                    Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
            }
        }, helper.buildRequest("user_login", 0, "", "", "", "", "", "",
                emailField.getText().toString(), passwordField.getText().toString(), "", "", "", "", null)).execute();
    }

    /**
     * CLEAR_TOP plus finish() ensures that back from MainActivity does not return to this login
     * screen.
     */
    private void goToMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
