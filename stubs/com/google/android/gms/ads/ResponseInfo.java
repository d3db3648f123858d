/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The stand-in serves every ad from AdMob's own adapter. */
public class ResponseInfo {
    /**
     * Response ids are made locally as random UUIDs, and the extras Bundle is always empty,
     * whereas the SDK takes both from the ad server's answer.
     */
    static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    private final String mResponseId = UUID.randomUUID().toString();
    private final AdapterResponseInfo mLoadedAdapter;
    private final Bundle mResponseExtras = new Bundle();

    ResponseInfo(AdapterResponseInfo loadedAdapter) {
        mLoadedAdapter = loadedAdapter;
    }

    static ResponseInfo loaded(String adUnitId) {
        // Latency is fixed at zero here instead of being measured.
        return new ResponseInfo(new AdapterResponseInfo(ADMOB_ADAPTER, 0, "AdMob Network", adUnitId));
    }

    public String getResponseId() {
        return mResponseId;
    }

    public String getMediationAdapterClassName() {
        return mLoadedAdapter != null ? mLoadedAdapter.getAdapterClassName() : null;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return mLoadedAdapter;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return mLoadedAdapter != null ? Collections.singletonList(mLoadedAdapter) : Collections.emptyList();
    }

    public Bundle getResponseExtras() {
        return mResponseExtras;
    }

    @Override
    public String toString() {
        return "ResponseInfo{responseId=" + mResponseId + ", adapter=" + getMediationAdapterClassName() + "}";
    }
}
