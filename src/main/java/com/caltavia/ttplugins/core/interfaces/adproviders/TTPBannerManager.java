/*
 * Controls one banner ad: loading it by key, activating it, reading its adaptive size, and
 * destroying it.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders;

import android.util.Size;

public interface TTPBannerManager {
    void loadBanner(String key);

    void setBannerActive(boolean isActive);

    Size getAdaptiveBannerSize();

    void destroyBanner();
}
