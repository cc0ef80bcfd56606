/*
 * Collects a name, an email, a password entered twice and a phone number, checks them locally, and
 * only then sends a registration request through ApiClient on a StatusCheckTask. The register
 * button runs validateInput first and then registerUser. The task's onStart shows a progress
 * dialog the user can't cancel, and onResult hides it and branches on the returned status and
 * result code. On success the activity opens LoginActivity and finishes itself; the sign-in link
 * only finishes it, which returns to the previous screen on the back stack. onCreate must create
 * helper, the dialog and the view fields before any listener fires, because all three are used
 * without null checks.
 */
package com.alvinex.christian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.quotes.task.StatusCheckTask;

import com.alvinex.utils.ApiClient;

import app.quotes.callback.StatusCallback;

import okhttp3.RequestBody;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Created in onCreate and used for network checks, request building, error dialogs and toasts.
     */
    ApiClient helper;

    Button registerButton;
    ProgressDialog progressDialog;
    EditText nameField;
    EditText emailField;
    EditText passwordField;
    EditText confirmPasswordField;
    EditText phoneField;
    TextView signInText;

    //to check email address is valid
    private boolean isValidEmail(String target) {
        return target.contains("@") && !target.contains(" ");
    }

    private void registerUser() {
        if (helper.isNetworkAvailable()) {
            // The email, password, name and phone go in as raw field text in their fixed argument
            // positions, with page 0 and every other slot empty. A name typed as " Ann " is sent
            // with its spaces.
            RequestBody request = helper.buildRequest("user_register", 0, "", "", "", "", "", "", emailField.getText().toString(), passwordField.getText().toString(), nameField.getText().toString(), phoneField.getText().toString(), "", "",  null);
            new StatusCheckTask(new StatusCallback() {
                @Override
                public void onStart() {
                    // The dialog is not cancelable, so the user can't start a second registration
                    // while this one is pending.
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String resultCode, String msg) {
                    // The dialog is dismissed before any branch, so every outcome leaves the form
                    // usable again.
                    progressDialog.dismiss();
                    // Any status other than "1" ends in the generic server-error toast, whatever
                    // resultCode and msg hold.
                    if (status.equals("1")) {
                        if (resultCode.equals("1")) {
                            Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            // CLEAR_TOP removes any activities above an existing LoginActivity,
                            // and finish() below also removes this screen from the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("from", "");
                            startActivity(intent);
                            finish();
                        } else if (resultCode.equals("-1")) {
                            // A result code of "-1" shows the server message in a dialog under the
                            // unauthorized-access title.
                            helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                        } else {
                            //email already taken
                            if (msg.contains("already")) {
                                // The match is on the server's message text; any other reply,
                                // such as a bad format, is shown as the server wrote it.
                                emailField.setError(getResources().getString(R.string.email_already_regis));
                                // Focus moves to the email field so the user can change the
                                // address right away.
                                emailField.requestFocus();
                            } else {
                                helper.showToast(msg);
                            }
                        }
                    }else {
                        Toast.makeText(RegisterActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, request).execute();
        } else {
            // This branch is reached only if connectivity is lost between the click handler's own
            // check and this one.
            helper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Checks the fields top to bottom and stops at the first failure, so at most one error is
     * shown and that field gets focus. Name, email and phone are trimmed before the empty check,
     * so "   " counts as empty. The password is not trimmed: "abc " fails the trailing-space check
     * while " abc" passes. The confirmation must match exactly, so "abc" and "abc " do not match.
     * Every failing branch assigns focusView, so it is set before requestFocus.
     */
    private Boolean validateInput() {
        View focusView;
        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError(getResources().getString(R.string.enter_name));
            focusView = nameField;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getResources().getString(R.string.enter_email));
            focusView = emailField;
        } else if (!isValidEmail(emailField.getText().toString())) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
        } else if (passwordField.getText().toString().isEmpty()) {
            passwordField.setError(getResources().getString(R.string.enter_password));
            focusView = passwordField;
        } else if (passwordField.getText().toString().endsWith(" ")) {
            passwordField.setError(getResources().getString(R.string.pass_end_space));
            focusView = passwordField;
        } else if (confirmPasswordField.getText().toString().isEmpty()) {
            confirmPasswordField.setError(getResources().getString(R.string.enter_cpassword));
            focusView = confirmPasswordField;
        } else if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
            confirmPasswordField.setError(getResources().getString(R.string.pass_nomatch));
            focusView = confirmPasswordField;
        } else if (phoneField.getText().toString().trim().isEmpty()) {
            phoneField.setError(getResources().getString(R.string.enter_phone));
            focusView = phoneField;
        } else {
            return true;
        }
        focusView.requestFocus();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        helper = new ApiClient(this);
        helper.styleWindow(helper == null ? null : getWindow());
        helper.setupWindow(getWindow());

        // The dialog and views must exist before the listeners below can fire, and initViews must
        // run before signInText and registerButton are styled.
        initProgressDialog();
        initViews();

        TextView tv = findViewById(R.id.tv);
        // Passing the current typeface keeps the font family and only adds bold.
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        signInText.setTypeface(signInText.getTypeface(), Typeface.BOLD);
        registerButton.setTypeface(registerButton.getTypeface(), Typeface.BOLD);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs first, so no request is built for an incomplete or mismatched
                // form.
                if (validateInput()) {
                    if (helper.isNetworkAvailable()) {
                        registerUser();
                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds every field used by validation and registration; the ids must exist in
     * activity_register.
     */
    private void initViews() {
        signInText = findViewById(R.id.tv_regis_signin);
        registerButton = findViewById(R.id.button_register);
        nameField = findViewById(R.id.et_regis_name);
        emailField = findViewById(R.id.et_regis_email);
        passwordField = findViewById(R.id.et_regis_password);
        confirmPasswordField = findViewById(R.id.et_regis_cpassword);
        phoneField = findViewById(R.id.et_regis_phone);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.registering));
        progressDialog.setCancelable(false);
    }
}
