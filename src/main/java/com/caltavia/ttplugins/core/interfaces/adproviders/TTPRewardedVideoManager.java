/*
 * Rewarded ads, where show hands the earned reward to its listener.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders;

public interface TTPRewardedVideoManager {
    void loadAd();

    boolean isLoaded();

    void show(TTPEarnedRewardListener rewardListener);
}
