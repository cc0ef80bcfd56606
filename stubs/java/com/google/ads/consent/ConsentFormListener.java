// Stand-in for com.google.ads.consent.ConsentFormListener (Google's consent library, not served
// here). c() and d() are the names the app overrides (the real onConsentFormLoaded and
// onConsentFormOpened).
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void c() {
    }

    public void d() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
