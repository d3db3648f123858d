/*
 * Describes a loaded AdMob ad for the game: its ad unit key, the network that filled it and the
 * value AdMob reported with the response.
 */
package com.caltavia.ttplugins.adsmanager

import com.caltavia.ttplugins.core.interfaces.adproviders.TTPLoadedAdInfo

object TTPAdmobLoadedAdInfoFactory {
    fun create(ad: TTPAdmobBaseAd, key: String): TTPLoadedAdInfo =
        TTPLoadedAdInfo(key, ad.getAdNetwork(), ad.getAdValue())
}
