/*
 * Stand-in for Google Mobile Ads, which is not served here and, being an ad service, is not
 * rebuilt: only the members the app calls. An ad is filled when the device has a network
 * connection.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
