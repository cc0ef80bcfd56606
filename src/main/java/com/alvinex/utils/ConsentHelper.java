/*
 * Drives the Google consent SDK. requestConsent asks for the consent status for
 * AppConstants.publisherId and shows a consent form when the status is unknown and h() returns
 * true; otherwise it moves on. The caller's ConsentCallback is the signal to continue. It fires
 * for a known status, for a failed update, and when the form closes or reports an error.
 * consentForm keeps the last form built so showForm can reuse it.
 */
package com.alvinex.utils;

import android.content.Context;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.alvinex.christian.R;

import app.quotes.callback.ConsentCallback;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentHelper {

    private Context context;
    private ConsentForm consentForm;
    private ConsentCallback consentCallback;

    /**
     * Both are used without null checks: the context for the SDK instance and the privacy URL
     * string, the callback inside the listeners.
     */
    public ConsentHelper(Context context, ConsentCallback consentCallback) {
        this.context = context;
        this.consentCallback = consentCallback;
    }

    public void showForm() {
        // Reuses the form from the last showConsentForm call; a new form is built only when none
        // exists yet.
        if (consentForm != null) {
            consentForm.n();
        } else {
            showConsentForm();
        }
    }

    public void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // publisherId is read at the moment of the call, so it must already hold its value.
        String[] publisherIds = {AppConstants.publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("consentStatus", consentStatus.toString());
                // User's consent status successfully updated.
                switch (consentStatus) {
                    case UNKNOWN:
                        // This is the same value isInEea returns. When it is false, execution
                        // falls through to the callback, as for a known status.
                        if (ConsentInformation.getInstance(context).h()) {
                            showConsentForm();
                            break;
                        }
                        // no form needed, continue as with a known status
                    case PERSONALIZED:
                    case NON_PERSONALIZED:
                        consentCallback.onConsentUpdated();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.e("aaa", "a");
                consentCallback.onConsentUpdated();
            }
        });
    }

    public Boolean isInEea() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        return consentInformation.h();
    }

    public void showConsentForm() {
        URL privacyUrl = null;
        try {
            // A malformed resource only prints the exception, which leaves privacyUrl null for the
            // builder.
            privacyUrl = new URL(context.getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Consent form was closed.
                Log.d("consentStatus_form", consentStatus.toString());
                consentCallback.onConsentUpdated();
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Consent form error.
                Log.d("errorDescription", errorDescription);
                consentCallback.onConsentUpdated();
            }

            @Override
            public void c() {
                // Once consentForm is assigned below, this goes through the reuse branch of
                // showForm.
                showForm();
            }

            @Override
            public void d() {
            }
        });

        builder.j();
        builder.i();
        // Stored before m() is called so that showForm and the listener see this form. Each call
        // here replaces the previous form.
        consentForm = builder.build();
        consentForm.m();
    }

}
