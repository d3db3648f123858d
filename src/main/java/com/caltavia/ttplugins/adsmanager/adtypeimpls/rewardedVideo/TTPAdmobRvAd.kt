/*
 * The two shapes of an AdMob rewarded ad that TTPRewardedVideoManagerImpl drives: one that loads
 * its ads itself (single, waterfall and dynamic units) and one that serves them from the SDK's
 * preloader. The showing callback is the interstitials' one.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo

import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAd
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPEarnedRewardListener

typealias ShowingCallback = com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.ShowingCallback

interface TTPAdmobRvLoad : TTPAd {
    fun loadedAdUnitKey(): String

    /** Resolves true once an ad is loaded, false when every key it may try has failed. */
    suspend fun loadAd(callbackAdLoadedSuccessfully: () -> Unit): Boolean

    fun show(rewardListener: TTPEarnedRewardListener, showingCallback: ShowingCallback)

    fun disable()
}

interface TTPAdmobRvPreload : TTPAd {
    fun loadedAdUnitKey(): String
    fun startPreloading(preloadNumOfAds: Int)
    fun show(rewardListener: TTPEarnedRewardListener)
    fun disable()
}
