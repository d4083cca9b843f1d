// Stand-in for Google Mobile Ads' AdRequest under its obfuscated name.
package com.google.android.gms.ads;

/**
 * No ad ever fills, so nothing is kept.
 */
public class c_2 {

    c_2() {
    }

    /**
     * AdRequest.Builder
     */
    public static final class a {

        /**
         * addTestDevice
         */
        public a b(String deviceId) {
            return this;
        }

        /**
         * build
         */
        public c_2 a() {
            return new c_2();
        }
    }
}
