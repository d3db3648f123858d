/*
 * Tests TTPAdjustImpl against the Adjust stub: the adid sent to Unity after the first session,
 * attribution turned into an installation message, deep links from intents and from the
 * deferred-link callback, and event and purchase tracking. Unity messages collect across the whole
 * run, so each test first records how many exist and sentSince reads only the newer ones.
 */
package com.privotec.ttplugins.tt_plugins_adjust

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.interfaces.AppsFlyer
import com.caltavia.ttplugins.startHost
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdjustTest {
    private val config = """{"adjust":{"adjustToken":"t","adjustPurchaseEventToken":"p"}}"""

    /**
     * Returns the argument (index 2) of each message after position start whose method (index 1)
     * matches.
     */
    private fun sentSince(start: Int, method: String) =
        UnityPlayer.getSentMessages().drop(start).filter { it[1] == method }.map { it[2] }

    @Test
    fun sessionSendsTheAdjustIdToUnityAndAttributionReachesTheGame() {
        val start = UnityPlayer.getSentMessages().size
        val adjust = startHost(config).getService(AppsFlyer::class.java) as TTPAdjustImpl
        // Compared as a set because the adid may be sent more than once, but it must always be the
        // same value.
        assertEquals(setOf(Adjust.adid), sentSince(start, "OnAdjustIdReceived").toSet())
        assertEquals(Adjust.adid, adjust.getAdjustId())

        val attribution = AdjustAttribution().apply { network = "net"; campaign = "Summer Sale (123)" }
        // Fires the attribution listener twice. single() below then requires the installation
        // message to be sent once in total, not once per call.
        repeat(2) { Adjust.config.onAttributionChangedListener.onAttributionChanged(attribution) }
        val installation = JSONObject(sentSince(start, "AdjustInstallationReceived").single())
        assertEquals("net", installation.getString("mediaSource"))
        // "Summer Sale (123)" splits into the id 123 taken from the parentheses and the name
        // "Summer Sale" before them.
        assertEquals("123", installation.getString("campaignId"))
        assertEquals("Summer Sale", installation.getString("campaignName"))
    }

    @Test
    fun trackedDeepLinkIsForwardedOnceAndRefusedOnResume() {
        val start = UnityPlayer.getSentMessages().size
        val link = "game://open?adj_t=abc"
        val controller = Robolectric.buildActivity(Activity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        val adjust = TTPServiceManager.start(controller.get(), JSONObject(config)).serviceMap
            .getService(AppsFlyer::class.java) as TTPAdjustImpl
        // Pausing and resuming with the launch intent unchanged must not forward the same link a
        // second time.
        controller.pause().resume()
        // A new intent carrying a changed link is forwarded on the following resume.
        controller.get().intent = Intent(Intent.ACTION_VIEW, Uri.parse("$link&n=2"))
        controller.pause().resume()
        assertEquals(listOf(link, "$link&n=2"), sentSince(start, "OnAdjustDeeplinkReceived"))

        // The callback returns false, so Adjust itself does not open the deferred link, yet the
        // link still reaches Unity.
        assertFalse(adjust.launchReceivedDeeplink(Uri.parse("game://deferred")))
        assertEquals("game://deferred", sentSince(start, "OnAdjustDeeplinkReceived").last())
    }

    @Test
    fun unityEventAndPurchaseAreTracked() {
        val adjust = startHost(config).getService(AppsFlyer::class.java) as TTPAdjustImpl
        // Cleared because host starts earlier in the run may already have tracked into this shared
        // static list.
        Adjust.events.clear()
        adjust.logEventUnity("e", """{"level":"3"}""", 1.5f, "USD")
        adjust.logEventUnity("free", "{}", 0f, "USD")
        adjust.reportPurchase(2f, "EUR", "sku")
        adjust.reportPurchase(0f, "EUR", "sku")

        // Four calls give three events: the zero-amount purchase is not tracked, while the
        // zero-revenue event is tracked without revenue.
        val (event, free, purchase) = Adjust.events
        assertEquals(3, Adjust.events.size)
        assertEquals(mapOf("level" to "3"), event.callbackParameters)
        assertEquals(1.5, event.revenue, 0.0)
        assertTrue(free.revenue == null)
        assertEquals("p", purchase.eventToken)
        assertEquals("EUR", purchase.currency)
    }
}
