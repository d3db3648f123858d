/*
 * What a dynamic interstitial unit needs beside its own code: the requester that loads an ad for
 * a key and a floor (the SDK by default), and the delegate that hears of each unit's results.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.interstitial.dynamic

import android.app.Activity
import com.caltavia.ttplugins.adsmanager.TTPAdmobRequestHandler
import com.caltavia.ttplugins.core.common.TTPConsentData
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

fun interface TTPInterstitialAdRequester {
    fun load(activity: Activity, key: String, consentData: TTPConsentData, floorCpm: Double?, callback: InterstitialAdLoadCallback)

    companion object {
        val DEFAULT = TTPInterstitialAdRequester { activity, key, consentData, floorCpm, callback ->
            InterstitialAd.load(activity, key, TTPAdmobRequestHandler().createAdRequestWithExtras(consentData, floorCpm), callback)
        }
    }
}

interface TTPDynamicInterstitialUnitDelegate {
    fun onUnitReady(unit: TTPDynamicInterstitialAdUnitImpl, network: String)
    fun onUnitFailedToLoad(unit: TTPDynamicInterstitialAdUnitImpl, error: String, network: String)
}
