/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> mNetworkExtras;
    private final List<String> mKeywords;

    private AdRequest(Builder builder) {
        mNetworkExtras = builder.mNetworkExtras;
        mKeywords = builder.mKeywords;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return mNetworkExtras.get(adapterClass);
    }

    /**
     * Keywords are kept as a list, so a repeated keyword appears twice; the public SDK returns
     * them as a set.
     */
    public List<String> getKeywords() {
        return mKeywords;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();
        private final List<String> mKeywords = new ArrayList<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mNetworkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addKeyword(String keyword) {
            mKeywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
