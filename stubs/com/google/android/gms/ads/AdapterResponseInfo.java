/* Stand-in for Google Mobile Ads (an ad service, not served here): only what the plug-ins call. */
package com.google.android.gms.ads;

/**
 * Holds four of the SDK's fields; the adapter error and ad source id that the SDK also reports are
 * absent.
 */
public class AdapterResponseInfo {
    private final String mAdapterClassName;
    private final long mLatencyMillis;
    private final String mAdSourceName;
    private final String mAdSourceInstanceId;

    public AdapterResponseInfo(String adapterClassName, long latencyMillis, String adSourceName, String adSourceInstanceId) {
        mAdapterClassName = adapterClassName;
        mLatencyMillis = latencyMillis;
        mAdSourceName = adSourceName;
        mAdSourceInstanceId = adSourceInstanceId;
    }

    public String getAdapterClassName() {
        return mAdapterClassName;
    }

    public long getLatencyMillis() {
        return mLatencyMillis;
    }

    public String getAdSourceName() {
        return mAdSourceName;
    }

    public String getAdSourceInstanceId() {
        return mAdSourceInstanceId;
    }
}
