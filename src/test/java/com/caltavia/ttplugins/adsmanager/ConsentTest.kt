/*
 * Checks that the ads manager's consent forwarder passes a TTPConsentData map on to each ad
 * network's privacy setting, read back through that network's own getter. Each call to forward
 * starts a fresh host and calls setConsent with the host activity and the given entries. Most
 * cases run once with consent given and once refused, so a setting stuck at either value fails one
 * of the passes. The network settings are static and persist between calls, which the last test
 * relies on.
 */
package com.caltavia.ttplugins.adsmanager

import com.applovin.sdk.AppLovinPrivacySettings
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.caltavia.ttplugins.core.common.TTPAppInfo
import com.caltavia.ttplugins.core.common.TTPConsentData
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdsManager
import com.caltavia.ttplugins.startHost
import com.facebook.ads.AdSettings
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.inmobi.sdk.InMobiSdk
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import com.unity3d.ads.metadata.MetaData
import com.unity3d.mediation.LevelPlay
import com.vungle.ads.VunglePrivacySettings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.ConsentOptions

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private fun forward(vararg entries: Pair<String, Any>) {
        val map = startHost()
        map.getService(TTPAdsManager::class.java).forwardConsent.setConsent(
            map.getService(TTPAppInfo::class.java).activity, TTPConsentData(hashMapOf(*entries)))
    }

    /**
     * Entries for an EU user with providers' consent enabled. The version is checked only through
     * the Inneractive consent string.
     */
    private fun gdpr(consent: Boolean) = forward(
        "shouldSetProvidersConsent" to true, "gotConsent" to consent, "isInEU" to true, "version" to "v2")

    @Test
    fun gdprConsentGivenAndRefusedReachesEveryNetwork() {
        for (consent in listOf(true, false)) {
            gdpr(consent)
            assertEquals(consent, AppLovinPrivacySettings.hasUserConsent())
            // PAGConfig and MBridge report consent as an int, 1 for given and 0 for refused; the
            // other networks report booleans.
            assertEquals(if (consent) 1 else 0, PAGConfig.getGDPRConsent())
            assertEquals(consent, InneractiveAdManager.getGdprConsent())
            assertEquals(consent, InMobiSdk.getGDPRConsent().getBoolean(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE))
            assertEquals(if (consent) 1 else 0, MBridgeSDKFactory.getMBridgeSDK().consentStatus)
            assertEquals(consent, MolocoPrivacy.privacySettings.isUserConsent)
            assertEquals(consent, MetaData.getCommitted("gdpr.consent"))
            assertEquals(consent, LevelPlay.getConsent())
            assertEquals(consent, VunglePrivacySettings.getGDPRStatus())
            assertEquals(consent, BigoAdSdk.getUserConsent(ConsentOptions.GDPR))
        }
        // Read after the loop, so this is the value left by the refused pass; the version is
        // forwarded either way.
        assertEquals("v2", InneractiveAdManager.getGdprConsentString())
    }

    @Test
    fun ccpaConsentGivenAndRefusedSetsTheDoNotSellFlags() {
        for (consent in listOf(true, false)) {
            forward("isCcpaJurisdiction" to true, "shouldSetProvidersConsent" to true, "gotConsent" to consent)
            // In the IAB US Privacy string the third letter is the opt-out of sale, so it is N
            // when consent is given and Y when refused.
            assertEquals(if (consent) "1YNN" else "1YYN", InneractiveAdManager.getUSPrivacyString())
            assertEquals(!consent, AppLovinPrivacySettings.isDoNotSell())
            // Refusal sets the LDU data processing option in AdSettings, and given consent leaves
            // an empty array.
            assertArrayEquals(if (consent) arrayOf() else arrayOf("LDU"), AdSettings.getDataProcessingOptions())
            // LevelPlay stores do_not_sell as the string "true" or "false", the inverse of
            // consent.
            assertEquals((!consent).toString(), LevelPlay.getMetaData("do_not_sell"))
            assertEquals(consent, VunglePrivacySettings.getCCPAStatus())
            assertEquals(!consent, MBridgeSDKFactory.getMBridgeSDK().doNotTrackStatus)
            assertEquals(consent, MetaData.getCommitted("privacy.consent"))
            assertEquals(consent, BigoAdSdk.getUserConsent(ConsentOptions.CCPA))
            assertEquals(!consent, MolocoPrivacy.privacySettings.isDoNotSell)
        }
    }

    @Test
    fun withoutProvidersConsentOnlyUnityAdsAndPangleAreTold() {
        // gdpr(false) first sets every network to refused. The second call omits
        // shouldSetProvidersConsent, so among the networks checked only Unity Ads metadata and
        // PAGConfig switch to given, while AppLovin and LevelPlay keep false.
        gdpr(false)
        forward("gotConsent" to true)
        assertEquals(true, MetaData.getCommitted("gdpr.consent"))
        assertEquals(1, PAGConfig.getGDPRConsent())
        assertEquals(false, AppLovinPrivacySettings.hasUserConsent())
        assertEquals(false, LevelPlay.getConsent())
    }
}
