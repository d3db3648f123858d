/*
 * Loads and shows a Google Mobile Ads rewarded ad, trying ad unit keys supplied by subclasses
 * until one loads or the last one fails. The suspending load resolves true or false from the load
 * callback. On success it stores the ad and attaches the full-screen and paid-event callbacks to
 * it. Show then plays that stored ad and forwards the earned reward. Dismissal or a failed show
 * clears the stored ad, so isLoaded turns false until the next load. Subclasses supply the key
 * sequence and load reporting, and other events go to the shared rewardedAdsListener.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.rewardedVideo

import android.util.Log
import com.caltavia.ttplugins.adsmanager.TTPAdmobBaseAd
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPBreadCrumbs
import com.caltavia.ttplugins.core.common.TTPErrorCenter
import com.caltavia.ttplugins.core.common.TTPErrorCode
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPEarnedRewardListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPRewardedAdsListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class TTPBaseRewardedAdImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    protected val rewardedAdsListener: TTPRewardedAdsListener
) : TTPAdmobBaseAd(serviceMap), TTPAdmobRvLoad {

    /**
     * Holds the ad from the last successful load. It is null before any load, after dismissal and
     * after a failed show, and isLoaded reports exactly this.
     */
    protected var rewardedAd: RewardedAd? = null
    /**
     * Set by show and read by onWillPresent and dismissAd. It keeps the previous show's callback
     * until the next show replaces it.
     */
    protected var showingCallback: ShowingCallback? = null

    /**
     * Loading only goes through the suspending overload below, so this overload always throws.
     */
    override fun loadAd(key: String) {
        throw UnsupportedOperationException("loadAd(key) is not supported for ${this::class.java.simpleName}")
    }

    override suspend fun loadAd(callbackAdLoadedSuccessfully: () -> Unit): Boolean {
        return suspendCoroutine { continuation ->
            val key = nextAdUnitKey ?: run {
                TTPErrorCenter.sharedInstance().recordErrorCode(TTPErrorCode.Monetization_RV_Load)
                continuation.resume(false)
                return@suspendCoroutine
            }

            Log.d(getTag(), "loadAd: key=$key")
            // Marks the cache empty before the request; configureAd sets the flag back to true on
            // success.
            TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.RV_CACHED, false.toString())
            // A fresh id for each attempt links the request report to its matching loaded or
            // failed report.
            val adRequestId = UUID.randomUUID().toString()
            sendAdRequest(key, adRequestId)

            // The load runs on the main dispatcher, and the suspended caller waits on the
            // continuation rather than on this job.
            CoroutineScope(Dispatchers.Main).launch {
                RewardedAd.load(mAppInfo.activity, key,
                    mRequestHandler.createAdRequestWithExtras(getConsentData()),
                    object : RewardedAdLoadCallback() {
                        override fun onAdLoaded(ad: RewardedAd) {
                            Log.d(getTag(), "onAdLoaded for key = $key")
                            configureAd(ad, key)
                            reportAdLoaded(key, network, adRequestId)

                            // Resumes the waiting caller with true and then also runs the success
                            // callback that was passed in.
                            continuation.resume(true)
                            callbackAdLoadedSuccessfully()
                        }

                        override fun onAdFailedToLoad(error: LoadAdError) {
                            super.onAdFailedToLoad(error)
                            Log.d(getTag(), "onAdFailedToLoad for key = $key, error = ${error.message}")
                            reportAdFailedToLoad(
                                key,
                                error.message,
                                isLastAdUnit,
                                adRequestId
                            )
                            // isLastAdUnit defaults to true, so without an override a single
                            // failure ends the load. Example: with keys A then B, if A fails and
                            // is not last, a nested load takes the next key. If B loads, that
                            // inner true resumes this outer call, so each call's continuation
                            // resumes once.
                            if (isLastAdUnit) {
                                continuation.resume(false)
                            } else {
                                // Try the next ad unit and pass its result on
                                CoroutineScope(Dispatchers.Main).launch {
                                    val success = loadAd(callbackAdLoadedSuccessfully)
                                    continuation.resume(success)
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Runs last in each paid event, after revenue has been reported and the postback sent.
     */
    open fun onPaidEvent(adValue: AdValue, key: String) {
        //default impl is an empty impl
    }

    override fun adImpressionNetworkName(): String? {
        return null
    }

    override fun adImpressionAdUnitId(): String? {
        return null
    }

    override fun adImpressionAdFormat(): String? {
        return null
    }


    /**
     * Attaches the callbacks and marks the cache as filled before storing the ad, and storing it
     * is what makes isLoaded true.
     */
    protected fun configureAd(ad: RewardedAd, key: String) {
        ad.fullScreenContentCallback = fullScreenContentCallback
        ad.onPaidEventListener = OnPaidEventListener { adValue ->
            val ilrdData = createILRDData(adValue)
            ilrdData.adUnitId = key
            // The ILRD data carries the key the ad loaded with, while the report uses
            // currentAdUnitKey as it stands when payment arrives.
            reportOnILRD(ilrdData, currentAdUnitKey)
            rewardedAdsListener.onAdRevenuePaid(this, ilrdData)
            mintegralROASDataPostback(adValue, ad.adUnitId)
            onPaidEvent(adValue, key)
        }
        TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.RV_CACHED, true.toString())
        updateResponseInfoAndNetworkName(ad.responseInfo)
        rewardedAd = ad
    }

    open fun onWillPresent() {
        showingCallback?.onShow(network)
    }

    /**
     * Stores the callback first, then shows on the main dispatcher. If no ad is stored, nothing is
     * shown and no callback fires.
     */
    override fun show(rewardListener: TTPEarnedRewardListener, showingCallback: ShowingCallback) {
        this.showingCallback = showingCallback
        CoroutineScope(Dispatchers.Main).launch {
            rewardedAd?.show(mAppInfo.activity) { rewardItem ->
                rewardListener.onUserEarnedReward(rewardItem.amount, rewardItem.type, network)
            }
        }
    }

    /**
     * Clears the ad so that isLoaded stays false until the next load, then notifies the show
     * caller.
     */
    open fun dismissAd() {
        rewardedAd = null
        showingCallback?.onDismiss()
    }

    override fun isLoaded(): Boolean {
        return rewardedAd != null
    }

    val network get() = adNetwork

    override fun disable() {
        rewardedAdsListener.disableAd()
    }

    /**
     * Subclasses that have several keys override this so a failure moves on to the next key.
     */
    open val isLastAdUnit: Boolean get() = true

    abstract val currentAdUnitKey: String

    override fun loadedAdUnitKey(): String {
        return currentAdUnitKey
    }

    abstract val nextAdUnitKey: String?

    abstract fun reportAdFailedToLoad(
        key: String,
        error: String,
        isLast: Boolean,
        adRequestId: String
    )

    abstract fun reportAdLoaded(key: String, networkName: String, adRequestId: String)

    open fun reportAdFailedToShow(key: String, error: String) {
        rewardedAdsListener.onShowFailed(this, error, key)
    }

    protected open fun reportOnILRD(ilrdData: TTPILRDData, key: String) {
        rewardedAdsListener.onILRDDataReceived(this, ilrdData, key)
    }

    protected fun sendAdRequest(key: String, adRequestId: String) {
        rewardedAdsListener.sendAdRequest(key, adRequestId)
    }

    /**
     * Dismissal and a failed show both clear the cache flag and the stored ad before reporting.
     * Click and shown events leave the ad in place.
     */
    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdClicked() {
            rewardedAdsListener.onClick(this@TTPBaseRewardedAdImpl)
        }

        override fun onAdDismissedFullScreenContent() {
            TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.RV_CACHED, false.toString())
            dismissAd()
            rewardedAdsListener.onClosed(this@TTPBaseRewardedAdImpl)
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            TTPBreadCrumbs.setCustomKey(TTPBreadCrumbs.RV_CACHED, false.toString())
            dismissAd()
            reportAdFailedToShow(currentAdUnitKey, error.message)
        }

        override fun onAdImpression() {}

        // The listener hears of the show before onWillPresent passes it on to the show caller's
        // onShow.
        override fun onAdShowedFullScreenContent() {
            Log.d(getTag(), "adWillPresentFullScreenContent for key = $currentAdUnitKey")
            rewardedAdsListener.onShown(this@TTPBaseRewardedAdImpl)
            onWillPresent()
        }
    }
}
