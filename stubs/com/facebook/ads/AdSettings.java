/* Stand-in for the Meta Audience Network SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package com.facebook.ads;

public final class AdSettings {
    private static String[] sDataProcessingOptions;
    private static int sCountry;
    private static int sState;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        setDataProcessingOptions(options, 0, 0);
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        sDataProcessingOptions = options;
        sCountry = country;
        sState = state;
    }

    public static String[] getDataProcessingOptions() {
        return sDataProcessingOptions;
    }

    public static int getDataProcessingOptionsCountry() {
        return sCountry;
    }

    public static int getDataProcessingOptionsState() {
        return sState;
    }
}
