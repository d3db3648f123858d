/*
 * The game's banner: one TTPBannerAdImpl whose view is placed at the bottom of the activity once
 * it has loaded, shown or hidden with setBannerActive, and whose results reach the game's
 * TTPBannerAdsListener through InternalBannerListener.
 */
package com.caltavia.ttplugins.adsmanager.adtypeimpls.banner

import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.common.TTPAppInfo
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPBannerAdsListener
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPBannerManager
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData

/**
 * Lets the banner ad report back to this manager, which attaches the view before passing results
 * on to the game.
 */
interface InternalBannerListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: String)
    fun onILRDDataReceived(ilrdData: TTPILRDData)
}

class TTPBannerManagerImpl(
    serviceMap: TTPServiceManager.ServiceMap,
    private val bannerListener: TTPBannerAdsListener,
) : TTPBannerManager {
    /**
     * Read once at construction; a loaded banner is added to this activity's content.
     */
    private val activity = serviceMap.getService(TTPAppInfo::class.java).activity
    private val bannerAd = TTPBannerAdImpl(serviceMap)
    /**
     * Starts true, so a banner that loads before any setBannerActive call is shown; onAdLoaded
     * reads it to give a newly attached view its starting visibility.
     */
    private var active = true

    init {
        bannerAd.setListener(object : InternalBannerListener {
            override fun onAdLoaded() {
                val view = bannerAd.getAdView()
                // The parent check keeps a later onAdLoaded from adding the same view again, which
                // Android rejects for a view that already has a parent; a null view is skipped but
                // the game still hears the banner loaded.
                if (view != null && view.parent == null) {
                    view.visibility = if (active) View.VISIBLE else View.GONE
                    // Added over the existing content; full width with WRAP_CONTENT height and
                    // bottom gravity pins the banner to the bottom edge.
                    activity.addContentView(view, FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
                }
                bannerListener.onBannerLoaded()
            }

            override fun onAdFailedToLoad(error: String) = bannerListener.onBannerFailedToLoad(error)

            override fun onILRDDataReceived(ilrdData: TTPILRDData) = bannerListener.onBannerILRDDataReceived(ilrdData)
        })
    }

    override fun loadBanner(key: String) = bannerAd.loadAd(key)

    /**
     * The flag is stored first so a load that finishes later applies the latest choice; the
     * visibility change is posted to the UI thread because callers may be on another thread.
     */
    override fun setBannerActive(isActive: Boolean) {
        active = isActive
        bannerAd.setBannerActive(isActive)
        // Before the banner loads there is no view, so only the flag and the ad's own state
        // change.
        activity.runOnUiThread { bannerAd.getAdView()?.visibility = if (isActive) View.VISIBLE else View.GONE }
    }

    override fun getAdaptiveBannerSize(): Size = bannerAd.getAdaptiveBannerSize()

    override fun destroyBanner() = bannerAd.destroyBanner()
}
