/*
 * Read-only view over the privacy service's consent map. Each boolean getter looks up its key
 * constant through flag, and getVersion turns whatever object sits under "version" into a string.
 */
package com.caltavia.ttplugins.core.common;

import java.util.HashMap;

/**
 * The user's consent as the privacy service's map gives it. A missing key reads as false, or as
 * null for the consent message version.
 */
public class TTPConsentData {
    public static final String KEY_CCPA_JURISDICTION = "isCcpaJurisdiction";
    public static final String KEY_GOT_CONSENT = "gotConsent";
    public static final String KEY_SET_PROVIDERS_CONSENT = "shouldSetProvidersConsent";
    public static final String KEY_IS_UA = "isUA";
    public static final String KEY_IS_IN_EU = "isInEU";
    public static final String KEY_VERSION = "version";

    private final HashMap<String, Object> mConsentMap;

    public TTPConsentData(HashMap<String, Object> consentMap) {
        // The map passed in is kept as is, not copied, so later changes made by its owner show
        // through the getters.
        mConsentMap = consentMap != null ? consentMap : new HashMap<>();
    }

    private boolean flag(String key) {
        // Only a stored Boolean.TRUE counts. A missing key, null, false, or a non-Boolean such as
        // the string "true" or the number 1 all read as false.
        return Boolean.TRUE.equals(mConsentMap.get(key));
    }

    public boolean isCcpaJurisdiction() {
        return flag(KEY_CCPA_JURISDICTION);
    }

    public boolean gotConsent() {
        return flag(KEY_GOT_CONSENT);
    }

    public boolean shouldSetProvidersConsent() {
        return flag(KEY_SET_PROVIDERS_CONSENT);
    }

    public boolean isUA() {
        return flag(KEY_IS_UA);
    }

    public boolean isInEU() {
        return flag(KEY_IS_IN_EU);
    }

    public String getVersion() {
        Object version = mConsentMap.get(KEY_VERSION);
        // A number stored under the key comes back as its toString form, so 2 gives "2".
        return version != null ? version.toString() : null;
    }
}
