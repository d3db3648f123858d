/*
 * Test helpers: the host's start of the core under Robolectric, the main looper's run, and one
 * listener that records what every ad type reports as short strings.
 */
package com.caltavia.ttplugins

import android.app.Activity
import android.os.Looper
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAd
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAppOpenAdListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPBannerAdsListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPFullScreenAdListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Builds a Robolectric activity and drives it through setup to resumed. It then starts the core
 * with the given JSON config and returns the resulting service map.
 */
fun startHost(config: String = "{}"): TTPServiceManager.ServiceMap {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    return TTPServiceManager.start(activity, JSONObject(config)).serviceMap
}

/**
 * Runs the tasks due now on Robolectric's main looper, so callbacks posted by the code under test
 * fire before the test checks events.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * One object serves as the rewarded, banner and app-open listener, appending a short tag per
 * callback to events in call order. Overloads are told apart by their parameter lists. For
 * example, a rewarded load of unit "a" adds "loaded:a", while the app-open onLoaded adds plain
 * "loaded".
 */
class Recorder : TTPRewardedAdsListener, TTPBannerAdsListener, TTPAppOpenAdListener {
    val events = mutableListOf<String>()

    // Interstitial load callbacks have the same parameter types as the rewarded ones, so one class
    // cannot implement both. This object delegates the shared calls to the Recorder and forwards
    // its load, so both ad types record the same tags.
    val interstitial: TTPInterstitialAdListener = object : TTPInterstitialAdListener, TTPFullScreenAdListener by this {
        override fun onLoaded(ad: TTPAd, revenue: Double?, key: String?, preloading: Boolean, placement: String?, cpm: Double?) =
            this@Recorder.onLoaded(ad, revenue, key, preloading, placement, cpm)
        override fun onFailedToLoad(ad: TTPAd, error: String, unitKey: String?, preloading: Boolean, placement: String?, cpm: Double?) {
            events += "failed:$unitKey"
        }
    }

    override fun onLoaded(ad: TTPAd, revenue: Double?, key: String?, isWaterfall: Boolean, placement: String?, cpm: Double?) {
        events += "loaded:$key"
    }
    override fun onFailedToLoad(ad: TTPAd, error: String, unitKey: String?, isLast: Boolean, isWaterfall: Boolean, placement: String?, cpm: Double?) {
        events += "failed:$unitKey"
    }
    override fun sendAdRequest(key: String, adRequestId: String, placement: String?, cpm: Double?) {}
    override fun onAdRevenueReceived(revenue: Double) {}
    override fun onILRDDataReceived(ad: TTPAd, ilrdData: TTPILRDData, key: String, placement: String?, cpm: Double?) {
        events += "ilrd"
    }
    override fun onAdRevenuePaid(ad: TTPAd, ilrdData: TTPILRDData) {}
    override fun onShown(ad: TTPAd) { events += "shown" }
    override fun onShowFailed(ad: TTPAd, error: String, unitKey: String) { events += "showFailed" }
    override fun onClosed(ad: TTPAd) { events += "closed" }
    override fun onClick(ad: TTPAd) {}
    override fun disableAd() {}
    override fun onDebugCurrentAdShow(adUnits: List<String>, networks: List<String>, revenues: List<Double>) {}

    override fun onBannerLoaded() { events += "bannerLoaded" }
    override fun onBannerFailedToLoad(error: String) { events += "bannerFailed" }
    override fun onBannerILRDDataReceived(ilrdData: TTPILRDData) {}

    override fun onLoaded(ad: TTPAd, revenue: Double?) { events += "loaded" }
    override fun onFailedToLoad(ad: TTPAd, error: String) { events += "failed" }
    // App-open and full-screen show failures both record "showFailed", so events alone can't tell
    // them apart.
    override fun onShowFailed(error: String) { events += "showFailed" }
    override fun onILRDDataReceived(ad: TTPAd, ilrdData: TTPILRDData) { events += "ilrd" }
}
