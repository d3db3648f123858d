/* Stand-in for the Mintegral SDK's ROAS postback (an ad network, not served here). */
package com.mbridge.msdk.out.reveue;

public class MBridgeRevenueParamsEntityForAdmob {
    private final String mAttributionPlatform;
    private final String mAttributionPlatformId;
    private int mPrecisionType;
    private long mValueMicros;
    private String mCurrencyCode;
    private String mResponseInfo;

    public MBridgeRevenueParamsEntityForAdmob(String attributionPlatform, String attributionPlatformId) {
        mAttributionPlatform = attributionPlatform;
        mAttributionPlatformId = attributionPlatformId;
    }

    public void setAdmobRevenueInfo(int precisionType, long valueMicros, String currencyCode) {
        mPrecisionType = precisionType;
        mValueMicros = valueMicros;
        mCurrencyCode = currencyCode;
    }

    public void setAdmobResponseInfo(String responseInfo) {
        mResponseInfo = responseInfo;
    }

    public String getAttributionPlatform() {
        return mAttributionPlatform;
    }

    public String getAttributionPlatformId() {
        return mAttributionPlatformId;
    }

    public long getValueMicros() {
        return mValueMicros;
    }

    @Override
    public String toString() {
        return mAttributionPlatform + "/" + mAttributionPlatformId + " " + mValueMicros + " " + mCurrencyCode
                + " precision=" + mPrecisionType + " " + mResponseInfo;
    }
}
