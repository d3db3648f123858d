/* Stand-in for the Vungle (Liftoff) SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package com.vungle.ads;

public final class VunglePrivacySettings {
    private static Boolean sCcpaStatus;
    private static Boolean sGdprStatus;
    private static String sGdprMessageVersion;

    private VunglePrivacySettings() {
    }

    public static void setCCPAStatus(boolean optIn) {
        sCcpaStatus = optIn;
    }

    public static Boolean getCCPAStatus() {
        return sCcpaStatus;
    }

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
        sGdprStatus = optIn;
        sGdprMessageVersion = consentMessageVersion;
    }

    public static Boolean getGDPRStatus() {
        return sGdprStatus;
    }

    public static String getGDPRMessageVersion() {
        return sGdprMessageVersion;
    }
}
