// Stand-in for com.google.ads.consent.ConsentForm (+ Builder) (Google's consent library, not served
// here). The form is a plain dialog offering the ad options the builder enabled. m() (the real
// load()) reports "loaded" to the listener; n() (the real show()) opens the dialog and reports
// "opened"; the user's choice is stored as the consent status and the form closes with it.
// Builder.j() and Builder.i() are the real withPersonalizedAdsOption and withNonPersonalizedAdsOption.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedOption;
    private final boolean nonPersonalizedOption;
    private boolean loaded;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        personalizedOption = builder.personalizedOption;
        nonPersonalizedOption = builder.nonPersonalizedOption;
    }

    /**
     * Nothing is downloaded: this only posts the loaded flag and the loaded callback to the main
     * thread, while the library fetches its consent form page into a WebView.
     */
    public void m() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.c();
                }
            }
        });
    }

    public void n() {
        if (!loaded) {
            if (listener != null) {
                listener.onConsentFormError("Consent form is not ready to be displayed.");
            }
            return;
        }
        // A plain AlertDialog with fixed English text and the privacy URL shown only as text,
        // unlike the library's web form.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("We keep this app free with ads. May we use your data to show ads that "
                        + "suit you?" + (privacyUrl != null ? "\n\nPrivacy policy: " + privacyUrl : ""))
                .setCancelable(false);
        if (personalizedOption) {
            dialog.setPositiveButton("Yes, relevant ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    close(ConsentStatus.PERSONALIZED);
                }
            });
        }
        if (nonPersonalizedOption) {
            dialog.setNegativeButton("No, less relevant ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    close(ConsentStatus.NON_PERSONALIZED);
                }
            });
        }
        dialog.show();
        if (listener != null) {
            listener.d();
        }
    }

    private void close(ConsentStatus status) {
        ConsentInformation.getInstance(context).setConsentStatus(status);
        if (listener != null) {
            // userPrefersAdFree is always false here, since this form has no ad-free option.
            listener.onConsentFormClosed(status, false);
        }
    }

    public static class Builder {

        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalizedOption;
        private boolean nonPersonalizedOption;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder j() {
            personalizedOption = true;
            return this;
        }

        public Builder i() {
            nonPersonalizedOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
