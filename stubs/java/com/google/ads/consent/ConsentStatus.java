// Stand-in for com.google.ads.consent.ConsentStatus (Google's consent library, not served here).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
