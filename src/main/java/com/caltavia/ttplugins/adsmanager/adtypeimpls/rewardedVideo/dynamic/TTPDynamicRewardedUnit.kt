/*
 * What a dynamic rewarded unit needs beside its own code: the requester that loads an ad for a key
 * and a floor (the SDK by default), and the delegate that hears of each unit's results.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo.dynamic

import android.app.Activity
import com.caltavia.ttplugins.adsmanager.TTPAdmobRequestHandler
import com.caltavia.ttplugins.core.common.TTPConsentData
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

fun interface TTPRewardedAdRequester {
    fun load(activity: Activity, key: String, consentData: TTPConsentData, floorCpm: Double?, callback: RewardedAdLoadCallback)

    companion object {
        val DEFAULT = TTPRewardedAdRequester { activity, key, consentData, floorCpm, callback ->
            RewardedAd.load(activity, key, TTPAdmobRequestHandler().createAdRequestWithExtras(consentData, floorCpm), callback)
        }
    }
}

interface TTPDynamicRewardedUnitDelegate {
    fun onUnitReady(unit: TTPDynamicRewardedAdUnitImpl, network: String)
    fun onUnitFailedToLoad(unit: TTPDynamicRewardedAdUnitImpl, error: String, network: String)
}
