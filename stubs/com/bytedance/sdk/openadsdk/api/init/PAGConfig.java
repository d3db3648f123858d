/* Stand-in for the Pangle SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGConfig {
    private static int sGdprConsent = -1;

    private PAGConfig() {
    }

    public static void setGDPRConsent(int consent) {
        sGdprConsent = consent;
    }

    public static int getGDPRConsent() {
        return sGdprConsent;
    }
}
