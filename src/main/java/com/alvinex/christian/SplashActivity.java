/*
 * Acts as the startup gate before MainActivity. onCreate initializes AppUtils, records whether the
 * launch came from a push notification, and after 500 ms either fetches app details on first open
 * or goes on to the main screen. fetchAppDetails runs AppInfoTask and, on success, either shows
 * the update dialog or calls prepareMain and goToMain. Failures go through showErrorDialog, whose
 * retry button calls fetchAppDetails again for network and server errors. goToMain finishes the
 * splash screen, so back navigation does not return to it.
 */
package com.alvinex.christian;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppConstants;
import com.alvinex.utils.AppUtils;
import com.alvinex.utils.UserPrefs;

import app.quotes.task.AppInfoTask;

import app.quotes.callback.AppInfoCallback;

/**
 * Splash screen shown before the main screen.
 */

public class SplashActivity extends AppCompatActivity {

    ApiClient windowStyler;
    ProgressBar loginProgress;
    /**
     * Stays 0 if the package lookup fails, so any positive AppConstants.newVersion then counts as
     * newer.
     */
    int versionCode;
    UserPrefs preferences;
    AppUtils startupHelper;

    /**
     * Display a dialog when app details are not fetched.
     */
    private void showErrorDialog(String title, String message) {
        // Non-cancelable, so the user must retry or exit. Retry is offered only when the title
        // equals one of the two network or server error strings. Titles such as the
        // unauthorized-access one get only the exit button.
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, R.style.AlertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (title.equals(getString(R.string.err_internet_not_conn)) ||
                title.equals(getString(R.string.err_server_title))) {
            builder.setNegativeButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // retry btn
                    fetchAppDetails();
                }
            });
        }
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish(); // exit app
            }
        });
        builder.show(); // finally show dialog
    }


    private void fetchAppDetails() {
        // Without a network no task runs, and the user gets the connection error dialog with
        // retry.
        if (windowStyler.isNetworkAvailable()) {
            // The request is built for "get_app_details"; onStart does nothing, and all handling
            // happens in onResult.
            AppInfoTask infoTask = new AppInfoTask(new AppInfoCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String s, String responseCode, String message) {
                    // s of "1" is success. A responseCode of "-1" then shows the server's message
                    // under the unauthorized-access title. Any other s is treated as a server
                    // error.
                    if (s.equals("1")) {
                        if (!responseCode.equals("-1")) {

                            try {
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                versionCode = pInfo.versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The update dialog appears only when the flag is "true" and the
                            // installed version is below AppConstants.newVersion. The return keeps
                            // the main screen from opening behind it.
                            if (AppConstants.updateStatus.equals("true")) {
                                if (versionCode < AppConstants.newVersion) {
                                    showUpdateDialog();
                                    return;
                                }
                            }
                            // Only this path and the update dialog's cancel paths call prepareMain
                            // before goToMain; the non-first-open paths in onCreate skip it.
                            startupHelper.prepareMain();
                            goToMain();
                        } else {
                            showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    } else {
                        showErrorDialog(getString(R.string.err_server_title), getString(R.string.err_server));
                    }
                }
            }, windowStyler.buildRequest("get_app_details", 0,
                    "", "", "", "", "", "", "", "", "", "", "", "", null));
            infoTask.execute();
        } else {
            showErrorDialog(getString(R.string.err_internet_not_conn), getString(R.string.err_connect_net_try));
        }

    }

    private void goToMain() {
        // The fade animation replaces the default transition, and finish() takes the splash out of
        // the back stack.
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Display a dialog whether app wants to update or continue using older version.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this, R.style.AlertDialogTheme);
        builder.setTitle(AppConstants.updateTitle);
        builder.setMessage(AppConstants.updateDescription);
        // Back or outside taps dismiss the dialog only when cancelUpdateStatus is "true", and
        // cancelling then continues to the main screen like the negative button. If neither flag
        // is "true", the dialog has no buttons and cannot be dismissed.
        builder.setCancelable(AppConstants.cancelUpdateStatus.equals("true"));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                startupHelper.prepareMain();
                goToMain();
            }
        });

        if (AppConstants.cancelUpdateStatus.equals("true")) {
            builder.setNegativeButton(AppConstants.updateCancelButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startupHelper.prepareMain();
                    goToMain();
                }
            });
        }

        // The positive button opens AppConstants.redirectUrl but leaves the splash screen open.
        if (AppConstants.confirmUpdateStatus.equals("true")) {
            builder.setPositiveButton(AppConstants.updateConfirmButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Yes btn
                    Uri uri = Uri.parse(AppConstants.redirectUrl);
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    // The browser opens on top, and the dialog's button dismisses the dialog,
                    // which leaves the splash screen showing.
                    startActivity(launchBrowser);
                }
            });
        }
        builder.show(); // finally show dialog

    }

    void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // SYSTEM_UI_FLAG_FULLSCREEN hides the status bar for the splash screen.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startupHelper = new AppUtils(this);
        // Runs before anything else in onCreate, ahead of the push flag and preferences.
        startupHelper.initialize();
        try {
                // getExtras() returns null when no extras were sent. The resulting exception lands
                // in the catch and leaves isFromPush false.
                AppConstants.isFromPush  = getIntent().getExtras().getBoolean("ispushnoti", false);
        } catch (Exception e) {
            AppConstants.isFromPush = false;
        }
        preferences = new UserPrefs(this);
        windowStyler = new ApiClient(this);
        windowStyler.setupWindow(getWindow());
        hideSystemUi();
        loginProgress = (ProgressBar) findViewById(R.id.progressbar_login);
        // After 500 ms a first open fetches app details. Otherwise, with auto-login off, a further
        // 2000 ms delay gives about 2.5 s before the main screen. With auto-login on, the main
        // screen opens right after 500 ms, whatever the network state.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (preferences.isFirstOpen()) {
                    fetchAppDetails();
                } else {
                    if (!preferences.getAutoLogin()) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                goToMain();
                            }
                        }, 2000);
                    } else {
                        if (windowStyler.isNetworkAvailable()) {
                            goToMain();
                        } else {
                            goToMain();
                        }
                    }
                }
            }
        }, 500);
    }

}
