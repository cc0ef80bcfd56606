/*
 * Hosts a navigation drawer and one frame_layout container in which content fragments are swapped,
 * each tagged with the title shown in the action bar. onCreate applies remote config settings and
 * defaults, initializes ads and offers the rating dialog. It then either fetches app details when
 * online or prepares offline data; both successful paths ask for consent, and the consent callback
 * places a banner ad. The home entry goes through showFragment, which clears the back stack and
 * replaces the frame, while the category, popular, prayer and favourite entries add a fragment on
 * top and push a back-stack entry named by its title. Back handling reads those tags to restore
 * the title, so both navigation styles must keep tagging fragments with their titles.
 */
package com.alvinex.christian;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.alvinex.utils.AppUtils;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.ConsentHelper;
import com.alvinex.utils.UserPrefs;

import java.util.Objects;

import app.quotes.callback.ConsentCallback;
import app.quotes.callback.AppInfoCallback;
import app.quotes.task.AppInfoTask;
import app.quotes.ui.CategoryFragment;
import app.quotes.ui.FavouritesFragment;
import app.quotes.ui.PopularPrayersFragment;
import app.quotes.ui.HomeFragment;
import app.quotes.ui.StartCategoryFragment;

/**
 * Registered in onCreate as the drawer's item listener, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Shared helper used for window setup, the network check, building the app-details request,
     * the banner ad and the unauthorized-access dialog.
     */
    ApiClient apiClient;

    /**
     * Non-cancelable loading dialog, shown when the app-details task starts and dismissed when its
     * result arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Receives prepareOnline after a successful app-details result, or prepareOffline when no
     * network is available at startup.
     */
    AppUtils database;
    /**
     * Assigned in onCreate; back handling, showFragment and the drawer branches all read it, so
     * none of them may run before onCreate.
     */
    FragmentManager fragmentManager;
    UserPrefs preferences;
    /**
     * Its callback shows the banner in adContainer, so no banner appears until requestConsent has
     * been called and has reported an update.
     */
    ConsentHelper consentHelper;
    private LinearLayout adContainer;

    /**
     * Last star value picked in either rating dialog; the feedback email reads it for its subject,
     * so it holds the most recent selection, or 0 before any selection.
     */
    float rating;

    NavigationView navigationView;
    DrawerLayout drawerLayout;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void resetState() {

    }

    /**
     * Order matters: an open drawer takes the press first, then a pushed fragment is popped, and
     * only at the root does the exit prompt appear.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragmentManager.getBackStackEntryCount() != 0) {
            // Indexes the fragment list by back-stack count to find the fragment that will be
            // visible after the pop. Example: with fragments [Home, Categories] and one entry,
            // index 0 gives Home, so the title becomes home and the home item is re-checked before
            // Categories is popped.
            Fragment frag = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1);
            // The tag is the title given when the fragment was added; every fragment this activity
            // adds receives one, and the equals call below depends on that.
            String title = frag.getTag();
            if (title.equals(getString(R.string.home))) {
                title = getString(R.string.home);
                navigationView.setCheckedItem(R.id.nav_home);
            }
            getSupportActionBar().setTitle(title);
            // Lets the framework pop the top back-stack entry after the title has already been
            // switched.
            super.onBackPressed();

        } else {
            // Reached with the drawer closed and an empty back stack, for example on the home
            // screen set up through showFragment.
            showExitDialog();
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));

        // Only the positive button ends the activity; the negative one just lets the dialog close.
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Remember, create doesn't show the dialog
        builder.show();
    }

    @Override
    protected void onResume() {
        resetState();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must become the action bar here, before the title calls below; otherwise
        // getSupportActionBar returns null and requireNonNull throws.
        setSupportActionBar(toolbar);

        //get firebase remote config and cache them
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .d(60)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Values from the remote_config_defaults XML apply until fetched values are activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // activate if fetch complete
        mFirebaseRemoteConfig.c()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // Only a successful task's Boolean is read and logged; a failure is
                        // ignored and startup continues.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d("Tovin", "Config params updated: " + updated);
                        }
                    }
                });

        //setup ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // rating
        RatingDialog.Builder ratingDialog = new RatingDialog.Builder(this);
        ratingDialog.icon(ContextCompat.getDrawable(this, R.drawable.rating_jesus));
        // The startup dialog uses a session count of 5 while the drawer's rate entry uses 1, so
        // the library spaces out this startup prompt but shows the drawer one on request.
        ratingDialog.session(5);
        // With a threshold of 5, only a five-star rating goes to the store page; lower ratings
        // lead to the feedback form handled below.
        ratingDialog.threshold(5);
        ratingDialog.title("How do you like this app? Your feedback means a lot to us.");
        ratingDialog.titleTextColor(R.color.black);
        ratingDialog.positiveButtonText("Later");
        ratingDialog.negativeButtonText("Never");
        ratingDialog.positiveButtonTextColor(R.color.black);
        ratingDialog.negativeButtonTextColor(R.color.rating_grey);
        ratingDialog.formTitle("Submit Feedback");
        ratingDialog.formHint("Tell us where we can improve");
        ratingDialog.formSubmitText("Submit");
        ratingDialog.formCancelText("Cancel");
        ratingDialog.ratingBarColor(R.color.ratingColorStar);
        ratingDialog.playstoreUrl("https://play.google.com/store/apps/details?id=com.alvinex.christian");

        ratingDialog.onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
            @Override
            public void onRatingSelected(float rateValue, boolean isDissmised) {
                // Kept so the form handler can put it in the email subject. Example: picking 3
                // stars gives the subject "Bible Verse App - 3.0 stars", since a float is
                // concatenated.
                rating = rateValue;
            }
        });

        ratingDialog.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
            public void onFormSubmitted(String text) {
                String emailTo = getString(R.string.email_address);
                // The mailto selector limits matching apps to email clients, while the ACTION_SEND
                // intent carries the recipient, subject and body extras.
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                selectorIntent.setData(Uri.parse("mailto:"));

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bible Verse App - " + rating + " stars");
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);

                emailIntent.setSelector(selectorIntent);

                // When no email app resolves, submission ends silently with no message to the
                // user.
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
            }
        });

        ratingDialog.build().show();

        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.home);

        database = new AppUtils(this);
        apiClient = new ApiClient(this);
        apiClient.setupWindow(getWindow());
        apiClient.styleWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the app-details request is pending;
        // only onResult closes it.
        progressDialog.setCancelable(false);

        fragmentManager = getSupportFragmentManager();

        adContainer = findViewById(R.id.ll_adView);
        // The consent callback may fire whenever consent changes, and each call asks apiClient to
        // show a banner in the same container.
        consentHelper = new ConsentHelper(this,
                new ConsentCallback() {

                    @Override
                    public void onConsentUpdated() {
                            apiClient.showBannerAd(adContainer);
                    }
                });

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The default drawer icon is disabled, so this click listener and the ic_nav up indicator
        // below take over opening the drawer.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        toggle.setHomeAsUpIndicator(R.mipmap.ic_nav);
        drawerLayout.setDrawerListener(toggle);
        // Syncs the toggle with the drawer's current open or closed state.
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        navigationView.getMenu();

        resetState();

        // Online, consent and data preparation wait for the app-details result; offline, they
        // happen at once and a toast reports the missing connection. Any exception is printed and
        // swallowed so the remaining setup, including the home fragment, still runs.
        try {
            if (apiClient.isNetworkAvailable()) {
                fetchAppDetails();
            } else {
                database.prepareOffline();
                consentHelper.requestConsent();
                Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn)
                        , Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        preferences = new UserPrefs(this);
        preferences.init();

        // The home fragment becomes the root of the container, and the drawer marks its item to
        // match.
        showFragment(new HomeFragment(), getString(R.string.home));
        navigationView.setCheckedItem(R.id.nav_home);

        // Asked last, after the UI is in place.
        requestStoragePermission();
    }

    /**
     * Runs the app-details request asynchronously; results come back only through the callback
     * below.
     */
    private void fetchAppDetails() {
        AppInfoCallback loadListener =
                new AppInfoCallback() {

                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onResult(String output1, String output2, String output3) {

                        progressDialog.dismiss();
                        // An output2 of "-1" marks a rejected request: the error dialog shows
                        // output3 as its message, and in that case consent is never requested, so
                        // no banner is shown and online data is not prepared. output1 is not read.
                        if (!output2.equals("-1")) {
                            consentHelper.requestConsent();
                            database.prepareOnline();
                        } else {

                            apiClient.showErrorDialog(getString(R.string.error_unauth_access), output3);
                        }



                    }
                };

        // Sends the "get_app_details" action with every other request field left blank or null.
        AppInfoTask task = new AppInfoTask(loadListener, apiClient.buildRequest("get_app_details", 0, "",
                "", "", "", "", "", "",
                "", "", "", "", "", null));
        task.execute();
    }

    /**
     * Makes the given fragment the root: it clears the back stack, then replaces whatever the
     * container holds without adding a back-stack entry, so back from it leads to the exit prompt.
     */
    public void showFragment(Fragment fragment, String title) {

        // popBackStack only queues a pop, so the count stays the same during the loop and one pop
        // is queued per entry; with 3 entries, 3 pops are queued.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // The title doubles as the fragment tag that onBackPressed reads.
        ft.replace(R.id.frame_layout, fragment, title);
        ft.commit();
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
    }

    /**
     * Returns true when the write permission is already granted or the device is below API 23,
     * where permissions are granted at install. Otherwise it asks the user with request code 102
     * and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public Boolean requestStoragePermission() {

        int result = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // Matches the code used in requestStoragePermission; only the first result is read since a
        // single permission is requested.
        if (requestCode == 102) {
            if (grantResults.length > 0) {
                int per = (grantResults[0]);
            }
        }
    }

    /**
     * The home entry clears the stack via showFragment; the four list entries layer a fragment on
     * top with a back-stack entry; the rest start other activities or external intents; the drawer
     * is closed in every case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_home) {

            showFragment(new HomeFragment(), getString(R.string.home));

        } else if (id == R.id.nav_category) {

            Fragment fragmentForSetTitle = new CategoryFragment();
            String title = getString(R.string.categories);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            int fragSize = fragmentManager.getFragments().size();
            int bkSize = fragmentManager.getBackStackEntryCount();
            // The bounds keep the index inside the fragment list; with no back-stack entries
            // nothing is hidden. Example: with fragments [Home, Categories] and one entry, index 0
            // (Home) is hidden before the new fragment is added.
            if (bkSize > 0 && bkSize <= fragSize) {
                ft.hide(fragmentManager.getFragments().get(bkSize - 1));
            }
            ft.add(R.id.frame_layout, fragmentForSetTitle, title);
            // The back-stack entry name and the fragment tag are both the title, so onBackPressed
            // can restore it.
            ft.addToBackStack(title);
            ft.commit();

            Objects.requireNonNull(getSupportActionBar()).setTitle(title);

        } else if (id == R.id.nav_latest) {

            Fragment fragmentForSetTitle = new StartCategoryFragment();
            String title = getString(R.string.popular_quotes);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            int fragSize = fragmentManager.getFragments().size();
            int bkSize = fragmentManager.getBackStackEntryCount();
            if (bkSize > 0 && bkSize <= fragSize) {
                ft.hide(fragmentManager.getFragments().get(bkSize - 1));
            }
            ft.add(R.id.frame_layout, fragmentForSetTitle, title);
            ft.addToBackStack(title);
            ft.commit();

            Objects.requireNonNull(getSupportActionBar()).setTitle(title);

        } else if (id == R.id.nav_prayers) {

            Fragment fragmentForSetTitle = new PopularPrayersFragment();
            String title = getString(R.string.popular_prayers);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            int fragSize = fragmentManager.getFragments().size();
            int bkSize = fragmentManager.getBackStackEntryCount();
            if (bkSize > 0 && bkSize <= fragSize) {
                ft.hide(fragmentManager.getFragments().get(bkSize - 1));
            }
            ft.add(R.id.frame_layout, fragmentForSetTitle, title);
            ft.addToBackStack(title);
            ft.commit();

            Objects.requireNonNull(getSupportActionBar()).setTitle(title);

        } else if (id == R.id.tv_rateapp) {

            String package_name = getPackageName();
            try {
                RatingDialog.Builder ratingDialog = new RatingDialog.Builder(this);
                ratingDialog.icon(ContextCompat.getDrawable(this, R.drawable.rating_jesus));
                // A session count of 1 makes the library show this dialog each time the drawer
                // entry is chosen.
                ratingDialog.session(1);
                ratingDialog.threshold(5);
                ratingDialog.title("How do you like this app? Your feedback means a lot to us.");
                ratingDialog.titleTextColor(R.color.black);
                ratingDialog.positiveButtonText("Later");
                ratingDialog.negativeButtonText("Never");
                ratingDialog.positiveButtonTextColor(R.color.black);
                ratingDialog.negativeButtonTextColor(R.color.rating_grey);
                ratingDialog.formTitle("Submit Feedback");
                ratingDialog.formHint("Tell us where we can improve");
                ratingDialog.formSubmitText("Submit");
                ratingDialog.formCancelText("Cancel");
                ratingDialog.ratingBarColor(R.color.ratingColorStar);
                ratingDialog.playstoreUrl("https://play.google.com/store/apps/details?id=com.alvinex.christian");

                ratingDialog.onRatingChanged(new RatingDialog.Builder.RatingDialogListener() {
                    @Override
                    public void onRatingSelected(float rateValue, boolean isDissmised) {
                        rating = rateValue;
                    }
                });

                ratingDialog.onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String text) {
                        String emailTo = getString(R.string.email_address);
                        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                        selectorIntent.setData(Uri.parse("mailto:"));

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bible Verse App - " + rating + " stars");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, text);

                        emailIntent.setSelector(selectorIntent);

                        if (emailIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(emailIntent);
                        }
                    }
                });

                ratingDialog.build().show();
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));

            }

        } else if (id == R.id.nav_fav) {

            Fragment fragmentForSetTitle = new FavouritesFragment();
            String title = getString(R.string.favourites);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            int fragSize = fragmentManager.getFragments().size();
            int bkSize = fragmentManager.getBackStackEntryCount();
            if (bkSize > 0 && bkSize <= fragSize) {
                ft.hide(fragmentManager.getFragments().get(bkSize - 1));
            }
            ft.add(R.id.frame_layout, fragmentForSetTitle, title);
            ft.addToBackStack(title);
            ft.commit();

            Objects.requireNonNull(getSupportActionBar()).setTitle(title);

        }else if(id == R.id.tv_shareapp){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this Bible Verses app: https://play.google.com/store/apps/details?id=com.alvinex.christian");
            sendIntent.setType("text/plain");

            // The chooser lets the user pick any app that accepts plain text.
            Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
            startActivity(shareIntent);

        }else if (id == R.id.action_bible_verses_app) {
            // Opens whatever link the bible_verse_spanish string resource holds.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.bible_verse_spanish)));
            startActivity(intent);
        } else if (id == R.id.nav_upload) {
            startActivity(new Intent(this, UploadQuotes.class));
        } else if (id == R.id.nav_settings) {
            Intent in = new Intent(this, SettingActivity.class);
            startActivity(in);

        } else if (id == R.id.write_to_us) {
            String emailTo = getString(R.string.email_address);

            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bible Verse App - Support");

            emailIntent.setSelector(selectorIntent);

            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {

                Toast.makeText(this, "No email client found on the device.", Toast.LENGTH_LONG).show();
            }

        }

        // Closing the drawer here covers every branch, including those that start another
        // activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true marks the tapped item as the selected one.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's home button is treated as a back press.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
