/* Stand-in for the Mintegral SDK's ROAS postback (an ad network, not served here): keeps what it is sent. */
package com.mbridge.msdk.out.reveue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class MBridgeRevenueManager {
    private static final List<MBridgeRevenueParamsEntityForAdmob> TRACKED = new ArrayList<>();

    private MBridgeRevenueManager() {
    }

    public static synchronized void track(Context context, MBridgeRevenueParamsEntityForAdmob entity) {
        TRACKED.add(entity);
    }

    public static synchronized List<MBridgeRevenueParamsEntityForAdmob> getTracked() {
        return new ArrayList<>(TRACKED);
    }
}
