/* Stand-in for the Adjust SDK (attribution service, not served here): keeps what it is given. */
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * initSdk tracks the first session at once: it makes an adid and calls the session listener. Tracked
 * events, ad revenue and sharing settings are kept in lists; in offline mode nothing is reported back.
 */
public final class Adjust {
    public static AdjustConfig config;
    public static String adid;
    public static AdjustAttribution attribution;
    public static boolean offline;
    public static boolean forgotten;
    public static final List<AdjustEvent> events = new ArrayList<>();
    public static final List<AdjustAdRevenue> adRevenues = new ArrayList<>();
    public static final List<AdjustThirdPartySharing> thirdPartySharings = new ArrayList<>();

    private Adjust() {
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        if (config.onSessionTrackingSucceededListener != null) {
            AdjustSessionSuccess success = new AdjustSessionSuccess();
            success.adid = adid;
            config.onSessionTrackingSucceededListener.onSessionTrackingSucceeded(success);
        }
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
        if (config != null && !offline && config.onEventTrackingSucceededListener != null) {
            AdjustEventSuccess success = new AdjustEventSuccess();
            success.adid = adid;
            success.eventToken = event.eventToken;
            config.onEventTrackingSucceededListener.onEventTrackingSucceeded(success);
        }
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        adRevenues.add(adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        thirdPartySharings.add(sharing);
    }

    public static void getAdid(OnAdidReadListener listener) {
        listener.onAdidRead(adid);
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        listener.onAttributionRead(attribution);
    }

    public static void gdprForgetMe(Context context) {
        forgotten = true;
    }

    public static void switchToOfflineMode() {
        offline = true;
    }

    public static void switchBackToOnlineMode() {
        offline = false;
    }
}
