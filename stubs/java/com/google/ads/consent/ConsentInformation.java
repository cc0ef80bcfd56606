// Stand-in for com.google.ads.consent.ConsentInformation (Google's consent library, not served
// here). There is no consent server: the status is kept in SharedPreferences and every answer comes
// from there. Whether the request location is in the EEA comes from the stored (debug) geography,
// by default not the EEA. h() is the name the app calls (the real isRequestLocationInEeaOrUnknown).
// Preferences file "consent_information": "consent_status" (a ConsentStatus name, UNKNOWN at first),
// "debug_geography" (a DebugGeography name, DEBUG_GEOGRAPHY_DISABLED at first).
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private static final String PREFS = "consent_information";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_GEOGRAPHY = "debug_geography";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString(KEY_STATUS, consentStatus.name()).apply();
    }

    public DebugGeography getDebugGeography() {
        return DebugGeography.valueOf(prefs.getString(KEY_GEOGRAPHY, DebugGeography.DEBUG_GEOGRAPHY_DISABLED.name()));
    }

    public boolean h() {
        return getDebugGeography() == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }
}
