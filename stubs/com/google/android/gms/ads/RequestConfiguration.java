package com.google.android.gms.ads;

import java.util.List;

/**
 * Stand-in for the Google Mobile Ads SDK's RequestConfiguration (the ads SDK is not part of this
 * build); it carries nothing.
 */
public class RequestConfiguration {
    public static class Builder {
        /**
         * The ids are dropped here, unlike the SDK, which keeps them in the configuration.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
