/*
 * The game's rewarded video, run like the interstitial: the "rewardedAds" configuration picks the
 * mode, single and waterfall modes build a new ad for each loadAd, and show hands the reward on to
 * the game's TTPEarnedRewardListener.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo

import com.caltavia.ttplugins.adsmanager.TTPFullScreenAdConfig
import com.caltavia.ttplugins.adsmanager.TTPFullScreenAdConfig.Mode
import com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo.dynamic.TTPDynamicRewardedAdImpl
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPEarnedRewardListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedVideoManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TTPRewardedVideoManagerImpl(
    private val serviceMap: TTPServiceManager.ServiceMap,
    private val listener: TTPRewardedAdsListener,
) : TTPRewardedVideoManager {
    /**
     * Read once, so the mode and its units stay fixed for as long as this manager lives.
     */
    private val config = TTPFullScreenAdConfig.read(serviceMap, "rewardedAds")
    /**
     * Exactly one mode applies: preloadingAd and dynamicAd are never both set, and both null means
     * single or waterfall mode.
     */
    private val preloadingAd =
        if (config.mode == Mode.PRELOADING) TTPPreloadingRewardedAdImpl(serviceMap, config.adUnitId, listener) else null
    private val dynamicAd = if (config.mode == Mode.DYNAMIC) {
        val (coordinator, collector) = config.dynamicMode(serviceMap)
        TTPDynamicRewardedAdImpl(serviceMap, config.dynamic, coordinator, collector, listener)
    } else null
    /**
     * Used only by single and waterfall modes; every loadAd puts a new ad here and drops the
     * earlier one.
     */
    private var loadingAd: TTPAdmobRvLoad? = null

    override fun loadAd() {
        when {
            preloadingAd != null -> preloadingAd.startPreloading(config.preloadNumOfAds)
            dynamicAd != null -> dynamicAd.loadAd()
            else -> {
                val ad = if (config.mode == Mode.WATERFALL) {
                    // Each ad gets its own mutable copy of the keys, so config.waterfall stays
                    // whole for the next loadAd whatever the ad does with its list.
                    TTPWaterfallRewardedAdImpl(serviceMap, config.waterfall.toMutableList(), listener)
                } else {
                    TTPRewardedAdImpl(serviceMap, config.adUnitId, listener)
                }
                loadingAd = ad
                // The suspending load runs in a new coroutine on the main thread, so loadAd
                // returns before the ad is ready; the success callback and result are discarded.
                CoroutineScope(Dispatchers.Main).launch { ad.loadAd {} }
            }
        }
    }

    override fun isLoaded(): Boolean =
        preloadingAd?.isLoaded() ?: dynamicAd?.isLoaded ?: (loadingAd?.isLoaded() == true)

    override fun show(rewardListener: TTPEarnedRewardListener) {
        when {
            preloadingAd != null -> preloadingAd.show(rewardListener)
            dynamicAd != null -> dynamicAd.show(rewardListener)
            else -> loadingAd?.show(rewardListener, object : ShowingCallback {
                override fun onShow(adNetwork: String) {}
                override fun onDismiss() {}
            })
        }
    }
}
