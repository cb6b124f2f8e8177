package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds (the ads SDK is not part of this build): keeps
 * the configuration it is given.
 */
public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
