/* Stand-in for the DT Exchange SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdManager {
    private static String sUsPrivacyString;
    private static Boolean sGdprConsent;
    private static String sGdprConsentString;

    private InneractiveAdManager() {
    }

    public static void setUSPrivacyString(String privacyString) {
        sUsPrivacyString = privacyString;
    }

    public static String getUSPrivacyString() {
        return sUsPrivacyString;
    }

    public static void setGdprConsent(boolean wasConsentGiven) {
        sGdprConsent = wasConsentGiven;
    }

    public static Boolean getGdprConsent() {
        return sGdprConsent;
    }

    public static void setGdprConsentString(String consentString) {
        sGdprConsentString = consentString;
    }

    public static String getGdprConsentString() {
        return sGdprConsentString;
    }
}
