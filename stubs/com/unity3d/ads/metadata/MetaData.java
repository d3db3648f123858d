/* Stand-in for the Unity Ads SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Values are staged by set and take effect for the SDK only on commit. */
public class MetaData {
    private static final Map<String, Object> COMMITTED = new HashMap<>();

    private final Map<String, Object> mStaged = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        mStaged.put(key, value);
        return true;
    }

    public void commit() {
        synchronized (COMMITTED) {
            COMMITTED.putAll(mStaged);
        }
    }

    public static Object getCommitted(String key) {
        synchronized (COMMITTED) {
            return COMMITTED.get(key);
        }
    }
}
