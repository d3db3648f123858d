/*
 * Wraps a single AdMob adaptive banner view through its lifecycle: create, load, report events and
 * destroy. loadAd builds the view once via createAdView, sizing it with
 * calculateAdaptiveBannerSize, then posts the request to the activity's UI thread. AdListener
 * callbacks update the loaded flag and forward results to the InternalBannerListener, while paid
 * events are sent on as ILRD data. destroyBanner clears the view and flag at once but removes and
 * destroys the view on the UI thread. Callers set the listener before loadAd so they receive load
 * results.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.banner

import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import com.caltavia.ttplugins.adsmanager.TTPAdmobBaseAd
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPBreadCrumbs
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

internal class TTPBannerAdImpl(serviceMap: TTPServiceManager.ServiceMap) : TTPAdmobBaseAd(serviceMap) {
	private companion object {
		const val TAG = "TTPBannerAdImpl"
	}
	
	/**
	 * Set true only by onAdLoaded; cleared on creation, failure and destroy.
	 */
	private var loaded: Boolean = false
	private var listener: InternalBannerListener? = null
	private var adView: AdView? = null
	
	/**
	 * Returns an anchored adaptive size for the current orientation, based on the usable window
	 * width in dp.
	 */
	private fun calculateAdaptiveBannerSize(): AdSize {
		val adWidth: Int
		
		// Calculate the available width in pixels
		adWidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			val windowMetrics = mAppInfo.activity.windowManager.currentWindowMetrics
			val bounds = windowMetrics.bounds
			
			val windowInsets = windowMetrics.windowInsets
			val insets = windowInsets.getInsetsIgnoringVisibility(
				WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
			)
			
			// On API 30 and up, side navigation bars and cutouts are subtracted so the banner fits
			// the visible area.
			val insetsWidth = insets.right + insets.left
			
			bounds.width() - insetsWidth
		} else {
			// Get the display metrics of the device
			val displayMetrics = DisplayMetrics()
			mAppInfo.activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
			displayMetrics.widthPixels
		}
		
		// Pixel width becomes dp, truncated: for example, 1080 px at density 2.625 gives 411.4,
		// passed as 411.
		val adWidthInDp = adWidth / mAppInfo.activity.resources.displayMetrics.density
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mAppInfo.activity, adWidthInDp.toInt())
	}
	
	override fun getTag(): String {
		return TAG
	}
	
	override fun adImpressionAdFormat(): String? {
		return null
	}
	
	override fun adImpressionAdUnitId(): String? {
		return null
	}
	
	override fun adImpressionNetworkName(): String? {
		return null
	}
	
	/**
	 * Computes a fresh size each call, so the result can differ from the size given to an existing
	 * view after rotation.
	 */
	fun getAdaptiveBannerSize(): Size {
		return calculateAdaptiveBannerSize().run {
			return Size(
				this.getWidthInPixels(mAppInfo.activity),
				this.getHeightInPixels(mAppInfo.activity)
			)
		}
	}
	
	fun destroyBanner() {
		if (adView == null)
			Log.d(TAG, "destroyBanner:: no banner to destroy")
		else
			Log.d(TAG, "destroyBanner:: with key = ${adView!!.adUnitId}")
		
		// The field is cleared right away so later calls see no banner, even before the posted UI
		// removal runs.
		val adViewCopy = adView
		adView = null
		loaded = false
		mAppInfo.activity.runOnUiThread {
			(adViewCopy?.parent as? ViewGroup)?.removeView(adViewCopy)
			adViewCopy?.destroy()
		}
	}
	
	fun getKey(): String? {
		return adView?.adUnitId
	}
	
	fun setListener(listener: InternalBannerListener?) {
		Log.d(TAG, "setListener:: listener of class = ${(listener?.javaClass?.simpleName) ?: "null"}")
		this.listener = listener
	}
	
	override fun isLoaded(): Boolean {
		return this.loaded
	}
	
	private fun createAdView(key: String?) {
		// A second loadAd reuses the existing view and its old unit id, and any new key is
		// ignored.
		if (adView != null) {
			Log.d(TAG, "createBannerAd:: ad is already created, doing nothing")
			return
		}
		
		// Reports failure without creating a view, so the following loadAd finds adView null and
		// does nothing.
		if (key.isNullOrEmpty()) {
			Log.d(TAG, "createBannerAd:: key is null or empty, doing nothing")
			listener?.onAdFailedToLoad("Key empty or null")
			return
		}
		
		Log.d(TAG, "createBannerAd:: key = $key")
		loaded = false
		adView = AdView(mAppInfo.activity).apply {
			setBackgroundColor(Color.TRANSPARENT)
		}
		adView?.setAdSize(calculateAdaptiveBannerSize())

		// The key captured here tags the ILRD data, while the postback reads the current adView,
		// which is blank after destroy.
		adView?.setOnPaidEventListener { impressionData ->
			val ilrdData = createILRDData(impressionData)
			ilrdData.setAdUnitId(key)
			listener?.onILRDDataReceived(ilrdData)
			mintegralROASDataPostback(impressionData, adView?.adUnitId ?: "")
		}
		
		adView?.adListener = object: AdListener() {
			override fun onAdFailedToLoad(adError: LoadAdError) {
				Log.d(TAG, "onAdFailedToLoad:: key = ${adView?.adUnitId}")
				loaded = false
				updateResponseInfoAndNetworkName(adError.responseInfo)
				listener?.onAdFailedToLoad(adError.message)
			}
			
			override fun onAdImpression() {
				
			}
			
			override fun onAdClicked() {
				Log.d(TAG, "onAdClicked:: key = ${adView?.adUnitId}")
				TTPBreadCrumbs.writeBreadCrumb("AdmobBannersProvider:onAdClicked:adNetwork=$mAdNetwork")
			}
			
			override fun onAdClosed() {
				Log.d(TAG, "onAdClosed:: key = ${adView?.adUnitId}")
				TTPBreadCrumbs.writeBreadCrumb("AdmobBannersProvider:onAdClosed:adNetwork=$mAdNetwork")
			}
			
			override fun onAdLoaded() {
				Log.d(TAG, "onAdLoaded:: key = ${adView?.adUnitId}")
				loaded = true
				updateResponseInfoAndNetworkName(adView?.responseInfo)
				listener?.onAdLoaded()
			}
			
			override fun onAdOpened() {
				Log.d(TAG, "onAdOpened:: key = ${adView?.adUnitId}")
				TTPBreadCrumbs.writeBreadCrumb("AdmobBannersProvider:onAdOpened:adNetwork=$mAdNetwork")
			}
		}
		// The unit id is set after the size and listeners, all before loadAd sends its request.
		adView?.adUnitId = key
	}
	
	override fun loadAd(key: String?) {
		Log.d(TAG, "loadAd:: key = $key")
		createAdView(key)
		// The request runs on the UI thread, and uses whatever adView holds at that moment.
		mAppInfo.activity.runOnUiThread {
			adView?.loadAd(
				mRequestHandler.createAdRequestWithExtras(
					getConsentData()
				)
			)
		}
	}
	
	fun getAdView(): View? {
		return adView
	}
	
	/**
	 * Pauses or resumes the current view on the UI thread, and does nothing if no banner exists.
	 */
	fun setBannerActive(isActive: Boolean) {
		Log.d(TAG, "setBannerActive:: isActive = $isActive")
		mAppInfo.activity.runOnUiThread {
			if (isActive)
				adView?.resume()
			else
				adView?.pause()
		}
	}
}
