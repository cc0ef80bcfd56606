/*
 * Builds the settings screen: switches for download link, notifications, music and ad consent, a
 * cache size row that clears the caches, a privacy dialog, a more-apps link and an about screen.
 * Download-link and notification states live in the "MyPref" SharedPreferences file and are
 * committed on every toggle. Music goes through UserPrefs and the shared MusicService, and consent
 * through ConsentInformation. ConsentHelper calls back into updateConsentSwitch when consent
 * changes. onCreate sets each switch's initial state before attaching its listener, so restoring
 * the saved state does not write anything back.
 */
package com.alvinex.christian;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppConstants;
import com.alvinex.utils.ConsentHelper;
import com.alvinex.utils.UserPrefs;

import app.quotes.callback.ConsentCallback;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends AppCompatActivity {

    ConsentHelper consentHelper;
    UserPrefs musicHelper;
    ApiClient windowStyler;
    LinearLayout consentLayout, adLayout, cacheLayout;
    SwitchCompat consentSwitch, downloadLinkSwitch, notificationSwitch, musicSwitch;
    TextView privacyText, moreAppsText, cacheSizeText, aboutText, rateAppText;
    View moreAppsDivider;
    SharedPreferences prefs;
    /**
     * A single editor is created in onCreate and reused by both preference listeners.
     */
    SharedPreferences.Editor prefsEditor;
    Boolean downloadLinkEnabled = true, notificationEnabled = true, musicEnabled = true;
    ProgressDialog cacheProgressDialog;
    Toolbar toolbar;

    /**
     * Only the consent switch is tinted. The negated state_checked row matches unchecked and the
     * second row matches checked. ColorStateList uses the first row that matches, so index 0 of
     * each color array is the off color and index 1 the on color.
     */
    private void applySwitchTint() {
        int colorChecked = ContextCompat.getColor(this, R.color.gradient_color_1);
        int colorDisabled = ContextCompat.getColor(this, R.color.switch_thumb_disable);
        int colorTrackOff = ContextCompat.getColor(this, R.color.switch_track_disable);
        int colorTrackOn = ContextCompat.getColor(this, R.color.switch_track);
        int[][] states = {
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
        };
        int[] thumbColors = new int[]{colorDisabled, colorChecked};
        int[] trackColors = new int[]{colorTrackOff, colorTrackOn};
        DrawableCompat.setTintList(
                DrawableCompat.wrap(consentSwitch.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(consentSwitch.getTrackDrawable()),
                new ColorStateList(states, trackColors));
    }

    /**
     * Sums the internal and external cache directories recursively. getExternalCacheDir can return
     * null, which calculateDirSize counts as 0.
     */
    private void updateCacheSize() {
        long internalSize = calculateDirSize(getCacheDir());
        long externalSize = 0;
        externalSize = externalSize + calculateDirSize(getExternalCacheDir());
        cacheSizeText.setText(formatSize(internalSize + externalSize));
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536, log10(1536)/log10(1024) ≈ 1.06, so
     * digitGroups is 1 and 1536/1024 formats as "1.5 kB". For 5,000,000 the ratio is ≈ 2.23,
     * giving 4.77 and the text "4.8 MB".
     */
    public static String formatSize(long size) {
        // Returns early because log10 of zero or a negative number has no usable value.
        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "kB", "MB", "GB", "TB"};
        // The units array covers digitGroups 0 to 4, from Bytes to TB.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private void updateConsentSwitch() {
        // Any status other than PERSONALIZED, including unknown, shows the switch as off.
        if (ConsentInformation.getInstance(this).getConsentStatus() == ConsentStatus.PERSONALIZED) {
            consentSwitch.setChecked(true);
        } else {
            consentSwitch.setChecked(false);
        }
    }

    /**
     * Recurses into subdirectories and adds file lengths. Entries that are neither a file nor a
     * directory add nothing.
     */
    public long calculateDirSize(File dir) {
        long size = 0;
        // the directory may be missing, e.g. when external storage is unavailable
        File[] files = dir != null ? dir.listFiles() : null;
        // listFiles also returns null when the path is not a directory or cannot be read, and that
        // case counts as 0 bytes.
        if (files == null) {
            return size;
        }
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                size += calculateDirSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }


    /**
     * Shows the privacy policy from AppConstants.quoteCategory inside a WebView dialog. The HTML
     * wrapper forces black, left-aligned text. When quoteCategory is null the dialog opens with an
     * empty WebView.
     */
    public void showPrivacyDialog() {
        Dialog aboutDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            aboutDialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            aboutDialog = new Dialog(this);
        }
        aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aboutDialog.setContentView(R.layout.layout_privacy);
        WebView webView = aboutDialog.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        if (AppConstants.quoteCategory != null) {
            String summary = "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>" + AppConstants.quoteCategory.getPrivacyPolicy() + "</body></html>";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                webView.loadData(summary, "text/html;charset=UTF-8", "utf-8");
            } else {
                // From Lollipop on, the HTML is loaded with a fixed base URL through
                // loadDataWithBaseURL instead of loadData.
                webView.loadDataWithBaseURL("blarg://ignored", summary, "text/html;charset=UTF-8", "utf-8", "");
            }
        }

        aboutDialog.show();
        // Called after show() so the dialog window takes the full screen width and wraps its
        // content height.
        aboutDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Other code reading "send_download_link" and "noti" must use the same file name.
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        musicHelper = new UserPrefs(this);
        windowStyler = new ApiClient(this);
        windowStyler.setupWindow(getWindow());
        windowStyler.styleWindow(getWindow());
        musicHelper.isNotificationOn();
        toolbar =
                (Toolbar) findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(toolbar);
        // get a reference to the action bar
        ActionBar actionBar = getSupportActionBar();
        // The home arrow is handled in onOptionsItemSelected, which maps it to onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        cacheProgressDialog = new ProgressDialog(this);
        cacheProgressDialog.setMessage(getString(R.string.clearing_cache));

        consentHelper = new ConsentHelper(this, new ConsentCallback() {
            @Override
            public void onConsentUpdated() {
                updateConsentSwitch();
            }
        });
        consentLayout = findViewById(R.id.ll_consent);
        consentSwitch = findViewById(R.id.switch_consent);
        rateAppText = findViewById(R.id.tv_rateapp);
        moreAppsText = findViewById(R.id.tv_moreapp);
        privacyText = findViewById(R.id.tv_privacy);
        cacheSizeText = findViewById(R.id.tv_cachesize);
        aboutText = findViewById(R.id.tv_about);

        adLayout = findViewById(R.id.ll_adView);
        cacheLayout = findViewById(R.id.ll_cache);
        moreAppsDivider = findViewById(R.id.view_moreapp);
        downloadLinkSwitch = findViewById(R.id.switch_setting);
        notificationSwitch = findViewById(R.id.switch_notif);
        musicSwitch = findViewById(R.id.switch_music);

        // Banner ads go into adLayout through the same ApiClient that styles the window.
        windowStyler.showBannerAd(adLayout);
        // hide more app, if url in play_more_apps not found
        if (getString(R.string.play_more_apps).equals("")) {
            moreAppsDivider.setVisibility(View.GONE);
            moreAppsText.setVisibility(View.GONE);
        }
        // The size is computed once on the UI thread when the screen opens; afterwards it changes
        // only through the clear-cache action.
        updateCacheSize();

        // The consent row is shown only when ConsentHelper reports the user is in the EEA;
        // otherwise it is hidden and the switch is never set from the consent status.
        if (consentHelper.isInEea()) {
            updateConsentSwitch();
        } else {
            consentLayout.setVisibility(View.GONE);
        }

        // An unset "send_download_link" reads as false, while "noti" below defaults to true, so
        // notifications start on and download links start off.
        if (prefs.getBoolean("send_download_link", false)) {
            downloadLinkEnabled = true;
        } else {
            downloadLinkEnabled = false;
        }

        if (downloadLinkEnabled) {
            downloadLinkSwitch.setChecked(true);
        } else {
            downloadLinkSwitch.setChecked(false);
        }

        downloadLinkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefsEditor.putBoolean("send_download_link", isChecked);
                // commit() writes synchronously on the UI thread, and its success flag is ignored.
                prefsEditor.commit();
            }
        });

        //push
        if (prefs.getBoolean("noti", true)) {
            notificationEnabled = true;
        } else {
            notificationEnabled = false;
        }

        if (notificationEnabled) {
            notificationSwitch.setChecked(true);
        } else {
            notificationSwitch.setChecked(false);
        }

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefsEditor.putBoolean("noti", isChecked);
                prefsEditor.commit();
            }
        });

        //music
        if (musicHelper.isMusicOn()) {
            musicEnabled = true;
        } else {
            musicEnabled = false;
        }

        if (musicEnabled) {
            musicSwitch.setChecked(true);
        } else {
            musicSwitch.setChecked(false);
        }

        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The new state is saved through UserPrefs first, then the running MusicService
                // held by MyApplication is resumed or paused to match.
                musicHelper.setMusicOn(isChecked);
                MusicService musicService = MyApplication.musicService;
                if (isChecked) {
                    musicService.resumeMusic();
                } else {
                    musicService.pauseMusic();
                }
            }
        });

        // ad consent
        consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unchecked always maps to NON_PERSONALIZED, so toggling never returns the status
                // to unknown.
                ConsentStatus consentStatus = ConsentStatus.NON_PERSONALIZED;
                if (isChecked) {
                    consentStatus = ConsentStatus.PERSONALIZED;
                }
                ConsentInformation.getInstance(SettingActivity.this).setConsentStatus(consentStatus);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyDialog();
            }
        });

        moreAppsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is the play_more_apps string resource; the row is hidden above when
                // that string is empty.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
            }
        });

        consentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form's result comes back through the ConsentCallback registered in onCreate,
                // which refreshes the switch.
                consentHelper.showForm();
            }
        });

        cacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        // delete cache
                        FileUtils.deleteQuietly(getCacheDir());
                        FileUtils.deleteQuietly(getExternalCacheDir());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        cacheProgressDialog.dismiss();
                        Toast.makeText(SettingActivity.this, getString(R.string.cache_cleared), Toast.LENGTH_SHORT).show();
                        // The label is set to a fixed "0 MB" rather than recounted, so it differs
                        // in format from formatSize's "0 Bytes".
                        cacheSizeText.setText("0 MB");
                        super.onPostExecute(s);
                    }

                    @Override
                    protected void onPreExecute() {
                        cacheProgressDialog.show();
                        super.onPreExecute();
                    }
                }.execute();
            }
        });

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(SettingActivity.this, AcitivityAbout.class));
            }
        });

        // Runs last, after consentSwitch has been found, because it reads that switch's drawables.
        applySwitchTint();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
