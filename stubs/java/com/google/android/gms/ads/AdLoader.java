// Stand-in for com.google.android.gms.ads.AdLoader (+ Builder) (Google Mobile Ads, not served here).
// loadAds "loads" the asked number of local placeholder native ads without any network: each is
// handed to the listener on the main thread; isLoading() turns false before the last one is handed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {

    private final NativeAd.OnNativeAdLoadedListener listener;
    private int pending;

    private AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public void loadAds(AdRequest adRequest, int count) {
        pending += count;
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 1; i <= count; i++) {
            final NativeAd ad = new NativeAd("Placeholder ad " + i);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pending--;
                    if (listener != null) {
                        listener.onNativeAdLoaded(ad);
                    }
                }
            });
        }
    }

    public static class Builder {

        private NativeAd.OnNativeAdLoadedListener listener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
