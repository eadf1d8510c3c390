/*
 * Stand-in for the ad SDK's PublisherAdRequest; the ad SDK is not served here. It carries nothing.
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
