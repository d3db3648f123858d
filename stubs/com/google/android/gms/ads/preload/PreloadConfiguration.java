/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdRequest;

public class PreloadConfiguration {
    private final String mAdUnitId;
    private final int mBufferSize;
    private final AdRequest mAdRequest;

    private PreloadConfiguration(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mBufferSize = builder.mBufferSize;
        mAdRequest = builder.mAdRequest;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public int getBufferSize() {
        return mBufferSize;
    }

    public AdRequest getAdRequest() {
        return mAdRequest;
    }

    public static class Builder {
        private final String mAdUnitId;
        private int mBufferSize = 1;
        private AdRequest mAdRequest = new AdRequest.Builder().build();

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder setBufferSize(int bufferSize) {
            mBufferSize = bufferSize;
            return this;
        }

        public Builder setAdRequest(AdRequest adRequest) {
            mAdRequest = adRequest;
            return this;
        }

        public PreloadConfiguration build() {
            return new PreloadConfiguration(this);
        }
    }
}
