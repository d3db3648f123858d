/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads.appopen;

import com.google.android.gms.ads.preload.AdPreloader;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

public final class AppOpenAdPreloader {
    private static final AdPreloader<AppOpenAd> PRELOADER = new AdPreloader<>(AppOpenAd::new);

    private AppOpenAdPreloader() {
    }

    public static boolean start(String preloadId, PreloadConfiguration config, PreloadCallbackV2 callback) {
        return PRELOADER.start(preloadId, config, callback);
    }

    public static boolean isAdAvailable(String preloadId) {
        return PRELOADER.isAdAvailable(preloadId);
    }

    public static AppOpenAd pollAd(String preloadId) {
        return PRELOADER.pollAd(preloadId);
    }

    public static void destroyAll() {
        PRELOADER.destroyAll();
    }
}
