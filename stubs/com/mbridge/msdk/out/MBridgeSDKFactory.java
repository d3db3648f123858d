/* Stand-in for the Mintegral SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package com.mbridge.msdk.out;

import android.content.Context;

public final class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    private MBridgeSDKFactory() {
    }

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }

    public static final class MBridgeSDK {
        private Boolean mDoNotTrack;
        private Integer mConsentStatus;

        public void setDoNotTrackStatus(Context context, boolean doNotTrack) {
            mDoNotTrack = doNotTrack;
        }

        public Boolean getDoNotTrackStatus() {
            return mDoNotTrack;
        }

        public void setConsentStatus(Context context, int status) {
            mConsentStatus = status;
        }

        public Integer getConsentStatus() {
            return mConsentStatus;
        }
    }
}
