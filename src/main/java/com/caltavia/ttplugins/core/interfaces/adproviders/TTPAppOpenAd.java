/*
 * An app-open ad that loads against an activity, shows over one, and reports through its listener.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders;

import android.app.Activity;

public interface TTPAppOpenAd extends TTPAd {
    void loadAd(Activity activity, String key);

    void show(Activity activity);

    void setAdListener(TTPAppOpenAdListener listener);

    void setPreloadNumOfAds(int preloadNumOfAds);
}
