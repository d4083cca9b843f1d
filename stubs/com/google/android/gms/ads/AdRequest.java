// Stand-in for Google Mobile Ads' AdRequest.
package com.google.android.gms.ads;

/**
 * No ad ever fills, so nothing is kept.
 */
public class AdRequest {

    AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
