/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.AdServer;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Keeps one buffer of loaded ads per preload id, filled up to the configured size. Each poll takes
 * the oldest ad and requests one more; a poll that empties the buffer reports it exhausted.
 */
public class AdPreloader<AdT> {
    /**
     * Requests ads through AdServer using only the configuration's ad unit id and buffer size; the
     * configuration's AdRequest is never sent. After destroyAll, answers still in flight are
     * dropped because their buffer no longer matches the map entry.
     */
    private final BiFunction<String, ResponseInfo, AdT> mAdFactory;
    private final Map<String, Buffer> mBuffers = new HashMap<>();

    public AdPreloader(BiFunction<String, ResponseInfo, AdT> adFactory) {
        mAdFactory = adFactory;
    }

    private class Buffer {
        final PreloadConfiguration config;
        final PreloadCallbackV2 callback;
        final ArrayDeque<AdT> ads = new ArrayDeque<>();

        Buffer(PreloadConfiguration config, PreloadCallbackV2 callback) {
            this.config = config;
            this.callback = callback;
        }
    }

    public synchronized boolean start(String preloadId, PreloadConfiguration config, PreloadCallbackV2 callback) {
        if (mBuffers.containsKey(preloadId)) return false;
        Buffer buffer = new Buffer(config, callback);
        mBuffers.put(preloadId, buffer);
        for (int i = 0; i < config.getBufferSize(); i++) requestOne(preloadId, buffer);
        return true;
    }

    private void requestOne(String preloadId, Buffer buffer) {
        String adUnitId = buffer.config.getAdUnitId();
        AdServer.request(adUnitId, new AdServer.Answer() {
            @Override
            public void onFilled(ResponseInfo responseInfo) {
                synchronized (AdPreloader.this) {
                    if (mBuffers.get(preloadId) != buffer) return;
                    buffer.ads.add(mAdFactory.apply(adUnitId, responseInfo));
                }
                buffer.callback.onAdPreloaded(preloadId, responseInfo);
            }

            @Override
            public void onFailed(LoadAdError error) {
                if (mBuffers.get(preloadId) == buffer) buffer.callback.onAdFailedToPreload(preloadId, error);
            }
        });
    }

    public synchronized boolean isAdAvailable(String preloadId) {
        Buffer buffer = mBuffers.get(preloadId);
        return buffer != null && !buffer.ads.isEmpty();
    }

    public synchronized AdT pollAd(String preloadId) {
        Buffer buffer = mBuffers.get(preloadId);
        if (buffer == null) return null;
        AdT ad = buffer.ads.poll();
        if (ad == null) return null;
        if (buffer.ads.isEmpty()) buffer.callback.onAdsExhausted(preloadId);
        requestOne(preloadId, buffer);
        return ad;
    }

    public synchronized void destroyAll() {
        mBuffers.clear();
    }
}
