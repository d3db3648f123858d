/*
 * Connects the Adjust SDK to the plugin's service framework. The constructor takes its
 * collaborators and Adjust settings from the service map, registers for lifecycle, connectivity
 * and consent changes, and then calls initAdjust. initAdjust starts the SDK only once a token
 * exists and both age and consent are known. After start-up, the ad id and attribution arrive
 * through SDK callbacks and pass through setUserProperties and reportAttributionEvent into local
 * storage, the analytics service and the delegate. Purchases, CPE events, delegate-driven events
 * and ad revenue are forwarded to Adjust; mAdId, mAdjustAttribution, mSdkInitialized and the
 * reported flags are the state these paths share.
 */
package com.privotec.ttplugins.tt_plugins_adjust

import android.net.Uri
import android.util.Log

import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustEventFailure
import com.adjust.sdk.AdjustEventSuccess
import com.adjust.sdk.AdjustSessionFailure
import com.adjust.sdk.AdjustSessionSuccess
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.adjust.sdk.OnAttributionChangedListener
import com.adjust.sdk.OnDeferredDeeplinkResponseListener
import com.adjust.sdk.OnEventTrackingFailedListener
import com.adjust.sdk.OnEventTrackingSucceededListener
import com.adjust.sdk.OnSessionTrackingFailedListener
import com.adjust.sdk.OnSessionTrackingSucceededListener
import com.privotec.ttplugins.tt_plugins_adjust.unity.TTPUnityAdjustDelegate
import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.TTPSessionMgr
import com.caltavia.ttplugins.core.common.TTPAppInfo
import com.caltavia.ttplugins.core.common.TTPAttribution
import com.caltavia.ttplugins.core.common.TTPConfiguration
import com.caltavia.ttplugins.core.common.TTPConnectivityManager
import com.caltavia.ttplugins.core.common.TTPErrorCenter
import com.caltavia.ttplugins.core.common.TTPErrorCode
import com.caltavia.ttplugins.core.common.TTPEventsFileHandler
import com.caltavia.ttplugins.core.common.TTPLocalStorage
import com.caltavia.ttplugins.core.common.TTPUtils
import com.caltavia.ttplugins.core.enums.AudienceMode
import com.caltavia.ttplugins.core.enums.ConsentType
import com.caltavia.ttplugins.core.enums.TTPMMPType
import com.caltavia.ttplugins.core.enums.TTPMediationType
import com.caltavia.ttplugins.core.interfaces.Adjust
import com.caltavia.ttplugins.core.interfaces.Analytics
import com.caltavia.ttplugins.core.interfaces.AppsFlyer
import com.caltavia.ttplugins.core.interfaces.PrivacySettings
import com.caltavia.ttplugins.core.interfaces.TTPIageSetListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAdsManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.caltavia.ttplugins.core.interfaces.delegates.AppLifeCycleOptionalListener
import com.caltavia.ttplugins.core.interfaces.internal.TTPService
import com.caltavia.ttplugins.core.interfaces.internal.TTPUnityMessenger

import java.util.HashMap
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both the AppsFlyer and Adjust service interfaces plus six Adjust listener interfaces.
 * initAdjust registers this instance as every one of those listeners, so the SDK's session,
 * attribution, event and deferred deep link results come back to the override methods further
 * down.
 */
class TTPAdjustImpl : AppLifeCycleOptionalListener, TTPService, AppsFlyer, Adjust, OnSessionTrackingSucceededListener, OnSessionTrackingFailedListener, OnAttributionChangedListener, OnEventTrackingSucceededListener, OnEventTrackingFailedListener, OnDeferredDeeplinkResponseListener {
    /**
     * Empty until the first onResume. It is regenerated on each new session and copied into the
     * payload built by reportAttributionEventToFirebase.
     */
    private var mSessionId: String = ""
    private var mAdjustToken = ""
    private var mPurchaseEventToken = ""
    private var mAccumRevEventToken = ""
    /**
     * Maps CPE event names to Adjust event tokens. It is null when the additional config has no
     * "adjust_cpe_tokens" object; logCpeEvent then records MMP_Event_Token for every event.
     */
    private var mAdjustCpeTokensMap: JSONObject? = null
    /**
     * Read from a string resource. It is empty when the activity or its resources are null, and
     * initAdjust passes it to setFbAppId only when it is non-empty.
     */
    private var mMetaAppId = ""
    private var mAppInfo: TTPAppInfo
    private val mPrivacySettings: PrivacySettings?
    private var mConnectivityManager: TTPConnectivityManager
    private val mAnalytics: Analytics?
    private var mLocalStorage: TTPLocalStorage
    private var adsManager: TTPAdsManager? = null
    private val deepLinkValidator = TTPAdjustDeepLinkValidator()
    /**
     * Kept as a field so the same instance is handed to mPrivacySettings. initAdjust adds it only
     * when the audience mode is MIXED_UNKNOWN, and it re-runs initAdjust once the age is set.
     */
    private var ttpAgeSetListener: TTPIageSetListener
    /**
     * Registered once in the constructor. Every consent update re-runs initAdjust, which is
     * harmless after start-up because of the mSdkInitialized guard.
     */
    private var consentListener: PrivacySettings.Listener
    private var mTTPAttribution: TTPAttribution
    /**
     * Set only right after Adjust.initSdk. It makes initAdjust run the SDK start at most once per
     * instance and gates reportPurchase, reportAdView and the deep link check in onResume.
     */
    private var mSdkInitialized = false
    /**
     * Caches the latest attribution from getAttribution or onAttributionChanged. The getAdid
     * callback can then report it once the id arrives, whichever callback finishes first.
     */
    private var mAdjustAttribution: AdjustAttribution? = null
    /**
     * These flags live only in memory, so each destination gets at most one report per instance.
     * This differs from the persisted counter used in reportAttributionEventToFirebase.
     */
    private var mAttributionReportedToDDNA = false
    private var mAttributionReportedToFirebase = false
    private var mAdjustDebug = false
    private var mSendAfAdView = false
    /**
     * Stays null when the service map has no messenger, and every use checks it first.
     */
    private var mAdjustDelegate: TTPUnityAdjustDelegate? = null
    /**
     * Seeded from local storage, so a previously stored id lets initAdjust skip the asynchronous
     * getAdid call. Session callbacks overwrite it later.
     */
    private var mAdId: String? = null

    /**
     * Every field that initAdjust reads (token, privacy settings, meta app id, delegate, mAdId)
     * must be assigned before the final initAdjust call. That call may return early and leave the
     * start to the consent or age listener.
     */
    constructor(serviceMap: TTPServiceManager.ServiceMap, globalConfig: JSONObject?) : super() {
        mAppInfo = serviceMap.getService(TTPAppInfo::class.java)
        mPrivacySettings = serviceMap.getService(PrivacySettings::class.java)
        mConnectivityManager = serviceMap.getService(TTPConnectivityManager::class.java)
        mAnalytics = serviceMap.getService(Analytics::class.java)
        mLocalStorage = serviceMap.getService(TTPLocalStorage::class.java)
        adsManager = serviceMap.getService(TTPAdsManager::class.java)
        ttpAgeSetListener = TTPIageSetListener {
            Log.d(TAG, "ageWasSetInMixedMode")
            initAdjust()
        }
        consentListener = PrivacySettings.Listener {
            Log.d(TAG, "onConsentUpdate")
            initAdjust()
        }
        mTTPAttribution = serviceMap.getService(TTPAttribution::class.java)
        // optString returns an empty string for a missing key. A config without "adjustToken"
        // therefore leaves mAdjustToken empty, and initAdjust records MMP_Token_Missing and stops.
        val adjustConfig = serviceMap.getService(TTPConfiguration::class.java).getConfiguration(CONFIG_NAME)
        val additionalConfig = serviceMap.getService(TTPConfiguration::class.java).getConfiguration("additionalConfig")
        mAdjustToken = adjustConfig.optString("adjustToken")
        mAdjustDebug = adjustConfig.optBoolean("adjustDebug", false)
        mPurchaseEventToken = adjustConfig.optString("adjustPurchaseEventToken")
        mAccumRevEventToken = adjustConfig.optString("adjustUserAdRevenueToken")
        // Ad view reporting is on unless the additional config explicitly sets this key to false.
        mSendAfAdView = additionalConfig.optBoolean(SEND_AF_AD_VIEW, true)
        mMetaAppId = getMetaAppIdFromStrings(serviceMap)
        Log.d(TAG, "init:token=$mAdjustToken debug=$mAdjustDebug sendAfAdView=$mSendAfAdView")
        val unityMessenger = serviceMap.getService(TTPUnityMessenger::class.java)
        if (unityMessenger != null) {
            mAdjustDelegate = TTPUnityAdjustDelegate(unityMessenger)
        }
        mAdId = mLocalStorage.getString(PERSISTENCY_KEY_ADJUST_AD_ID)
        serviceMap.getService(TTPAppLifeCycleMgr::class.java).register(this)
        // Registered whether or not the SDK has started. Each change switches Adjust between
        // offline and online mode, and the SDK queues traffic while offline.
        mConnectivityManager.addListener { connected: Boolean ->
            Log.d(TAG, "onConnectivityChanged:: connected - $connected")
            if (!connected) {
                com.adjust.sdk.Adjust.switchToOfflineMode()
            } else {
                com.adjust.sdk.Adjust.switchBackToOnlineMode()
            }
        }
        if (mPrivacySettings != null) {
            mPrivacySettings.addListener(consentListener)
        }
        // When the ads manager is not ready yet, a setup listener fills it in later.
        // reportAttributionEventToFirebase checks for null, so the "sot" keyword is skipped if
        // attribution is reported before setup completes.
        if (adsManager == null) {
            val mgr = serviceMap.getService(TTPServiceManager::class.java)
            mgr.addSetupListener { map: TTPServiceManager.ServiceMap ->
                adsManager = map.getService(TTPAdsManager::class.java)
            }
        }
        // The CPE map must be read before initAdjust so CPE events can resolve tokens as soon as
        // the SDK is up.
        readCpeEventMap(additionalConfig)
        initAdjust()
    }

    private fun readCpeEventMap(additionalConfig: JSONObject) {
        mAdjustCpeTokensMap = additionalConfig.optJSONObject("adjust_cpe_tokens")
    }

    /**
     * The checks run in this order: token present, audience mode known, consent known, not yet
     * initialized. For example, with consent UNKNOWN it returns, and the next consent update
     * re-enters from the top. MIXED_UNKNOWN returns before consent is even checked.
     */
    private fun initAdjust() {
        Log.d(TAG, "initAdjust:mSdkInitialized=$mSdkInitialized")
        if (mAdjustToken.isEmpty()) {
            TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.MMP_Token_Missing)
            Log.d(TAG, "initAdjust:token is empty")
            return
        }
        if (mPrivacySettings != null) {
            if (mPrivacySettings.getAudienceMode() === AudienceMode.MIXED_UNKNOWN) {
                Log.d(TAG, "initAdjust:: age is mixed unknown. will not initiate")
                mPrivacySettings.addListener(ttpAgeSetListener)
                return
            } else if (mPrivacySettings.getConsent() === ConsentType.UNKNOWN) {
                Log.d(TAG, "initAdjust:: consent is unknown. will not initiate")
                return
            }
        }
        if (mSdkInitialized) {
            return
        }
        // mAdjustDebug picks the sandbox environment, and its inverse is passed as the fourth
        // AdjustConfig argument.
        val environment = if (mAdjustDebug) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(mAppInfo.getActivity(), mAdjustToken, environment, !mAdjustDebug)
        config.setLogLevel(LogLevel.DEBUG)
        config.enableCostDataInAttribution()
        config.enableSendingInBackground()
        if (mMetaAppId.length > 0) {
            config.setFbAppId(mMetaAppId)
            Log.d(TAG, "initAdjust:setFbAppId metaAppId=$mMetaAppId")
        } else {
            Log.d(TAG, "initAdjust:not setting setFbAppId since metaAppId is null or empty")
        }
        // These registrations route all SDK results to this object's override methods below.
        config.setOnSessionTrackingSucceededListener(this)
        config.setOnSessionTrackingFailedListener(this)
        config.setOnAttributionChangedListener(this)
        config.setOnEventTrackingSucceededListener(this)
        config.setOnEventTrackingFailedListener(this)
        config.setOnDeferredDeeplinkResponseListener(this)
        config.setExternalDeviceId(TTPUtils.getTTClientId(mLocalStorage))
        // CHILDREN and MIXED_CHILDREN audiences turn on COPPA and Play Store kids compliance. This
        // has to happen on the config before initSdk reads it.
        if (shouldSetPlayStoreKids()) {
            config.enableCoppaCompliance()
            config.enablePlayStoreKidsCompliance()
        }
        com.adjust.sdk.Adjust.initSdk(config)
        // Set synchronously after initSdk, before any asynchronous callback, so later calls see
        // the SDK as started.
        mSdkInitialized = true
        // Handles the launch intent's deep link now; deep links on later resumes are handled in
        // onResume.
        extractIntentDeepLink()
        // Without a stored id, getAdid runs asynchronously. Its callback stores the id, notifies
        // listeners and tries to report the cached attribution, which is still null if
        // getAttribution has not answered yet. With a stored id, properties are pushed
        // immediately.
        if (mAdId.isNullOrEmpty()) {
            com.adjust.sdk.Adjust.getAdid { adid: String? ->
                mAdId = adid
                setUserProperties()
                reportAttributionEvent(mAdjustAttribution)
            }
        } else {
            setUserProperties()
        }
        // reportAttributionEvent needs both the attribution and mAdId. If getAdid is still
        // pending, this call returns early and the getAdid callback performs the report with the
        // cached value.
        com.adjust.sdk.Adjust.getAttribution { attribution: AdjustAttribution? ->
            mAdjustAttribution = attribution
            reportAttributionEvent(attribution)
        }
        setupAdjustThirdPartySharing()
    }

    /**
     * Builds the google_dma granular options. In a GDPR jurisdiction, eea is "1" and the two
     * consent flags become "1" or "0". Otherwise, or with no privacy settings, eea is "0" and both
     * options are "1". Example: a GDPR user who consented to personal data but not to personalized
     * ads gets eea 1, ad_personalization 0, ad_user_data 1.
     */
    private fun setupAdjustThirdPartySharing() {
        Log.d(TAG, "setupAdjustThirdPartySharing:: ")
        val adjustThirdPartySharing =
            AdjustThirdPartySharing(true)
        // Check GDPR status and set Adjust metadata accordingly
        if (mPrivacySettings != null) {
            if (mPrivacySettings.isGdprJurisdiction()) {
                adjustThirdPartySharing.addGranularOption(
                    "google_dma",
                    "eea",
                    "1"
                ) // "1" means this is a European user under GDPR jurisdiction
                adjustThirdPartySharing.addGranularOption(
                    "google_dma",
                    "ad_personalization",
                    if (mPrivacySettings.hasUserConsentedToPersonalizedAds()) "1" else "0"
                )
                adjustThirdPartySharing.addGranularOption(
                    "google_dma",
                    "ad_user_data",
                    if (mPrivacySettings.hasUserGrantedConsentToPersonalData()) "1" else "0"
                )
            } else {
                // User is not in a GDPR region
                adjustThirdPartySharing.addGranularOption("google_dma", "eea", "0")
                adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1")
                adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1")
            }
        } else {
            // Default values if privacySettings is null
            adjustThirdPartySharing.addGranularOption("google_dma", "eea", "0")
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", "1")
            adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", "1")
        }
        Log.d(TAG, "setupAdjustThirdPartySharing::" + adjustThirdPartySharing.getGranularOptions())
        com.adjust.sdk.Adjust.trackThirdPartySharing(adjustThirdPartySharing)
    }

    private fun extractIntentDeepLink() {
        val intent = mAppInfo.getActivity().intent
        // intent?.data is null both when there is no intent and when it carries no URI; either
        // case returns below.
        val deeplink = intent?.data
        Log.d(TAG, "extractDeepLink::$deeplink")
        if (deeplink == null) {
            return
        }

        // The validator decides whether the link is forwarded. The string form goes to the
        // delegate only when one exists.
        if (deepLinkValidator.validate(deeplink)) {
            if (mAdjustDelegate != null) mAdjustDelegate!!.onAdjustDeeplinkReceived(deeplink.toString())
        } else {
            Log.d(TAG, "extractDeepLink::URL is used or is not valid.");
        }
    }

    /**
     * The delegate is told first, even with no id; it then receives "NA" from getAdjustId. A
     * missing id records MMP_ADID_Missing and skips storage and analytics.
     */
    private fun setUserProperties() {
        Log.d(TAG, "setUserProperties::$mAdId")
        if (mAdjustDelegate != null) mAdjustDelegate!!.onAdjustIdReceived(getAdjustId())
        if (mAdId.isNullOrEmpty()) {
            TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.MMP_ADID_Missing)
            return
        }
        // Persisting the id lets the next launch seed mAdId and skip getAdid in initAdjust.
        mLocalStorage.setString(PERSISTENCY_KEY_ADJUST_AD_ID, mAdId)
        val props: MutableMap<String, String> = HashMap()
        // The key "adjustId" matches getNameForFirebaseUserProperty.
        if (mAdId != null) props["adjustId"] = mAdId!!
        if (mAnalytics != null) mAnalytics.setUserProperties(props)
    }

    /**
     * Returns false when there are no privacy settings. initAdjust, shouldReportPurchase and
     * reportAdView use it to decide compliance flags and to suppress reporting.
     */
    private fun shouldSetPlayStoreKids(): Boolean {
        return mPrivacySettings != null &&
                (mPrivacySettings.getAudienceMode() === AudienceMode.CHILDREN
                        || mPrivacySettings.getAudienceMode() === AudienceMode.MIXED_CHILDREN)
    }

    override fun forgetUser() {
        Log.d(TAG, "forgetUser::")
        // Not gated on mSdkInitialized; the request goes straight to gdprForgetMe with the current
        // activity.
        com.adjust.sdk.Adjust.gdprForgetMe(mAppInfo.getActivity())
    }

    override fun getMmpType(): String {
        // Returns the enum ordinal as a string, so reordering TTPMMPType changes this value.
        return TTPMMPType.TTP_MMP_ADJUST.ordinal.toString()
    }

    override fun logCpeEvent(eventName: String) {
        Log.d(TAG, "logCpeEvent eventName = $eventName")
        // optString gives an empty string for an unknown name. A missing map and an unmapped event
        // both fall into the error branch below.
        val eventToken = if (mAdjustCpeTokensMap != null) mAdjustCpeTokensMap!!.optString(eventName) else null
        if (eventToken == null || eventToken.isEmpty()) {
            TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.MMP_Event_Token)
            Log.d(TAG, "logCpeEvent:: event token is not configured in additional config for the event $eventName")
            return
        }
        Log.d(TAG, "logCpeEvent:: logCpeEvent to Adjust for eventToken = $eventToken")
        // Not gated on initialization or connectivity; the event goes to the SDK as is.
        com.adjust.sdk.Adjust.trackEvent(AdjustEvent(eventToken))
    }

    private fun generateSessionId() : String {
        return UUID.randomUUID().toString()
    }

    override fun onResume(sessionState: TTPSessionMgr.SessionState?) {
        Log.d(TAG, "onResume")
        // A new id is made when the session manager reports a new session or when none exists yet;
        // otherwise the current id is kept. This runs even before the SDK starts.
        mSessionId = if (TTPSessionMgr.isNewSession(sessionState))
            generateSessionId()
        else if (mSessionId.isEmpty())
            generateSessionId()
        else
            mSessionId

        // Before start-up, initAdjust itself calls extractIntentDeepLink, so only resumes after
        // initialization check the intent here.
        if (!mSdkInitialized) return
        extractIntentDeepLink()
    }

    override fun onPaused() {
        Log.d(TAG, "onPaused")
    }

    /*
     * Private Method(s)
     */
    private fun shouldReportPurchase(): Boolean {
        // The checks run in this order: initialized, online, not in a children audience. Only
        // purchases check connectivity here.
        if (!mSdkInitialized) {
            Log.d(TAG, "shouldReportPurchase:: can't report purchase since adjust sdk is not initialized")
            return false
        } else if (!mConnectivityManager.isConnectedToTheInternet) {
            Log.d(TAG, "shouldReportPurchase:: can't log event since there is no the Internet Connection")
            return false
        }
        val isChildrenMode = shouldSetPlayStoreKids()
        Log.d(TAG, "shouldReportPurchase: ${!isChildrenMode}")
        return !isChildrenMode
    }

    private fun reportAttributionEventToDDNA(adjustAttribution : AdjustAttribution) {
        Log.d(TAG, "reportAttributionEventToDDNA")
        if (mAttributionReportedToDDNA) {
            Log.e(TAG, "reportAttributionEvent:: attribution already reported");
            return
        }

        // The flag is set before the analytics null check and before the payload is built. A
        // missing analytics service or an exception still uses up the single report.
        mAttributionReportedToDDNA = true;
        if (mAnalytics == null) {
            return
        }

        try {
            val isFB = !adjustAttribution.fbInstallReferrer.isNullOrEmpty()
            val attributionData = JSONObject()
            // A null or empty network is reported as "ORGANIC" in both acquisitionChannel and
            // afAttrMediaSource.
            val acquisitionChannel = if (adjustAttribution.network.isNullOrEmpty()) "ORGANIC" else adjustAttribution.network
            val ourAdId = mAdId ?: ""

            attributionData.put ("acquisitionChannel", acquisitionChannel)
            attributionData.put ("afKeywords", "")
            attributionData.put ("afAttrStatus", "")
            attributionData.put ("afAttrMessage", "")
            attributionData.put ("afAttrMediaSource", acquisitionChannel)
            attributionData.put ("afAttrCampaign", adjustAttribution.campaign ?: "")
            attributionData.put ("afAttrSiteID", "")
            attributionData.put ("afAttrSub1", adjustAttribution.creative ?: "")
            attributionData.put ("afAttrSub2", adjustAttribution.clickLabel ?: "")
            // JSONObject rejects NaN doubles, so an unknown cost amount is written as an empty
            // string instead of throwing.
            attributionData.put ("afAttrSub3", if (adjustAttribution.costAmount.isNaN()) "" else adjustAttribution.costAmount)
            attributionData.put ("afAttrSub4", adjustAttribution.costCurrency ?: "")
            attributionData.put ("afAttrSub5", "")
            attributionData.put ("afAttrClickTime", "")
            attributionData.put ("afAttrInstallTime", "")
            attributionData.put ("afAttrAgency", "")
            attributionData.put ("afAttrCostModel", adjustAttribution.costType ?: "")
            attributionData.put ("afAttrIsFacebook", isFB)
            attributionData.put ("adName", "")
            attributionData.put ("afAttrAdgroupName", adjustAttribution.adgroup ?: "")
            attributionData.put ("afAttrAdgroupID", "")
            attributionData.put ("afAttrCampaignID", "")
            attributionData.put ("afAttrAdsetName", adjustAttribution.trackerName ?: "")
            attributionData.put ("afAttrAdsetID", adjustAttribution.trackerToken ?: "")
            attributionData.put ("afAttrAdID", ourAdId)

            // Sent to the analytics service under event name "appsFlyerAttribution" with the
            // numeric and boolean arguments shown.
            mAnalytics.logEvent(3L, "appsFlyerAttribution", attributionData, false, true, true)
        } catch (e: Exception) {
            Log.e(TAG, "failed to send attribution data to deltaDna. Exception - ${e.message}")
        }
    }

    private fun reportAttributionEventToFirebase(adjustAttribution : AdjustAttribution) {
        Log.d(TAG, "reportAttributionEventToFirebase")
        val acquisitionChannel = if (adjustAttribution.network.isNullOrEmpty()) "ORGANIC" else adjustAttribution.network
        val campaignParser = TTPAdjustCampaignParser(adjustAttribution.campaign)
        val offerId = campaignParser.offerIdOrName
        val offerName = campaignParser.offerName

        // The counter is persisted and advances on every call, capped at 3. The game report fires
        // only when the stored value read here is exactly 1. For example, the first call ever
        // reads 0 and stores 1; the second reads 1, reports to the game and stores 2; the third
        // stores 3; after that the value stays 3.
        val reportedCounter = mLocalStorage.getInt(REPORTED_TO_FIREBASE_COUNTER, 0)
        if (reportedCounter == 1) {
            mTTPAttribution.handleAttributionReportToGame(mAdjustDelegate, getAdjustId(), offerId, offerName, acquisitionChannel)
        }
        mLocalStorage.setInt(REPORTED_TO_FIREBASE_COUNTER, if (reportedCounter < 3) reportedCounter+1 else reportedCounter)

        // The in-memory flag is checked after the counter update, so repeat calls within one
        // instance still move the counter.
        if (mAttributionReportedToFirebase) {
            Log.e(TAG, "reportAttributionEvent:: attribution already reported");
            return
        }

        mAttributionReportedToFirebase = true
        if (adsManager != null) {
            // The ads manager gets the acquisition channel as the "sot" request keyword, at most
            // once per instance.
            adsManager!!.setKeywordForRequest("sot", acquisitionChannel);
        }
        if (mAnalytics == null) {
            return
        }

        try {
            val attributionData = JSONObject()

            val attributionParams = JSONObject()
            val campaign = adjustAttribution.campaign ?: ""
            val ourAdId = mAdId ?: ""

            attributionData.put ("afAttrMediaSource", acquisitionChannel)
            attributionData.put ("afAttrCampaign", campaign)
            attributionData.put ("afAttrAdsetName", adjustAttribution.trackerName ?: "")
            attributionData.put ("adName", adjustAttribution.costType ?: "")
            attributionData.put ("afAttrSiteID", "")
            attributionData.put ("acquisitionChannel", "")
            attributionData.put ("afKeywords", "")
            attributionData.put ("afAttrSub1", adjustAttribution.creative ?: "")
            attributionData.put ("afAttrSub5", adjustAttribution.clickLabel ?: "")
            attributionData.put ("afAttrAgency", adjustAttribution.costCurrency ?: "")
            // The same NaN guard as in the other payload keeps JSONObject.put from throwing on an
            // unknown cost.
            attributionData.put ("afAttrCampaignID", if (adjustAttribution.costAmount.isNaN()) "" else adjustAttribution.costAmount)
            attributionData.put ("afAttrAdsetID", adjustAttribution.trackerToken ?: "")
            attributionData.put ("afAttrAdID", ourAdId)
            attributionData.put ("afAttrAdgroupName", adjustAttribution.adgroup ?: "")
            attributionData.put ("afAttrAdgroupID", "")
            // Empty if no onResume has run yet.
            attributionData.put ("sessionId", mSessionId)
            attributionData.put ("mmp", "adjust")

            Log.d(TAG, "reportAttributionEventToFirebase:reporting attributionData=$attributionData")

            attributionParams.put("cost_cents_USD", "")
            attributionParams.put("af_cpi", "")
            attributionParams.put("is_first_launch", "")
            attributionParams.put("af_ad_type", "")
            attributionParams.put("af_status", "")
            attributionParams.put("af_message", "")
            attributionParams.put("af_sub2", "")
            attributionParams.put("af_sub3", "")
            attributionParams.put("af_sub4", "")
            attributionParams.put("af_video_total_length", "")
            attributionParams.put("af_video_played_length", "")
            attributionParams.put("af_playable_played_length", "")
            attributionParams.put("af_ad_time_viewed", "")
            attributionParams.put("sessionId", mSessionId)

            Log.d(TAG, "reportAttributionEventToFirebase:reporting attributionData1=$attributionParams");
            mAnalytics.logEvent(4L, "appsFlyerAttribution", attributionData, false, true, true)
        } catch (e: Exception) {
            Log.e(TAG, "failed to send attribution data to firebase. Exception - ${e.message}")
        }
    }

    /**
     * Both the attribution and mAdId are required. The two destinations are then called in order,
     * each guarded by its own reported flag.
     */
    private fun reportAttributionEvent(attributionData: AdjustAttribution?) {
        Log.d(TAG, "reportAttributionEvent::$attributionData")
        if (attributionData == null) {
            Log.e(TAG, "reportAttributionEvent:: attribution data is not fetched");
            return
        }
        if (mAdId == null) {
            TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.MMP_ADID_Missing)
            Log.e(TAG, "reportAttributionEvent:: adid is not fetched");
            return
        }

        reportAttributionEventToDDNA(attributionData)
        reportAttributionEventToFirebase(attributionData)
    }

    /**
     * Returns false and logs the reason when the SDK has not started or there is no internet
     * connection.
     */
    private fun initializedAndConnected(): Boolean {
        val logTag = "initializedAndConnected"

        if (!mSdkInitialized) {
            Log.d(TAG, "$logTag::sdk is not initialized")
            return false
        } else if (!mConnectivityManager.isConnectedToTheInternet) {
            Log.d(TAG, "$logTag::there is no the Internet Connection")
            return false
        }
        return true
    }

    private fun logAdjustEventForAutomation(eventName: String, params: JSONObject?) {
        // Only writes to logcat.
        Log.d(TAG, "event sent = $eventName. params = $params")
    }

    override fun parseAttributionData(attributionData: JSONObject?): JSONObject {
        val parsedData = JSONObject()
        // "NA" is used both when the input is null and when the key is missing. The campaign text
        // then goes through TTPAdjustCampaignParser.
        val source = attributionData?.optString("network_name", "NA") ?: "NA"
        val campaign = attributionData?.optString("campaign_name", "NA") ?: "NA"
        val parser = TTPAdjustCampaignParser(campaign)
        val offerId = parser.offerIdOrName
        val offerName = parser.offerName
        parsedData.put("mediaSource", source)
        // The parser's offerIdOrName is stored under "campaign" and offerName under "campaignId".
        parsedData.put("campaign", offerId)
        parsedData.put("campaignId", offerName)
        return  parsedData
    }

    override fun onSessionTrackingSucceeded(sessionSuccessResponseData: AdjustSessionSuccess) {
        val logTag = "onFinishedSessionTrackingSucceeded"

        Log.d(TAG, "$logTag::$sessionSuccessResponseData")
        // The response's adid replaces mAdId even when it is null, in which case setUserProperties
        // records MMP_ADID_Missing.
        mAdId = sessionSuccessResponseData.adid
        setUserProperties()
    }

    override fun onSessionTrackingFailed(sessionFailureResponseData: AdjustSessionFailure) {
        TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.MMP_Session_Tracking_Failed)
        val logTag = "onFinishedSessionTrackingFailed"
        Log.d(TAG, "$logTag::$sessionFailureResponseData")
        // Every failure records an error, but the id is adopted only when the response carries a
        // non-empty one, so a stored id is kept.
        if (!sessionFailureResponseData.adid.isNullOrEmpty()) {
            mAdId = sessionFailureResponseData.adid
            setUserProperties()
        }
    }

    override fun onAttributionChanged(attributionData: AdjustAttribution) {
        Log.d(TAG, "onAttributionChanged:$attributionData")
        // Caching here also feeds the getAdid callback if the id is still pending.
        mAdjustAttribution = attributionData
        reportAttributionEvent(attributionData)
    }

    override fun onEventTrackingSucceeded(eventSuccessResponseData: AdjustEventSuccess) {
        val logTag = "onFinishedEventTrackingSucceeded"
        Log.d(TAG, "$logTag::$eventSuccessResponseData")
    }

    override fun onEventTrackingFailed(eventFailureResponseData: AdjustEventFailure) {
        TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.MMP_Event_Failed)
        val logTag = "onFinishedEventTrackingFailed"
        Log.d(TAG, "$logTag::$eventFailureResponseData")
    }

    override fun launchReceivedDeeplink(deeplink: Uri?): Boolean {
        Log.d(TAG, "launchReceivedDeeplink::$deeplink")
        if (deeplink != null) {
            if (mAdjustDelegate != null) mAdjustDelegate!!.onAdjustDeeplinkReceived(deeplink.toString())
        }
        // Forwards the deferred link to the delegate without the validator. The SDK opens the link
        // itself only when this returns true.
        return false
    }

    override fun reportPurchase(price: Float, currency: String?) {
        // The two-argument form passes a null productId; productId is only logged.
        reportPurchase(price, currency, null)
    }

    override fun reportPurchase(price: Float, currency: String?, productId: String?) {
        val logTag = "reportPurchase"
        Log.d(TAG, "$logTag: price=$price currency=$currency productId=$productId")

        // The checks run in this order: purchase token, the shouldReportPurchase gates, zero
        // price, missing currency. A negative price passes all of them.
        if (mPurchaseEventToken.isEmpty()) {
            TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.MMP_Purchase_Token)
            Log.d(TAG, "$logTag: Can't report purchase since purchaseEventToken is empty")
            return
        }

        if (!shouldReportPurchase()) {
            return
        }

        if (price == 0f) {
            Log.d(TAG, "$logTag: Ignoring purchase report since price is zero")
            return
        }

        if (currency.isNullOrEmpty()) {
            Log.d(TAG, "$logTag: Ignoring purchase report since currency is missing")
            return
        }

        val params = JSONObject()
        params.put("eventToken", mPurchaseEventToken)
        params.put("price", price)
        params.put("currency", currency)

        logAdjustEventForAutomation(logTag, params)
        // The events file is written before the SDK call, with the same params that were logged.
        TTPEventsFileHandler.getInstance().writeEvent(logTag, "Adjust", params)
        val event = AdjustEvent(mPurchaseEventToken)
        // The float is widened to double, so 0.99f is sent as about 0.9900000095.
        event.setRevenue(price.toDouble(), currency)
        com.adjust.sdk.Adjust.trackEvent(event)
    }

    private fun getMetaAppIdFromStrings(serviceMap: TTPServiceManager.ServiceMap) : String {
        val appInfo = serviceMap.getService(TTPAppInfo::class.java)
        // Returns an empty string when the activity or its resources are null, which makes
        // initAdjust skip setFbAppId.
        return if (appInfo.getActivity() != null && appInfo.getActivity()
                .getResources() != null
        )
            appInfo.getActivity()
                .getResources().getString(R.string.facebook_application_id)
        else ""
    }

    @Throws(JSONException::class)
    private fun createAdjustEvent(eventToken: String, params: String): AdjustEvent {
        val adjustEvent = AdjustEvent(eventToken)
        var jsonParams: JSONObject? = null
        // Unparsable params leave jsonParams null, giving an event with no callback parameters.
        try {
            jsonParams = JSONObject(params)
        }catch (e : JSONException){
            e.printStackTrace()
        }
        if (jsonParams != null) {
            val keys = jsonParams.keys()
            if (keys != null) {
                while (keys.hasNext()) {
                    val key = keys.next()
                    // Each top-level value is stored as its toString form; for example {"level":3}
                    // adds level="3", and nested objects become JSON text.
                    adjustEvent.addCallbackParameter(key, jsonParams[key].toString())
                }
            }
        }
        return adjustEvent
    }

    @Throws(JSONException::class)
    fun logNonRevenueEventUnity(eventToken: String, params: String) {
        val logTag = "logEvent"
        Log.d(TAG, "$logTag::$eventToken params=$params")
        var eventParams = JSONObject()
        try {
            eventParams = JSONObject(params)
        }catch (e:JSONException){
            Log.d(TAG, "logNonRevenueEventUnity:$e")
        }
        TTPEventsFileHandler.getInstance().writeEvent(eventToken, "Adjust", eventParams)
        // eventToken is added after the file write, so it appears in the log but not in the events
        // file.
        eventParams.put("eventToken", eventToken)
        logAdjustEventForAutomation("logNonRevenueEventUnity", eventParams)
        val event = createAdjustEvent(eventToken, params)
        com.adjust.sdk.Adjust.trackEvent(event)
    }

    @Throws(JSONException::class)
    fun logEventUnity(eventToken: String, params: String, revenue: Float, currency: String) {
        val logTag = "logEvent"
        Log.d(TAG, "$logTag::$eventToken params=$params revenue=$revenue currency=$currency")
        var eventParams = JSONObject()
        try {
            eventParams = JSONObject(params)
        }catch (e:JSONException){
            Log.d(TAG, "logEventUnity:$e")
        }
        // revenue and currency go into the file payload on every call. The callback parameters
        // come from the original params string, so they do not include them.
        eventParams.put("revenue", revenue.toDouble())
        eventParams.put("currency", currency)
        TTPEventsFileHandler.getInstance().writeEvent(eventToken, "Adjust", eventParams)
        eventParams.put("eventToken", eventToken)
        logAdjustEventForAutomation("logEventUnity", eventParams)

        val event = createAdjustEvent(eventToken, params)

        // Revenue is attached only when it is above zero. For example, revenue 0 writes 0.0 to the
        // file but sends the event without revenue.
        if(revenue > 0.0f)
        {
            event.setRevenue(revenue.toDouble(), currency)
        }

        com.adjust.sdk.Adjust.trackEvent(event)
    }

    /**
     * Sends nothing to Adjust. It logs, runs the initialized/connected check for its log output,
     * and returns false.
     */
    override fun logEvent(log: String, params: JSONObject?): Boolean {
        val logTag = "logEvent"
        Log.d(TAG, "$logTag::" + log + " params=" + params)
        initializedAndConnected()
        return false
    }

    override fun reportAdView(mediationType: TTPMediationType, type: String?, network: String?, ilrd: TTPILRDData?) {
        Log.d(TAG, "reportAdView:" + mediationType + " type=" + type + " network=" + network + " ilrdData=" + ilrd)

        // The checks run in this order: config switch, children audience, SDK started.
        // Connectivity is not checked here.
        if (!mSendAfAdView) {
            Log.d(TAG, "reportAdView called for $type but configured to not send - ignoring")
            return
        }

        if (shouldSetPlayStoreKids()) {
            Log.d(TAG, "Cant report ad view since we are in children mode" )
            return;
        }

        if (!mSdkInitialized) {
            Log.d(TAG, "reportAdView::sdk is not initialized will not report ad revenue")
            return;
        }

        // ADMOB maps to "admob_sdk"; every other mediation type maps to "applovin_max_sdk".
        val localMediationType = if (mediationType === TTPMediationType.ADMOB) "admob_sdk" else "applovin_max_sdk"

        val eventData = JSONObject()
        eventData.put("mediationType", localMediationType)
        // With a null ilrd these values are null, and JSONObject.put with null removes the key, so
        // revenue and currency are left out of eventData.
        eventData.put("revenue", ilrd?.getRevenue())
        eventData.put("currency", ilrd?.getCurrency())
        eventData.put("adRevenueUnit", type)
        eventData.put("adRevenueNetwork", network ?: "NA")
        eventData.put("AdFormat", type)
        eventData.put("NetworkName", network ?: "NA")
        eventData.put("NetworkPlacement", ilrd?.getNetworkPlacement() ?: "NA")
        eventData.put("Placement", ilrd?.getPlacement() ?: "NA")
        eventData.put("CreativeIdentifier", ilrd?.getCreativeIdentifier() ?: "NA")

        logAdjustEventForAutomation("reportAdView", eventData)
        TTPEventsFileHandler.getInstance()
            .writeEvent("reportAdView", "Adjust", eventData)

        // The same fields as eventData are mirrored into the SDK revenue object, with "NA" for a
        // missing network or placement data.
        val adRevenue = AdjustAdRevenue(localMediationType)
        adRevenue.setRevenue(ilrd?.getRevenue(), ilrd?.getCurrency())
        adRevenue.setAdRevenueUnit(type)
        adRevenue.setAdRevenueNetwork(network ?: "NA")
        adRevenue.addPartnerParameter("AdFormat", type)
        adRevenue.addPartnerParameter("NetworkName", network ?: "NA")
        adRevenue.addPartnerParameter("NetworkPlacement", ilrd?.getNetworkPlacement() ?: "NA")
        adRevenue.addPartnerParameter("Placement", ilrd?.getPlacement() ?: "NA")
        adRevenue.addPartnerParameter("CreativeIdentifier", ilrd?.getCreativeIdentifier() ?: "NA")

        com.adjust.sdk.Adjust.trackAdRevenue(adRevenue)
    }

    private fun reportAdViewUnity(type: Int, revenue: Float, currency: String?, unitType: String?, unitName: String?, networkPlacement: String?, placement: String?, creativeIdentifier: String?) {
        val adData = TTPILRDData(revenue.toDouble(), currency, creativeIdentifier)
        adData.setAdditionalILRDData(networkPlacement, placement)
        // Type 0 selects ADMOB and any other value selects MAX.
        reportAdView(if (type == 0) TTPMediationType.ADMOB else TTPMediationType.MAX, unitType, unitName, adData)
    }

    override fun reportAccumulatedAdRevenue(revenue: Float) {
        Log.d(TAG, "reportAccumulatedAdRevenue: feature not available for Adjust")
    }

    override fun getAppsflyerId(): String {
        // Returns the Adjust ad id, the same value as getAdjustId, or "NA" while it is unknown.
        return mAdId ?: "NA"
    }

    override fun getAdjustId(): String {
        return mAdId ?: "NA"
    }

    override fun getAdjustAttributionData(): String? {
        // Each of the three stored values falls back to "NA" when null or empty; a JSON failure
        // returns "{}".
        var savedUaCampaign: String? = mLocalStorage.getString(SAVED_UA_CAMPAIGN)
        var savedMediaSource: String? = mLocalStorage.getString(SAVED_MEDIA_SOURCE)
        var savedCampaignName: String? = mLocalStorage.getString(SAVED_CAMPAIGN_NAME)
        if (savedUaCampaign.isNullOrEmpty()) savedUaCampaign = "NA"
        if (savedMediaSource.isNullOrEmpty()) savedMediaSource = "NA"
        if (savedCampaignName.isNullOrEmpty()) savedCampaignName = "NA"
        return try {
            val attributionData = JSONObject()
            attributionData.put("campaignId", savedUaCampaign)
            attributionData.put("mediaSource", savedMediaSource)
            attributionData.put("campaignName", savedCampaignName)
            attributionData.toString()
        } catch (e: JSONException) {
            Log.e(TAG, "Error creating JSON object for getAttributionData", e)
            "{}"
        }
    }

    override fun getAppsFlyerAttributionData(): String? {
        Log.e(TAG, "getAppsFlyerAttributionData:: Shouldn't be called for games that are using Adjust")
        return "{}"
    }

    override fun getServiceVersion(): String? {
        return TTPUtils.parseServiceVersion("0.0.0.0.47")
    }

    override fun getNameForFirebaseUserProperty(): String? {
        // Matches the "adjustId" key that setUserProperties writes into the analytics user
        // properties.
        return "adjustId"
    }

    override fun isAdjustIncluded(): Boolean {
        return true
    }

    /**
     * Keys for the config section, local storage entries and the additional-config flag used
     * above.
     */
    companion object {
        private const val CONFIG_NAME = "adjust"
        private const val PERSISTENCY_KEY_ADJUST_AD_ID = "AdjustAdId"
        private const val REPORTED_TO_FIREBASE_COUNTER = "reportedToFirebaseCounter"
        private const val SAVED_CAMPAIGN_NAME = "savedCampaignName"
        private const val SAVED_MEDIA_SOURCE = "savedMediaSource"
        private const val SAVED_UA_CAMPAIGN = "savedUaCampaign"
        private const val SEND_AF_AD_VIEW = "sendAfAdView"
        private const val TAG = "TTPAdjustImpl"
    }
}
