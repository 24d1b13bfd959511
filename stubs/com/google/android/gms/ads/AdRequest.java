/*
 * Stand-in for Google Mobile Ads' AdRequest: an empty request built by its Builder; the stand-in
 * NativeExpressAdView loads nothing for it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
