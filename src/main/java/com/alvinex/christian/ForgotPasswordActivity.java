/*
 * Lets a user ask the server for a password reset by email. The send button checks for a network
 * first, then for a non-blank email, and only then calls requestPasswordReset. That method runs
 * StatusResultTask with a "forgot_pass" request. The callback shows a progress dialog while the
 * request runs and reports the outcome in a toast.
 */
package com.alvinex.christian;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.quotes.callback.StatusCallback;
import app.quotes.task.StatusResultTask;

import com.alvinex.utils.ApiClient;

public class ForgotPasswordActivity extends AppCompatActivity {

    EditText emailField;
    Button sendButton;
    ProgressDialog progressDialog;
    Toolbar toolbar;
    ApiClient helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpass);

        toolbar = (Toolbar) findViewById(R.id.toolbar_forgostpass);
        helper = new ApiClient(this);
        helper.styleWindow(getWindow());
        helper.setupWindow(getWindow());
        toolbar.setTitle(getString(R.string.forgot_pass));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        // Unlike the login and about screens, this dialog stays cancelable, so the user can
        // dismiss it with back while the request runs.
        progressDialog.setMessage(getString(R.string.loading));

        TextView headText = (TextView) findViewById(R.id.tv);
        TextView desc = (TextView) findViewById(R.id.tv1);
        sendButton = (Button) findViewById(R.id.button_forgot_send);
        emailField = (EditText) findViewById(R.id.et_forgot_email);

        // The current typeface is passed back in, so only the bold style changes and the font
        // family is kept.
        headText.setTypeface(headText.getTypeface(), Typeface.BOLD);
        desc.setTypeface(desc.getTypeface(), Typeface.BOLD);
        sendButton.setTypeface(sendButton.getTypeface(), Typeface.BOLD);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first, so an offline user sees the connection toast even
                // when the field is empty.
                if (helper.isNetworkAvailable()) {
                    if (!emailField.getText().toString().trim().isEmpty()) {
                        requestPasswordReset(emailField.getText().toString());
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The email goes into the ninth argument of buildRequest, the same slot the login request uses
     * for the email.
     */
    private void requestPasswordReset(String email) {
        new StatusResultTask(new StatusCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String resID, String message) {
                progressDialog.dismiss();
                // On result "1", the server's own message is shown whatever it says; any other
                // result gets the generic server-error text.
                if(result.equals("1"))
                {
                    helper.showToast(message);
                }
                else
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
            }
        }, helper.buildRequest("forgot_pass", 0, "", "", "", "", "", "", email, "", "", "", "", "", null)).execute();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The up arrow behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
