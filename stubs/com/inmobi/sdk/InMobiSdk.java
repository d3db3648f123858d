/* Stand-in for the InMobi SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package com.inmobi.sdk;

import org.json.JSONObject;

public final class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";

    private static JSONObject sGdprConsent;

    private InMobiSdk() {
    }

    public static void updateGDPRConsent(JSONObject consent) {
        sGdprConsent = consent;
    }

    public static JSONObject getGDPRConsent() {
        return sGdprConsent;
    }
}
