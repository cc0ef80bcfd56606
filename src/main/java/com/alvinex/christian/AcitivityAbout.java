/*
 * Shows the app's about screen from the details held in the shared AppConstants.quoteCategory
 * object. When a network is available, onCreate runs AppInfoTask with a "get_app_details" request.
 * On success it fills the views and then stores the details through AppInfoCache. Offline, it
 * fills the views only when the cache reports saved info; otherwise the layout stays as inflated.
 * populateViews never reads the callback's arguments, so AppConstants.quoteCategory must already
 * hold the details whenever it is called.
 */
package com.alvinex.christian;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.quotes.callback.AppInfoCallback;
import app.quotes.task.AppInfoTask;

import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppConstants;
import com.alvinex.utils.AppInfoCache;
import com.squareup.picasso.Picasso;

public class AcitivityAbout extends AppCompatActivity {

    /**
     * Copied from AppConstants.quoteCategory on each populateViews call and then shown in the
     * matching views.
     */
    String appName, logoUrl, aboutHtml, email, version, company, contact;

    Toolbar toolbar;
    TextView appNameView, emailView, companyView, contactView, versionView;
    ImageView logoView;
    CardView emailCard,websiteCard,companyCard,contactCard;
    /**
     * Blocks the screen during the request: it is shown in onStart and dismissed at the start of
     * every onResult, and it cannot be cancelled by the user.
     */
    ProgressDialog progressDialog;
    AppInfoCache localStorage;
    ApiClient helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        localStorage = new AppInfoCache(this);
        helper = new ApiClient(this);
        // Window setup runs before the toolbar is installed, so it applies to the whole screen.
        helper.setupWindow(getWindow());
        helper.styleWindow(getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here; the
        // up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        appNameView = (TextView) findViewById(R.id.textView_about_appname);
        emailView = (TextView) findViewById(R.id.textView_about_email);
        companyView = (TextView) findViewById(R.id.textView_about_company);
        contactView = (TextView) findViewById(R.id.textView_about_contact);
        versionView = (TextView) findViewById(R.id.textView_about_appversion);
        logoView = (ImageView) findViewById(R.id.iv_about_logo);
        emailCard = (CardView) findViewById(R.id.ll_email);
        websiteCard = (CardView) findViewById(R.id.ll_website);
        contactCard = (CardView) findViewById(R.id.ll_contact);
        companyCard = (CardView) findViewById(R.id.ll_company);

        // The network takes priority: when online, views are filled only after a successful fetch,
        // even if a cache exists.
        if (helper.isNetworkAvailable())
            loadAppDetails();
        else if (localStorage.hasCachedInfo())
            populateViews();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // Handles the toolbar up arrow like the back key; other items go to the default handling.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadAppDetails() {

        // The callback drives the UI: onStart shows the blocking dialog and onResult dismisses it
        // before looking at the outcome.
        new AppInfoTask(new AppInfoCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String resID, String msg) {
                progressDialog.dismiss();
                // A result other than "1" only dismisses the dialog and leaves the views unfilled,
                // with no message.
                if (result.equals("1")) {
                    // A resID of "-1" means the server refused access; its message is shown in an
                    // error dialog instead of filling the views.
                    if (!resID.equals("-1")) {
                        populateViews();
                        // Caching runs after the views are filled, so a later offline visit can
                        // show the same details.
                        localStorage.cacheInfo();
                    } else {
                        helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                    }
                }
            }
        }, helper.buildRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "",
                null)).execute();
    }

    /**
     * Reads every field from AppConstants.quoteCategory and shows it; the email, company, contact,
     * version and logo values must be non-null because trim() is called on each of them.
     */
    public void populateViews() {
        appName = AppConstants.quoteCategory.getAppName();
        logoUrl = AppConstants.quoteCategory.getLogoUrl();
        aboutHtml = AppConstants.quoteCategory.getAboutHtml();
        version = AppConstants.quoteCategory.getVersion();
        company = AppConstants.quoteCategory.getCompany();
        contact = AppConstants.quoteCategory.getContact();
        email = AppConstants.quoteCategory.getEmail();
        String website = AppConstants.quoteCategory.getWebsite();
        String policy = AppConstants.quoteCategory.getPrivacyPolicy();
        String license = AppConstants.quoteCategory.getLicense();

        appNameView.setText(appName);
        // Each optional card becomes visible only for a non-blank value, so a value of "  " keeps
        // its card in the layout's default state.
        if(!email.trim().isEmpty()) {
            emailCard.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }
        if(!company.trim().isEmpty()) {
            companyCard.setVisibility(View.VISIBLE);
            companyView.setText(company);
        }
        if(!contact.trim().isEmpty())
        {
            contactCard.setVisibility(View.VISIBLE);
            contactView.setText(contact);
        }
        if(!version.trim().isEmpty())
            versionView.setText(version);

        // A blank logo name hides the image; otherwise the full address is built by prefixing
        // AppConstants.imagesUrl, for example "images/" + "logo.png" gives "images/logo.png",
        // which Picasso loads asynchronously.
        if(logoUrl.trim().isEmpty()) {
            logoView.setVisibility(View.GONE);
        }
        else {
            Picasso.get().load(AppConstants.imagesUrl + logoUrl).into(logoView);
        }

        String text = "<html><head>"
                + "<style> body{color: #000 !important;"
                + "text-align:left}"
                + "</style></head>"
                + "<body>"
                + aboutHtml
                + "</body></html>";

    }


}
