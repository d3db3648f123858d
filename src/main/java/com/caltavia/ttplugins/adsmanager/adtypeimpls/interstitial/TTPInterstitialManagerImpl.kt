/*
 * The game's interstitial: the "interstitials" configuration picks the mode. Single and waterfall
 * modes build a new ad for each loadAd (a waterfall uses up its keys), the preloading mode keeps
 * the SDK's preloader filled, and the dynamic mode runs its floor units. Every mode reports to the
 * game's listener.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial

import com.caltavia.ttplugins.adsmanager.TTPFullScreenAdConfig
import com.caltavia.ttplugins.adsmanager.TTPFullScreenAdConfig.Mode
import com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.dynamic.TTPDynamicInterstitialAdImpl
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TTPInterstitialManagerImpl(
    private val serviceMap: TTPServiceManager.ServiceMap,
    private val listener: TTPInterstitialAdListener,
) : TTPInterstitialManager {
    /**
     * Read once, so the mode and its units stay fixed for this manager's life.
     */
    private val config = TTPFullScreenAdConfig.read(serviceMap, "interstitials")
    /**
     * The mode decides which ad exists: at most one of preloadingAd and dynamicAd is non-null, and
     * both null means single or waterfall mode.
     */
    private val preloadingAd =
        if (config.mode == Mode.PRELOADING) TTPPreloadingInterstitialAdImpl(serviceMap, config.adUnitId, listener) else null
    private val dynamicAd = if (config.mode == Mode.DYNAMIC) {
        val (coordinator, collector) = config.dynamicMode(serviceMap)
        TTPDynamicInterstitialAdImpl(serviceMap, config.dynamic, coordinator, collector, listener)
    } else null
    /**
     * Set only in single and waterfall modes; each loadAd replaces it with a new ad, dropping the
     * previous one.
     */
    private var loadingAd: TTPAdmobInterstitialLoad? = null

    override fun loadAd() {
        when {
            preloadingAd != null -> preloadingAd.startPreloading(config.preloadNumOfAds)
            dynamicAd != null -> dynamicAd.loadAd()
            else -> {
                val ad = if (config.mode == Mode.WATERFALL) {
                    // toMutableList hands each new ad its own copy of the keys, so whatever the ad
                    // does with its list leaves config.waterfall unchanged for the next loadAd.
                    TTPWaterfallInterstitialAdImpl(serviceMap, config.waterfall.toMutableList(), listener)
                } else {
                    TTPInterstitialAdImpl(serviceMap, config.adUnitId, listener)
                }
                loadingAd = ad
                // The load suspends, so it runs in a new main-thread coroutine and loadAd returns
                // at once; the success callback and the Boolean result are not used.
                CoroutineScope(Dispatchers.Main).launch { ad.loadAd {} }
            }
        }
    }

    /**
     * The elvis chain asks only the mode's own ad; in single or waterfall mode before any loadAd,
     * loadingAd is null and the answer is false.
     */
    override fun isLoaded(): Boolean =
        preloadingAd?.isLoaded() ?: dynamicAd?.isLoaded() ?: (loadingAd?.isLoaded() == true)

    override fun show() {
        when {
            preloadingAd != null -> preloadingAd.show()
            dynamicAd != null -> dynamicAd.show()
            else -> loadingAd?.show(object : ShowingCallback {
                override fun onShow(adNetwork: String) {}
                override fun onDismiss() {}
            })
        }
    }
}
