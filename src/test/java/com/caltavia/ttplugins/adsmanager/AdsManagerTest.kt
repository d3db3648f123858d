/*
 * Tests the ads manager that startHost builds from a JSON config: its banner lifecycle,
 * interstitial and rewarded ads in plain, waterfall and preloading modes, app-open ads, and
 * dynamic floor mode with its ad-history rows. Each test gets TTPAdsManager from a fresh startHost
 * call, attaches a Recorder as the listener and compares the recorded event names with an expected
 * list. Checks come only after idle(), once the queued callbacks have been delivered. Throughout,
 * an empty ad unit id or key is the input that makes a load fail.
 */
package com.caltavia.ttplugins.adsmanager

import android.view.View
import com.caltavia.ttplugins.Recorder
import com.caltavia.ttplugins.core.enums.TTPMediationType
import com.caltavia.ttplugins.core.floorAdjusted.TTPAdHistoryCollector
import com.caltavia.ttplugins.core.interfaces.AppsFlyer
import com.caltavia.ttplugins.core.interfaces.Adjust
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdsManager
import com.caltavia.ttplugins.core.common.TTPAppInfo
import com.caltavia.ttplugins.idle
import com.caltavia.ttplugins.startHost
import com.privotec.ttplugins.tt_plugins_adjust.TTPAdjustImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    /**
     * The tail that each successful show adds to the recorder, in this order; the mode tests
     * append it to the expected load events.
     */
    private val shown = listOf("shown", "ilrd", "closed")

    /**
     * Calls startHost with the given config on every use (an empty object by default) and returns
     * that host's ads manager.
     */
    private fun manager(config: String = "{}") = startHost(config).getService(TTPAdsManager::class.java)

    @Test
    fun serviceMapFromConfigReachesEachRegisteredService() {
        val map = startHost("""{"adjust": {"adjustToken": "t"}}""")
        val ads = map.getService(TTPAdsManager::class.java)
        assertTrue(ads is TTPAdsManagerImpl)
        assertTrue(map.getService(AppsFlyer::class.java) is TTPAdjustImpl)
        // Both interfaces must give back the very same object, not two separate instances.
        assertSame(map.getService(AppsFlyer::class.java), map.getService(Adjust::class.java))
        assertEquals(TTPMediationType.ADMOB, ads.mediationProvider.mediationType)
    }

    @Test
    fun bannerLoadsShowsHidesAndIsDestroyed() {
        val map = startHost()
        val recorder = Recorder()
        val banner = map.getService(TTPAdsManager::class.java).createBannerManager(recorder)
        banner.loadBanner("banner-key")
        idle()
        assertEquals(listOf("bannerLoaded"), recorder.events)
        // The banner view is expected to be the last child added to the activity's content view,
        // which is how the test finds it.
        val content = map.getService(TTPAppInfo::class.java).activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
        val view = content.getChildAt(content.childCount - 1)
        assertEquals(View.VISIBLE, view.visibility)
        // Deactivating only hides the view with GONE and keeps it attached; it leaves its parent
        // only after destroyBanner.
        banner.setBannerActive(false)
        idle()
        assertEquals(View.GONE, view.visibility)
        banner.destroyBanner()
        idle()
        assertNull(view.parent)

        // The destroyed manager is reused with an empty key, and that load must end in
        // bannerFailed.
        banner.loadBanner("")
        idle()
        assertEquals("bannerFailed", recorder.events.last())
    }

    /**
     * Loads once, requires isLoaded before showing, shows once, and returns every event the
     * recorder saw from the load onward.
     */
    private fun interstitial(mode: String): List<String> {
        val recorder = Recorder()
        val inter = manager("""{"interstitials": $mode}""").createInterstitialManager(recorder.interstitial)
        inter.loadAd()
        idle()
        assertTrue(inter.isLoaded)
        inter.show()
        idle()
        return recorder.events
    }

    @Test
    fun interstitialLoadsAndShowsInEachMode() {
        assertEquals(listOf("loaded:i1") + shown, interstitial("""{"adUnitId": "i1"}"""))
        // In waterfall mode the empty first unit fails, and its event carries the empty id as
        // "failed:", before i2 loads.
        assertEquals(listOf("failed:", "loaded:i2") + shown,
            interstitial("""{"mode": "waterfall", "waterfall": ["", "i2"]}"""))
        // the preloader refills its buffer after the poll, which is heard as a second load
        assertEquals(listOf("loaded:i3", "loaded:i3") + shown, interstitial("""{"mode": "preloading", "adUnitId": "i3"}"""))
    }

    /**
     * For every mode, the reward callback must fire exactly once during the show, with amount 1
     * and type coins.
     */
    private fun rewarded(mode: String): List<String> {
        val recorder = Recorder()
        val rewards = mutableListOf<String>()
        val rv = manager("""{"rewardedAds": $mode}""").createRewardedVideoManager(recorder)
        rv.loadAd()
        idle()
        rv.show { amount, type, _ -> rewards += "$amount $type" }
        idle()
        assertEquals(listOf("1 coins"), rewards)
        return recorder.events
    }

    @Test
    fun rewardedLoadsShowsAndRewardsInEachMode() {
        assertEquals(listOf("loaded:r1") + shown, rewarded("""{"adUnitId": "r1"}"""))
        assertEquals(listOf("failed:", "loaded:r2") + shown,
            rewarded("""{"mode": "waterfall", "waterfall": ["", "r2"]}"""))
        assertEquals(listOf("loaded:r3", "loaded:r3") + shown, rewarded("""{"mode": "preloading", "adUnitId": "r3"}"""))
    }

    @Test
    fun rewardedFailedLoadReachesTheListener() {
        val recorder = Recorder()
        val rv = manager("""{"rewardedAds": {"adUnitId": ""}}""").createRewardedVideoManager(recorder)
        rv.loadAd()
        idle()
        assertEquals(listOf("failed:null"), recorder.events)
        assertFalse(rv.isLoaded)
    }

    @Test
    fun appOpenAdLoadsAndShowsPlainAndPreloaded() {
        val map = startHost()
        val ads = map.getService(TTPAdsManager::class.java)
        for (preloading in listOf(false, true)) {
            val recorder = Recorder()
            val ad = ads.getAppOpenAd(preloading)
            ad.setAdListener(recorder)
            if (preloading) ad.setPreloadNumOfAds(1)
            ad.loadAd(map.getService(TTPAppInfo::class.java).activity, "open")
            idle()
            assertTrue(ad.isLoaded)
            ad.show(map.getService(TTPAppInfo::class.java).activity)
            idle()
            val loads = if (preloading) listOf("loaded", "loaded") else listOf("loaded")
            assertEquals(loads + listOf("shown", "ilrd", "closed"), recorder.events)
        }
        // Repeated getAppOpenAd(true) calls must return one shared instance; only the preloading
        // variant is checked for this.
        assertSame(ads.getAppOpenAd(true), ads.getAppOpenAd(true))

        val recorder = Recorder()
        // A non-preloading app-open ad given an empty key records only failed, with no loaded
        // event.
        val failing = ads.getAppOpenAd(false)
        failing.setAdListener(recorder)
        failing.loadAd(map.getService(TTPAppInfo::class.java).activity, "")
        idle()
        assertEquals(listOf("failed"), recorder.events)
    }

    @Test
    fun dynamicModeLoadsOverFloorUnitsShowsAndKeepsAdHistory() {
        // Both ad types use the same three tiers: floor unit f, hard floor unit h and no-floor
        // unit n.
        val units = """{"mode": "dynamic", "dynamic": {"floorAdUnits": ["f"], "hardFloorAdUnits": ["h"], "noFloorAdUnit": "n"}}"""
        val map = startHost("""{"interstitials": $units, "rewardedAds": $units}""")
        val ads = map.getService(TTPAdsManager::class.java)
        val recorder = Recorder()
        val inter = ads.createInterstitialManager(recorder.interstitial)
        val rv = ads.createRewardedVideoManager(recorder)
        inter.loadAd()
        rv.loadAd()
        idle()
        assertTrue(inter.isLoaded && rv.isLoaded)
        inter.show()
        rv.show { _, _, _ -> }
        idle()
        // Each ad type closes once, so two closed events in total.
        assertEquals(2, recorder.events.count { it == "closed" })

        val history = map.getService(TTPAdHistoryCollector::class.java).dao
        val rows = history.getForAdUnit("h")
        // distinct().sorted() makes the check independent of the order in which the two ad types
        // wrote their rows.
        assertEquals(listOf("INTERSTITIALS", "REWARDED_ADS"), rows.map { it.adType }.distinct().sorted())
        assertTrue(rows.all { it.active && it.adProvider.isNotEmpty() })
        // Unit f holds one row per ad type, each with provider sentinel, and n holds no rows at
        // all.
        assertEquals(listOf("sentinel", "sentinel"), history.getForAdUnit("f").map { it.adProvider })
        assertTrue(history.getForAdUnit("n").isEmpty())
    }
}
