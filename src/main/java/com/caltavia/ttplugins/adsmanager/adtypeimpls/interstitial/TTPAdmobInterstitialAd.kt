/*
 * The two shapes of an AdMob interstitial that TTPInterstitialManagerImpl drives: one that loads
 * its ads itself (single, waterfall and dynamic units) and one that serves them from the SDK's
 * preloader. ShowingCallback tells the one who asked for a show when the ad appears and goes.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial

import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAd

interface ShowingCallback {
    fun onShow(adNetwork: String)
    fun onDismiss()
}

interface TTPAdmobInterstitialLoad : TTPAd {
    fun loadedAdUnitKey(): String

    /** Resolves true once an ad is loaded, false when every key it may try has failed. */
    suspend fun loadAd(callbackAdLoadedSuccessfully: () -> Unit): Boolean

    fun show(showingCallback: ShowingCallback)

    fun disable()

    /** The key comes from the implementation, so loading goes through the suspending overload. */
    override fun loadAd(key: String) {
        throw UnsupportedOperationException("loadAd(key) is not supported for ${this.javaClass.simpleName}")
    }
}

interface TTPAdmobInterstitialPreload : TTPAd {
    fun loadedAdUnitKey(): String
    fun startPreloading(preloadNumOfAds: Int)
    fun show()
    fun disable()
}
