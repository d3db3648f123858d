/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A loaded banner makes one impression at once, which pays as the full-screen ads do. */
public class AdView extends FrameLayout {
    /**
     * Every answer comes from AdServer, and loadAd ignores its AdRequest. Pause and resume only
     * flip a flag, and destroy only silences later callbacks; in the SDK, destroy releases the
     * view's resources.
     */
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;
    private OnPaidEventListener mOnPaidEventListener;
    private ResponseInfo mResponseInfo;
    private boolean mPaused;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void loadAd(AdRequest request) {
        AdServer.request(mAdUnitId, new AdServer.Answer() {
            @Override
            public void onFilled(ResponseInfo responseInfo) {
                if (mDestroyed) return;
                mResponseInfo = responseInfo;
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                    mAdListener.onAdImpression();
                }
                if (mOnPaidEventListener != null) mOnPaidEventListener.onPaidEvent(AdServer.impressionValue());
            }

            @Override
            public void onFailed(LoadAdError error) {
                if (!mDestroyed && mAdListener != null) mAdListener.onAdFailedToLoad(error);
            }
        });
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void destroy() {
        mDestroyed = true;
    }
}
