/*
 * Forwards one user privacy decision to many ad network SDKs, turning a single consent boolean
 * into each SDK's own privacy call. setConsent reads TTPConsentData and picks one of three paths.
 * A CCPA jurisdiction gets the do-not-sell style setters. Otherwise, a GDPR fan-out runs when
 * providers should be set, or only Unity Ads and Pangle are updated when they should not. The
 * helpers keep no state between calls: each one logs and then writes straight into its SDK's
 * global privacy settings.
 */
package com.caltavia.ttplugins.adsmanager

import android.content.Context
import android.util.Log

import com.applovin.sdk.AppLovinPrivacySettings
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPConsentData
import com.caltavia.ttplugins.core.interfaces.Analytics
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPForwardConsent
import com.facebook.ads.AdSettings
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.inmobi.sdk.InMobiSdk
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import com.unity3d.ads.metadata.MetaData
import com.unity3d.mediation.LevelPlay
import com.vungle.ads.VunglePrivacySettings

import org.json.JSONException
import org.json.JSONObject

import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.ConsentOptions

/**
 * Implements TTPForwardConsent over the SDKs imported above; the service map is only used at
 * construction to look up Analytics.
 */
class TTPForwardConsentImpl(
    serviceMap: TTPServiceManager.ServiceMap
) : TTPForwardConsent {

    companion object {
        private const val TAG = "TTPForwardConsent"
    }

    /**
     * Nullable because the lookup in init stores whatever the service map returns for Analytics.
     */
    private var mAnalytics: Analytics?

    init {
        mAnalytics = serviceMap.getService(Analytics::class.java)
    }

    /**
     * CCPA fan-out to nine networks. Here gotConsent true means sale or sharing is allowed, so
     * helpers whose SDK takes an opt-out flag invert it. InMobi and Pangle get no CCPA call.
     */
    private fun setConsentCCPA(context: Context, gotConsent: Boolean) {
        Log.d(TAG, "setConsentCCPA:: ")
        setConsentDTExchangeCCPA(gotConsent)
        setConsentAppLovinCCPA(context, gotConsent)
        setConsentFacebookCCPA(gotConsent)
        setConsentIronSourceCCPA(gotConsent)
        setConsentVungleCCPA(gotConsent)
        setConsentMintegralCCPA(gotConsent, context)
        setConsentUnityAdsCCPA(context, gotConsent)
        setConsentBigoAdsCCPA(context, gotConsent)
        setConsentMolocoCCPA(gotConsent)
    }

    /**
     * GDPR fan-out to ten networks; Facebook gets no GDPR call. gdprMessageVersion reaches only DT
     * Exchange, while the other helpers send just the boolean.
     */
    private fun setConsentGDPR(
        context: Context,
        gotConsent: Boolean,
        isUA: Boolean,
        isInEU: Boolean,
        gdprMessageVersion: String?
    ) {
        Log.d(TAG, "setConsentGDPR:: ")
        setConsentDTExchange(gotConsent, gdprMessageVersion, isUA, isInEU)
        setConsentApplovin(gotConsent, isUA, isInEU)
        setConsentIronSource(gotConsent, isUA, isInEU)
        setConsentVungle(gotConsent, isUA, isInEU)
        setConsentMintegral(context, gotConsent, isUA, isInEU)
        setConsentInMobi(gotConsent, isUA, isInEU)
        setConsentUnityAds(context, gotConsent, isUA, isInEU)
        setConsentBigoAds(context, gotConsent, isUA, isInEU)
        setConsentMoloco(gotConsent)
        setConsentPangle(gotConsent, isUA, isInEU)
    }

    private fun setConsentIronSourceCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentIronSourceCCPA gotConsent " + (if (gotConsent) "YES" else "NO"))
        Log.d(TAG, "setConsentIronSourceCCPA setDoNotSell " + (if (gotConsent) "NO" else "YES"))
        // LevelPlay metadata takes strings, so gotConsent=false becomes do_not_sell="true" and
        // gotConsent=true becomes "false".
        LevelPlay.setMetaData("do_not_sell", if (!gotConsent) "true" else "false")
    }

    private fun setConsentDTExchangeCCPA(gotConsent: Boolean) {
        // IAB US Privacy string: version 1, notice given, opt-out of sale, then the last flag.
        // Consent gives "1YNN" (not opted out) and no consent gives "1YYN" (opted out).
        val ccpaString = if (gotConsent) "1YNN" else "1YYN"
        Log.d(
            TAG,
            "setConsentDTExchangeCCPA gotConsent " + (if (gotConsent) "YES" else "NO") + " ccpaString " + ccpaString
        )

        //set consent
        InneractiveAdManager.setUSPrivacyString(ccpaString)
    }

    private fun setConsentDTExchange(
        gotConsent: Boolean,
        gdprMessageVersion: String?,
        isUA: Boolean,
        isInEU: Boolean
    ) {
        Log.d(
            TAG,
            "setConsentDTExchange gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO") + " gdprMessageVersion " + gdprMessageVersion
        )
        // The consent flag is always sent. A consent string is only sent when consent is given,
        // using "1.0" if the caller passed a null version.
        InneractiveAdManager.setGdprConsent(gotConsent)
        if (gotConsent) {
            InneractiveAdManager.setGdprConsentString(gdprMessageVersion ?: "1.0")
        }
    }

    /**
     * setConsentGDPR calls the three-argument overload below, not this one; both send the same
     * flag to AppLovin.
     */
    private fun setConsentApplovin(
        context: Context,
        gotConsent: Boolean,
        isUA: Boolean,
        isInEU: Boolean
    ) {
        Log.d(
            TAG,
            "setConsentApplovin gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO")
        )
        AppLovinPrivacySettings.setHasUserConsent(gotConsent)
    }

    private fun setConsentApplovin(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        Log.d(
            TAG,
            "setConsentApplovin gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO")
        )
        AppLovinPrivacySettings.setHasUserConsent(gotConsent)
    }

    private fun setConsentFacebookCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentFacebookCCPA gotConsent " + (if (gotConsent) "YES" else "NO"))
        Log.d(TAG, "setConsentFacebookCCPA setDataProcessingLDU " + (if (gotConsent) "NO" else "YES"))
        if (gotConsent)
            // Consent sends an empty options array. No consent sends the "LDU" option with the
            // numeric arguments 1 and 1000.
            AdSettings.setDataProcessingOptions(arrayOfNulls(0))
        else
            AdSettings.setDataProcessingOptions(arrayOf("LDU"), 1, 1000)
    }

    private fun setConsentVungleCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentVungleCCPA gotConsent " + (if (gotConsent) "YES" else "NO"))
        VunglePrivacySettings.setCCPAStatus(gotConsent)
    }

    private fun setConsentVungle(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        Log.d(
            TAG,
            "setConsentVungle gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO")
        )
        // The message version is the fixed "1.0.0", not the gdprMessageVersion that DT Exchange
        // receives.
        VunglePrivacySettings.setGDPRStatus(gotConsent, "1.0.0")
    }

    private fun setConsentMintegralCCPA(gotConsent: Boolean, context: Context) {
        Log.d(TAG, "setConsentMintegralCCPA gotConsent " + (if (gotConsent) "YES" else "NO"))
        Log.d(TAG, "setConsentMintegralCCPA setDoNotTrackStatus " + (if (gotConsent) "NO" else "YES"))
        // Inverted flag: gotConsent=false sets do-not-track to true.
        MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(context, !gotConsent)
    }

    private fun setConsentMintegral(
        context: Context,
        gotConsent: Boolean,
        isUA: Boolean,
        isInEU: Boolean
    ) {
        Log.d(
            TAG,
            "setConsentMintegral gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO")
        )
        // Mintegral takes an int status: 1 for consent, 0 otherwise.
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(context, if (gotConsent) 1 else 0)
    }

    private fun setConsentAppLovinCCPA(context: Context, gotConsent: Boolean) {
        Log.d(TAG, "setConsentAppLovinCCPA gotConsent " + (if (gotConsent) "YES" else "NO"))
        Log.d(TAG, "setConsentAppLovinCCPA setDoNotSell " + (if (gotConsent) "NO" else "YES"))

        // Inverted flag: consent means do-not-sell is false.
        AppLovinPrivacySettings.setDoNotSell(!gotConsent)
    }

    private fun setConsentUnityAdsCCPA(context: Context, gotConsent: Boolean) {
        Log.d(TAG, "setConsentUnityAdsCCPA gotConsent " + (if (gotConsent) "YES" else "NO"))
        // A fresh MetaData is built for each call and must be committed for the key to take
        // effect. The CCPA path writes "privacy.consent" and the GDPR path writes "gdpr.consent",
        // so the two paths set different keys.
        val metaData = MetaData(context)
        metaData.set("privacy.consent", gotConsent)
        metaData.commit()
    }

    private fun setConsentUnityAds(
        context: Context,
        gotConsent: Boolean,
        isUA: Boolean,
        isInEU: Boolean
    ) {
        Log.d(
            TAG,
            "setConsentUnityAds gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO")
        )
        val metaData = MetaData(context)
        metaData.set("gdpr.consent", gotConsent)
        metaData.commit()
    }

    private fun setConsentPangle(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        Log.d(
            TAG,
            "setConsentPangle gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO")
        )
        // Pangle takes an int: 1 when consent is given, 0 otherwise. This helper is reached from
        // the full GDPR fan-out and from the fallback in setConsent.
        PAGConfig.setGDPRConsent(if (gotConsent) 1 else 0)
    }

    private fun setConsentIronSource(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        Log.d(
            TAG,
            "setConsentIronSource gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO")
        )

        // Unlike the CCPA helper, which writes string metadata, the GDPR path uses LevelPlay's
        // boolean consent call.
        LevelPlay.setConsent(gotConsent)
    }

    private fun setConsentInMobi(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        Log.d(TAG, "setConsentInMobi gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO"))

        // "gdpr" is always "1" here because this helper only runs on the GDPR path. If put throws,
        // the stack trace is printed and the partly filled object is still passed to
        // updateGDPRConsent.
        val consentObj = JSONObject()
        try {
            consentObj.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, gotConsent)
            consentObj.put("gdpr", "1")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        InMobiSdk.updateGDPRConsent(consentObj)
    }

    private fun setConsentMoloco(gotConsent: Boolean) {
        Log.d(TAG, "setConsentMoloco gotConsent " + (if (gotConsent) "YES" else "NO"))

        // gotConsent is passed as the first positional constructor argument. The CCPA helper below
        // instead sets only the named isDoNotSell argument.
        MolocoPrivacy.setPrivacy(MolocoPrivacy.PrivacySettings(gotConsent))
    }

    private fun setConsentMolocoCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentMolocoCCPA gotConsent " + (if (gotConsent) "YES" else "NO"))
        Log.d(TAG, "setConsentMolocoCCPA isDoNotSell " + (if (gotConsent) "NO" else "YES"))
        MolocoPrivacy.setPrivacy(MolocoPrivacy.PrivacySettings(isDoNotSell = !gotConsent))
    }

    private fun setConsentBigoAds(
        context: Context,
        gotConsent: Boolean,
        isUA: Boolean,
        isInEU: Boolean
    ) {
        Log.d(
            TAG,
            "setConsentBigoAds gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO")
        )

        // Bigo takes the boolean as given under ConsentOptions.GDPR. The CCPA helper passes the
        // same uninverted boolean under ConsentOptions.CCPA.
        BigoAdSdk.setUserConsent(
            context,
            ConsentOptions.GDPR,
            gotConsent
        )
    }

    private fun setConsentBigoAdsCCPA(context: Context, gotConsent: Boolean) {
        Log.d(TAG, "setConsentBigoAdsCCPA gotConsent " + (if (gotConsent) "YES" else "NO"))

        BigoAdSdk.setUserConsent(
            context,
            ConsentOptions.CCPA,
            gotConsent
        )
    }

    /**
     * The jurisdiction check comes first, so a CCPA user gets only the CCPA calls whatever
     * shouldSetProvidersConsent returns. Example: isCcpaJurisdiction=false with
     * shouldSetProvidersConsent()=false reaches only Unity Ads and Pangle. gotConsent() is read
     * again at each call site, not cached.
     */
    override fun setConsent(context: Context, consentData: TTPConsentData) {
        Log.d(TAG, "setConsent::")
        if (consentData.isCcpaJurisdiction) {
            setConsentCCPA(context, consentData.gotConsent())
        } else {
            // Gdpr
            if (consentData.shouldSetProvidersConsent()) {
                setConsentGDPR(
                    context,
                    consentData.gotConsent(),
                    consentData.isUA,
                    consentData.isInEU,
                    consentData.version
                )
            } else {
                // In this branch every network other than Unity Ads and Pangle receives no call at
                // all.
                setConsentUnityAds(
                    context,
                    consentData.gotConsent(),
                    consentData.isUA,
                    consentData.isInEU
                )
                setConsentPangle(consentData.gotConsent(), consentData.isUA, consentData.isInEU)
            }
        }
    }
}
