/*
 * Stand-in for the GroMore init config (com.bytedance.msdk.api.v2.GMAdConfig) and its builder:
 * the app id and app name given to GMMediationAdSdk.initialize.
 */
package com.bytedance.msdk.api.v2;

public class GMAdConfig {
    String appId;
    String appName;

    private GMAdConfig() {
    }

    public static class Builder {
        private final GMAdConfig config = new GMAdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public GMAdConfig build() {
            return config;
        }
    }
}
