/*
 * Stand-in for the ShanYan auth-page theme (com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig) and its
 * builder: the texts and colours of the one-tap login page.
 */
package com.chuanglan.shanyan_sdk.tool;

public class ShanYanUIConfig {
    String navText;
    int numberColor;
    String logBtnText;
    int logBtnTextColor;

    private ShanYanUIConfig() {
    }

    /**
     * This builder has only four of the real builder's theme setters, and since no page is drawn
     * their values are only stored.
     */
    public static class Builder {
        private final ShanYanUIConfig config = new ShanYanUIConfig();

        public Builder setNavText(String navText) {
            config.navText = navText;
            return this;
        }

        public Builder setNumberColor(int numberColor) {
            config.numberColor = numberColor;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            config.logBtnText = logBtnText;
            return this;
        }

        public Builder setLogBtnTextColor(int logBtnTextColor) {
            config.logBtnTextColor = logBtnTextColor;
            return this;
        }

        public ShanYanUIConfig build() {
            return config;
        }
    }
}
