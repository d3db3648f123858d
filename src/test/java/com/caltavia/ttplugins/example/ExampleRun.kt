/*
 * The start: does the Unity host's part under Robolectric. It launches StreamerPlayerActivity,
 * starts the core's service map from a JSON config, and calls each job once, printing what comes
 * back. Run with `mvn -B -q test-compile exec:java`.
 */
package com.caltavia.ttplugins.example

import android.content.Intent
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.idle
import com.caltavia.ttplugins.core.common.TTPConsentData
import com.caltavia.ttplugins.core.interfaces.AppsFlyer
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAd
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdsManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAppOpenAdListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPBannerAdsListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPInterstitialAdListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener
import com.mibetec.shareplugin.Sharer
import com.privotec.ttplugins.tt_plugins_adjust.TTPAdjustImpl
import com.renlara.streamer.StreamerPlayerActivity
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy

/**
 * Runs as a single Robolectric test so that an Android environment exists. It asserts nothing and
 * only prints.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    /**
     * The waterfall starts with an empty unit, so one failed load prints before the loaded one.
     * The rewarded ads use dynamic floors with one unit per tier, and adjustPurchaseEventToken is
     * the token that reportPurchase tracks under.
     */
    private val config = """{
        "adjust": {"adjustToken": "token", "adjustPurchaseEventToken": "purchase"},
        "interstitials": {"mode": "waterfall", "waterfall": ["", "inter-2"]},
        "rewardedAds": {"mode": "dynamic", "dynamic": {"floorAdUnits": ["f"], "hardFloorAdUnits": ["h"], "noFloorAdUnit": "n"}}
    }"""

    /** Prints every callback of the given listener interface with its arguments. */
    private inline fun <reified T> printing(name: String): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            println("  $name.${method.name}(${args?.filter { it !is TTPAd && it !is TTPILRDData }?.joinToString() ?: ""})")
            // A listener method with a primitive boolean return type gets false, because returning
            // null from a proxy there would fail on unboxing; every other method gets null.
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as T

    @Test
    fun run() {
        // The unity extra supplies the activity's command line, which is printed next.
        val activity = Robolectric.buildActivity(StreamerPlayerActivity::class.java,
            Intent().putExtra("unity", "-logFile")).setup().get()
        println("StreamerPlayerActivity command line: ${activity.commandLine}")

        // Every service used below comes from this one service map.
        val map = TTPServiceManager.start(activity, JSONObject(config)).serviceMap
        val ads = map.getService(TTPAdsManager::class.java)
        println("Ads manager: ${ads.javaClass.simpleName}, mediation ${ads.mediationProvider.mediationType}")

        println("Banner:")
        val banner = ads.createBannerManager(printing<TTPBannerAdsListener>("banner"))
        banner.loadBanner("banner-key")
        idle()
        // destroyBanner is not followed by idle(), so its effect is not awaited before the next
        // section.
        banner.destroyBanner()

        println("Interstitial (waterfall):")
        val inter = ads.createInterstitialManager(printing<TTPInterstitialAdListener>("interstitial"))
        inter.loadAd()
        idle()
        inter.show()
        idle()

        println("Rewarded (dynamic floors):")
        val rewarded = ads.createRewardedVideoManager(printing<TTPRewardedAdsListener>("rewarded"))
        rewarded.loadAd()
        idle()
        rewarded.show { amount, type, _ -> println("  reward: $amount $type") }
        idle()

        println("App-open (preloading):")
        val appOpen = ads.getAppOpenAd(true)
        appOpen.setAdListener(printing<TTPAppOpenAdListener>("appOpen"))
        appOpen.loadAd(activity, "app-open-key")
        idle()
        appOpen.show(activity)
        idle()

        println("Consent forwarded: GDPR given")
        ads.forwardConsent.setConsent(activity, TTPConsentData(hashMapOf(
            "shouldSetProvidersConsent" to true, "gotConsent" to true, "isInEU" to true)))

        println("Adjust:")
        // With an adjust section in the config, AppsFlyer resolves to TTPAdjustImpl, so this cast
        // holds.
        val adjust = map.getService(AppsFlyer::class.java) as TTPAdjustImpl
        // Zero revenue: AdjustTest shows that such an event is still tracked, with no revenue set.
        adjust.logEventUnity("level_up", """{"level": "2"}""", 0f, "USD")
        adjust.reportPurchase(1.99f, "USD", "coins")
        // Adjust.events is the list in which the Adjust stub keeps tracked events, so the printed
        // tokens are everything that was tracked.
        println("  adjust id ${adjust.getAdjustId()}, events tracked ${com.adjust.sdk.Adjust.events.map { it.eventToken }}")
        // Index 1 holds the method name and index 2 its argument, following UnitySendMessage's
        // argument order; index 0 is not printed.
        UnityPlayer.getSentMessages().forEach { println("  to Unity: ${it[1]}(${it[2]})") }

        // The file has to exist, since SharerTest shows that a missing path starts no activity.
        val shot = File(activity.filesDir, "shot.png").apply { writeText("png") }
        Sharer().Share(activity, shot.path, "image/png")
        // Robolectric records the started intent here, or gives null if nothing was started.
        println("Share started: ${shadowOf(activity).nextStartedActivity}")
    }
}
