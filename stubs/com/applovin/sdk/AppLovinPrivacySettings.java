/* Stand-in for the AppLovin SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package com.applovin.sdk;

public final class AppLovinPrivacySettings {
    private static boolean sHasUserConsent;
    private static boolean sDoNotSell;

    private AppLovinPrivacySettings() {
    }

    public static void setHasUserConsent(boolean hasUserConsent) {
        sHasUserConsent = hasUserConsent;
    }

    public static boolean hasUserConsent() {
        return sHasUserConsent;
    }

    public static void setDoNotSell(boolean doNotSell) {
        sDoNotSell = doNotSell;
    }

    public static boolean isDoNotSell() {
        return sDoNotSell;
    }
}
