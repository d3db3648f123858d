/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * The stand-in's ad source: every answer arrives later on the main thread, as the SDK's do. A
 * non-empty ad unit id fills; an empty one gets an invalid-request error. Each impression pays a
 * fixed, precise amount.
 */
public final class AdServer {
    public static final long IMPRESSION_VALUE_MICROS = 1_000L;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdServer() {
    }

    public interface Answer {
        void onFilled(ResponseInfo responseInfo);

        void onFailed(LoadAdError error);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void request(String adUnitId, Answer answer) {
        post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                answer.onFailed(new LoadAdError(LoadAdError.ERROR_CODE_INVALID_REQUEST,
                        "Invalid request: the ad unit id is empty.", new ResponseInfo(null)));
            } else {
                answer.onFilled(ResponseInfo.loaded(adUnitId));
            }
        });
    }

    public static AdValue impressionValue() {
        return new AdValue(AdValue.PRECISE, "USD", IMPRESSION_VALUE_MICROS);
    }
}
