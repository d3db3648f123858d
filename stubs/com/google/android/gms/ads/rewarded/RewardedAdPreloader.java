/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.preload.AdPreloader;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

public final class RewardedAdPreloader {
    private static final AdPreloader<RewardedAd> PRELOADER = new AdPreloader<>(RewardedAd::new);

    private RewardedAdPreloader() {
    }

    public static boolean start(String preloadId, PreloadConfiguration config, PreloadCallbackV2 callback) {
        return PRELOADER.start(preloadId, config, callback);
    }

    public static boolean isAdAvailable(String preloadId) {
        return PRELOADER.isAdAvailable(preloadId);
    }

    public static RewardedAd pollAd(String preloadId) {
        return PRELOADER.pollAd(preloadId);
    }

    public static void destroyAll() {
        PRELOADER.destroyAll();
    }
}
