package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds (the ads SDK is not part of this build); there
 * is no ad service to configure.
 */
public class MobileAds {
    /**
     * The configuration is ignored here, unlike the SDK, which applies it to later requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
