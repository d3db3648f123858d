/*
 * Builds the AdMob request of every ad type: AdMob's extras from the user's consent, the floor of a
 * dynamic-mode request, and the keywords set through TTPAdsManager.setKeywordForRequest.
 */
package com.caltavia.ttplugins.adsmanager

import android.os.Bundle
import com.caltavia.ttplugins.core.common.TTPConsentData
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import java.util.concurrent.ConcurrentHashMap

class TTPAdmobRequestHandler {

    /**
     * Without consent the request asks for non-personalized ads ("npa"), and in a CCPA
     * jurisdiction for restricted data processing ("rdp"); a floor goes in as "floor_cpm".
     */
    fun createAdRequestWithExtras(consentData: TTPConsentData, floorCpm: Double? = null): AdRequest {
        val extras = Bundle()
        if (!consentData.gotConsent()) extras.putString("npa", "1")
        if (consentData.isCcpaJurisdiction) extras.putInt("rdp", 1)
        floorCpm?.let { extras.putString("floor_cpm", it.toString()) }
        val builder = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        keywords.forEach { (key, value) -> builder.addKeyword("$key:$value") }
        return builder.build()
    }

    companion object {
        /** Shared by every handler, so a keyword set once reaches all later requests. */
        private val keywords = ConcurrentHashMap<String, String>()

        fun setKeyword(key: String, value: String) {
            keywords[key] = value
        }
    }
}
