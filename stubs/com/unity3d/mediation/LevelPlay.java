/* Stand-in for the LevelPlay (ironSource) SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package com.unity3d.mediation;

import java.util.HashMap;
import java.util.Map;

public final class LevelPlay {
    private static final Map<String, String> META_DATA = new HashMap<>();
    private static Boolean sConsent;

    private LevelPlay() {
    }

    public static synchronized void setMetaData(String key, String value) {
        META_DATA.put(key, value);
    }

    public static synchronized String getMetaData(String key) {
        return META_DATA.get(key);
    }

    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    public static Boolean getConsent() {
        return sConsent;
    }
}
