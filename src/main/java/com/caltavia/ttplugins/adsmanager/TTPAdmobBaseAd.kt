/*
 * Base for AdMob ad wrappers: it keeps the latest ResponseInfo and derives reporting fields from
 * it, builds impression-level revenue data from an AdValue, and reports revenue to Mintegral. The
 * privacy, AppsFlyer and app-info services are looked up once from the service map during
 * construction. Until updateResponseInfoAndNetworkName stores a response, the getters fall back to
 * null, "NA" or DEFAULT_NETWORK, so subclasses must call it after each load for the reported
 * values to describe that load.
 */
package com.caltavia.ttplugins.adsmanager

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import com.caltavia.ttplugins.adsmanager.TTPAdsManagerImpl.Companion.DEFAULT_NETWORK
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPAppInfo
import com.caltavia.ttplugins.core.common.TTPBreadCrumbs
import com.caltavia.ttplugins.core.common.TTPConsentData
import com.caltavia.ttplugins.core.common.TTPUtils
import com.caltavia.ttplugins.core.interfaces.AppsFlyer
import com.caltavia.ttplugins.core.interfaces.PrivacySettings
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPAd
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.ResponseInfo
import com.mbridge.msdk.out.reveue.MBridgeRevenueManager
import com.mbridge.msdk.out.reveue.MBridgeRevenueParamsEntityForAdmob

abstract class TTPAdmobBaseAd(serviceMap: TTPServiceManager.ServiceMap) : TTPAd {
    /**
     * Starts as DEFAULT_NETWORK and is replaced only through updateResponseInfoAndNetworkName.
     */
    var mAdNetwork : String
    private var mResponseInfo: ResponseInfo? = null
    private var mPrivacySettings: PrivacySettings? = null
    private val mAppsFlyer: AppsFlyer?
    var mRequestHandler: TTPAdmobRequestHandler
        protected set
    var mAppInfo: TTPAppInfo
        protected set

    init {
        mPrivacySettings = serviceMap.getService(PrivacySettings::class.java)
        mAppsFlyer = serviceMap.getService(AppsFlyer::class.java)
        mAppInfo = serviceMap.getService(TTPAppInfo::class.java)
        mAdNetwork = DEFAULT_NETWORK
        mRequestHandler = TTPAdmobRequestHandler()
    }

    override fun getAdSourceName(): String? {
        // Returns null when no response is stored or no adapter actually loaded the ad.
        return if (mResponseInfo?.loadedAdapterResponseInfo != null) mResponseInfo?.loadedAdapterResponseInfo!!
            .adSourceName else null
    }

    override fun getAdSourceInstanceId(): String {
        return if (mResponseInfo?.loadedAdapterResponseInfo != null && mResponseInfo?.loadedAdapterResponseInfo!!
                .adSourceInstanceId != null
        ) {
            mResponseInfo?.loadedAdapterResponseInfo!!
                .adSourceInstanceId!!
        } else "NA"
    }


    override fun getAdRequestId(): String? {
        return adRequestId
    }

    override fun getMediationGroupName(): String {
        // Reads the mediation_group_name extra and returns "NA" when the extras or the key are
        // missing; the two methods below use the same fallback for their keys.
        return if (mResponseInfo?.responseExtras != null && mResponseInfo?.responseExtras!!
                .getString("mediation_group_name") != null
        ) {
            mResponseInfo?.responseExtras!!.getString("mediation_group_name")!!
        } else "NA"
    }

    override fun getMediationAbTestName(): String {
        return if ( getResponseExtras()?.getString("mediation_ab_test_name") != null) {
            getResponseExtras()!!.getString("mediation_ab_test_name")!!
        } else "NA"
    }

    override fun getAbTestVariantName(): String {
        return if (getResponseExtras()?.getString("mediation_ab_test_variant") != null) {
            getResponseExtras()!!.getString("mediation_ab_test_variant")!!
        } else "NA"
    }

    override fun getAdNetwork(): String {
        return mAdNetwork
    }

    private fun getResponseExtras(): Bundle? {
        return mResponseInfo?.responseExtras
    }

    /**
     * A null response or an empty adapter class name yields DEFAULT_NETWORK; otherwise TTPUtils
     * maps the adapter class name, with the loaded source name when there is one, to a network
     * name.
     */
    private fun extractAdNetwork(responseInfo: ResponseInfo?): String {
        if (responseInfo != null) {
            val medName = responseInfo.mediationAdapterClassName
            if (TextUtils.isEmpty(medName)) {
                return DEFAULT_NETWORK
            }
            return TTPUtils.convertAdMobMedName(medName, responseInfo.loadedAdapterResponseInfo?.adSourceName)
        }
        return DEFAULT_NETWORK
    }

    /**
     * The response and the network name are always set together, so the network can't describe a
     * different response than the other getters do.
     */
    fun updateResponseInfoAndNetworkName(responseInfo: ResponseInfo?) {
        mResponseInfo = responseInfo
        mAdNetwork = extractAdNetwork(responseInfo)
    }


    private var adRequestId: String? = null
    override fun setAdRequestId(adRequestId: String) {
        this.adRequestId = adRequestId
    }

    fun sendAdLoadedBreadcrumb(responseInfo: ResponseInfo?, adType: String) {
        TTPBreadCrumbs.writeBreadCrumb("Ad Loaded: " + "adType=" + adType + ", mediationAdapterClassName=" + responseInfo?.mediationAdapterClassName + ", responseId=" + responseInfo?.responseId)
    }

    open fun getTag(): String? {
        return TAG
    }

    /**
     * The containsKey check matters because Bundle.getDouble returns 0.0 for a missing key, which
     * would look like a real zero value.
     */
    fun getAdValue(): Double? {
        if (mResponseInfo?.responseExtras?.containsKey("ad_value") == true) {
            return mResponseInfo?.responseExtras?.getDouble("ad_value")
        }
        return null
    }

    /**
     * Returns null when no response is stored and an empty list when it has no adapter responses;
     * otherwise it gives one (adapter class name, latency in ms) pair per adapter.
     */
    override fun getAdapterResponseInfo(): List<Pair<String, Long>>? {
        var adapterResponseInfoList: MutableList<Pair<String, Long>>? = null
        if (mResponseInfo != null) {
            adapterResponseInfoList = ArrayList()
            val adapterResponseInfoListFromADM = ArrayList(mResponseInfo!!.adapterResponses)
            for (adapterResponseInfo in adapterResponseInfoListFromADM) {
                val adResponseInfo: Pair<String, Long> = Pair(
                    adapterResponseInfo.adapterClassName,
                    adapterResponseInfo.latencyMillis
                )
                adapterResponseInfoList.add(adResponseInfo)
            }
        }
        return adapterResponseInfoList
    }

    fun getConsentData(): TTPConsentData {
        // Falls back to an empty map when the privacy service is missing or returns null, so
        // TTPConsentData always gets a map.
        var consentMap: HashMap<String, Any> = HashMap()
        if (mPrivacySettings != null) {
            consentMap = mPrivacySettings?.getPrivacyMap() ?: HashMap()
        }
        return TTPConsentData(consentMap)
    }

    /**
     * Revenue is converted from micros and capped, while the raw value stays uncapped: 20,000,000
     * micros gives revenue 15.0 and raw revenue 20.0.
     */
    fun createILRDData(adValue: AdValue): TTPILRDData {
        val revenueValueMicros = adValue.valueMicros
        val revenue = getNormalizedRevenueValueFromMicros(revenueValueMicros)
        val currency = adValue.getCurrencyCode()
        val precisionType = convertPrecisionType(adValue.getPrecisionType())
        // Starts at "NA" and falls back to "NA" again, so the non-null assertion below cannot
        // fail.
        var loadResponseId: String? = "NA"
        if (mResponseInfo != null) {
            loadResponseId = mResponseInfo?.responseId ?: "NA"
        }

        val data = TTPILRDData(
            revenue,
            currency,
            precisionType,
            loadResponseId!!
        )
        data.setRawRevenue(revenueValueMicros / 1000000.0)
        return data
    }

    /**
     * Maps AdMob's precision codes 1, 2 and 3 to names; any other code, including 0, becomes
     * "UNKNOWN".
     */
    private fun convertPrecisionType(precisionType: Int): String {
        return when (precisionType) {
            1 -> "ESTIMATED"
            2 -> "PUBLISHER_PROVIDED"
            3 -> "PRECISE"
            else -> "UNKNOWN"
        }
    }

    protected fun mintegralROASDataPostback(adValue: AdValue, adUnitId: String) {
        Log.d(getTag(), "mintegralROASDataPostback:")

        // Reports "Adjust" only when the AppsFlyer service exists and says Adjust is included;
        // with no service it reports "AppsFlyer" and a null id.
        val attributionPlatformString =
            if (mAppsFlyer != null && mAppsFlyer.isAdjustIncluded) "Adjust" else "AppsFlyer"
        val attributionPlatformId = if (mAppsFlyer != null) mAppsFlyer.appsflyerId else null
        Log.d(
            getTag(),
            "mintegralROASDataPostback: adUnitId=" + adUnitId + " " + "attributionPlatformString=" + attributionPlatformString + ", attributionPlatformId=" + attributionPlatformId
        )

        val entity = MBridgeRevenueParamsEntityForAdmob(
            attributionPlatformString,
            attributionPlatformId
        )

        entity.setAdmobRevenueInfo(
            adValue.getPrecisionType(),
            adValue.getValueMicros(),
            adValue.getCurrencyCode()
        )
        // With no stored response, Kotlin's toString on null passes the text "null".
        entity.setAdmobResponseInfo(mResponseInfo.toString())

        Log.d(
            getTag(),
            "mintegralROASDataPostback: " + "precisionType=" + adValue.getPrecisionType() + ", valueMicros=" + adValue.getValueMicros() + ", currencyCode=" + adValue.getCurrencyCode() + ", responseInfo=" + mResponseInfo
        )

        MBridgeRevenueManager.track(mAppInfo.activity, entity)

    }

    /**
     * Divides by one million to get currency units before capping, e.g. 2,500,000 micros becomes
     * 2.5.
     */
    protected fun getNormalizedRevenueValueFromMicros(micros: Long): Float {
        val dollarAmount = micros / 1000000f
        return getNormalizedRevenueValue(dollarAmount)
    }

    private fun getNormalizedRevenueValue(revenue: Float): Float {
        // Values above 15 are clamped to 15; anything at or below 15 is returned unchanged.
        return if (revenue > 15) {
            15f
        } else revenue
    }

    companion object {
        private const val TAG: String = "TTPAdmobBaseAd"
    }
}
