// Stand-in for com.google.android.gms.ads.AdRequest (+ Builder) (Google Mobile Ads, not served
// here). A request carries nothing: ads are local placeholders.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
