/*
 * Callback contracts from the ads side to the game, one per ad format. Interstitial and rewarded
 * listeners share TTPFullScreenAdListener and each adds its own load callbacks. The reward
 * listener is a fun interface, so a lambda can stand in for it.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders

/*
 * The listeners that the game hands to the ads manager. The floor-aware ad units also pass a
 * placement (null here) and the floor CPM of the request, so those two have defaults.
 */

fun interface TTPEarnedRewardListener {
    /**
     * Carries the amount and type of the reward and the network that served it.
     */
    fun onUserEarnedReward(amount: Int, type: String, network: String)
}

/**
 * Unlike the other formats, banner callbacks carry no TTPAd.
 */
interface TTPBannerAdsListener {
    fun onBannerLoaded()
    fun onBannerFailedToLoad(error: String)
    fun onBannerILRDDataReceived(ilrdData: TTPILRDData)
}

interface TTPAppOpenAdListener {
    fun onLoaded(ad: TTPAd, revenue: Double?)
    fun onFailedToLoad(ad: TTPAd, error: String)
    fun onShown(ad: TTPAd)
    fun onShowFailed(error: String)
    fun onClosed(ad: TTPAd)
    fun onClick(ad: TTPAd)
    fun onILRDDataReceived(ad: TTPAd, ilrdData: TTPILRDData)
    fun onAdRevenuePaid(ad: TTPAd, ilrdData: TTPILRDData)
}

/** Calls that interstitial and rewarded listeners share. */
interface TTPFullScreenAdListener {
    /**
     * Placement and cpm default to null, so a Kotlin caller with no floor can leave them out. Java
     * callers must pass all four.
     */
    fun sendAdRequest(key: String, adRequestId: String, placement: String? = null, cpm: Double? = null)
    fun onAdRevenueReceived(revenue: Double)
    fun onILRDDataReceived(ad: TTPAd, ilrdData: TTPILRDData, key: String, placement: String? = null, cpm: Double? = null)
    fun onAdRevenuePaid(ad: TTPAd, ilrdData: TTPILRDData)
    fun onShown(ad: TTPAd)
    fun onShowFailed(ad: TTPAd, error: String, unitKey: String)
    fun onClosed(ad: TTPAd)
    fun onClick(ad: TTPAd)
    fun disableAd()
    fun onDebugCurrentAdShow(adUnits: List<String>, networks: List<String>, revenues: List<Double>)
}

interface TTPInterstitialAdListener : TTPFullScreenAdListener {
    /**
     * Kotlin overrides of these defaulted methods may not restate the defaults, so the defaults
     * declared here always apply.
     */
    fun onLoaded(ad: TTPAd, revenue: Double?, key: String?, preloading: Boolean, placement: String? = null, cpm: Double? = null)
    fun onFailedToLoad(ad: TTPAd, error: String, unitKey: String?, preloading: Boolean, placement: String? = null, cpm: Double? = null)
}

interface TTPRewardedAdsListener : TTPFullScreenAdListener {
    fun onLoaded(ad: TTPAd, revenue: Double?, key: String?, isWaterfall: Boolean, placement: String? = null, cpm: Double? = null)
    fun onFailedToLoad(ad: TTPAd, error: String, unitKey: String?, isLast: Boolean, isWaterfall: Boolean, placement: String? = null, cpm: Double? = null)
}
