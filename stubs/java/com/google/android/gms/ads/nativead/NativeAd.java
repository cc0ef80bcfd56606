// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads, not served here).
// A local placeholder native ad: it only has a headline.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    private final String headline;

    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
