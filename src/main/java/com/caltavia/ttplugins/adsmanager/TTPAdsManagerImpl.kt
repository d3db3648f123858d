/*
 * Entry point for AdMob-based ad services: it creates the mediation provider and the consent
 * forwarder once, then hands out banner, interstitial, rewarded and app-open managers that all
 * share the same service map. Each create call builds a new manager, except app-open ads requested
 * for preloading, which reuse one cached instance. The app info and lifecycle manager are looked
 * up from the service map during construction.
 */
package com.caltavia.ttplugins.adsmanager

import com.caltavia.ttplugins.adsmanager.adtypeimpls.TTPAppOpenAdImpl
import com.caltavia.ttplugins.adsmanager.adtypeimpls.banner.TTPBannerManagerImpl
import com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.TTPInterstitialManagerImpl
import com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo.TTPRewardedVideoManagerImpl
import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPAppInfo
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdsManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAppOpenAd
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPBannerAdsListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPBannerManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPForwardConsent
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPMediationProvider
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedVideoManager
import com.caltavia.ttplugins.core.interfaces.internal.TTPService
import org.json.JSONObject

/**
 * Runs both as the ads manager and as a service, so it also answers the service version and
 * caching queries below.
 */
class TTPAdsManagerImpl(serviceMap: TTPServiceManager.ServiceMap, globalConfig: JSONObject?) : TTPAdsManager,
    TTPService {
    private var mMediationProvider: TTPMediationProvider
    private var mForwardConsent: TTPForwardConsent
    private var mServiceMap: TTPServiceManager.ServiceMap
    private var appOpenPreloadingAd: TTPAppOpenAd? = null
    private val mAppInfo: TTPAppInfo

    override fun getServiceVersion(): String {
        return "none"
    }

    override fun shouldCacheOnShow(): Boolean {
        return true
    }

    override fun canCacheWithoutInternet(): Boolean {
        return false
    }

    init {
        // Built once per manager, so getMediationProvider and getForwardConsent always return the
        // same instances.
        mMediationProvider = TTPMediationProviderImpl(serviceMap)
        mForwardConsent = TTPForwardConsentImpl(serviceMap)
        mServiceMap = serviceMap
        mAppInfo = mServiceMap.getService(TTPAppInfo::class.java)
        val lifeCycleMgr =
            mServiceMap.getService(TTPAppLifeCycleMgr::class.java)
        lifeCycleMgr.register(object : TTPAppLifeCycleMgr.Listener {})
    }

    override fun createBannerManager(bannerListener: TTPBannerAdsListener): TTPBannerManager {
        return TTPBannerManagerImpl(mServiceMap, bannerListener)
    }

    override fun createInterstitialManager(interstitialListener: TTPInterstitialAdListener): TTPInterstitialManager {
        return TTPInterstitialManagerImpl(mServiceMap, interstitialListener)
    }

    override fun createRewardedVideoManager(rewardedAdsListener: TTPRewardedAdsListener): TTPRewardedVideoManager {
        return TTPRewardedVideoManagerImpl(mServiceMap, rewardedAdsListener)
    }

    /**
     * Preloading calls share one instance made on the first such call, so a later show can reuse
     * the preloaded ad; non-preloading calls always get a fresh instance.
     */
    override fun getAppOpenAd(isPreloading: Boolean): TTPAppOpenAd {
        if (isPreloading) {
            if (appOpenPreloadingAd == null) {
                appOpenPreloadingAd = TTPAppOpenAdImpl(mServiceMap)
            }
            // The field was assigned just above, so in practice the cached instance is returned.
            return if (appOpenPreloadingAd != null) appOpenPreloadingAd!! else TTPAppOpenAdImpl(
                mServiceMap
            )
        } else {
            return TTPAppOpenAdImpl(mServiceMap)
        }
    }

    override fun getAdPlatform(): String {
        // Fixed platform name, independent of which network served an ad.
        return "admob"
    }

    override fun getDefaultNetworkName(): String {
        return DEFAULT_NETWORK
    }

    override fun getForwardConsent(): TTPForwardConsent {
        return mForwardConsent
    }

    override fun getMediationProvider(): TTPMediationProvider {
        return mMediationProvider
    }

    override fun setKeywordForRequest(key: String, value: String) {
        TTPAdmobRequestHandler.setKeyword(key, value)
    }


    companion object {
        /**
         * Also used by TTPAdmobBaseAd whenever a response gives no usable adapter class name.
         */
        const val DEFAULT_NETWORK: String = "admob-unknown"
    }
}
