/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * What the interstitial, rewarded and app-open stand-ins share. A show runs showed, impression,
 * the paid event, the reward hook and dismissed in that order; a second show of one ad fails.
 */
public abstract class FullScreenAd {
    private final String mAdUnitId;
    private final ResponseInfo mResponseInfo;
    private FullScreenContentCallback mFullScreenContentCallback;
    private OnPaidEventListener mOnPaidEventListener;
    private boolean mShown;

    protected FullScreenAd(String adUnitId, ResponseInfo responseInfo) {
        mAdUnitId = adUnitId;
        mResponseInfo = responseInfo;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return mFullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mFullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return mOnPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    protected void present(Activity activity, Runnable onRewarded) {
        AdServer.post(() -> {
            FullScreenContentCallback callback = mFullScreenContentCallback;
            if (mShown || activity == null) {
                if (callback != null) callback.onAdFailedToShowFullScreenContent(
                        new AdError(1, mShown ? "The ad has already been shown." : "No activity to show the ad on."));
                return;
            }
            mShown = true;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (mOnPaidEventListener != null) mOnPaidEventListener.onPaidEvent(AdServer.impressionValue());
            if (onRewarded != null) onRewarded.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
