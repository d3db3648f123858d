package com.caltavia.ttplugins.core.interfaces.adproviders;

public interface TTPAdsManager {
    TTPBannerManager createBannerManager(TTPBannerAdsListener bannerListener);

    TTPInterstitialManager createInterstitialManager(TTPInterstitialAdListener interstitialListener);

    TTPRewardedVideoManager createRewardedVideoManager(TTPRewardedAdsListener rewardedAdsListener);

    TTPAppOpenAd getAppOpenAd(boolean isPreloading);

    String getAdPlatform();

    String getDefaultNetworkName();

    TTPForwardConsent getForwardConsent();

    TTPMediationProvider getMediationProvider();

    /** Adds a keyword to every later ad request, e.g. the install's source of traffic. */
    void setKeywordForRequest(String key, String value);
}
