/*
 * Contract for the measurement service, covering identity queries, purchase and event logging, and
 * ad view and revenue reporting. The two reportPurchase overloads differ only in the product id.
 */
package com.caltavia.ttplugins.core.interfaces;

import com.caltavia.ttplugins.core.enums.TTPMediationType;
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPILRDData;

import org.json.JSONObject;

/** The measurement (MMP) service that the ads and the game report to. */
public interface AppsFlyer {
    boolean isAdjustIncluded();

    String getAppsflyerId();

    String getMmpType();

    void forgetUser();

    void logCpeEvent(String eventName);

    JSONObject parseAttributionData(JSONObject attributionData);

    void reportPurchase(float price, String currency);

    void reportPurchase(float price, String currency, String productId);

    boolean logEvent(String log, JSONObject params);

    /**
     * The mediation type comes from TTPMediationProvider, and ilrd carries the revenue of the
     * impression.
     */
    void reportAdView(TTPMediationType mediationType, String type, String network, TTPILRDData ilrd);

    void reportAccumulatedAdRevenue(float revenue);

    String getAppsFlyerAttributionData();

    String getNameForFirebaseUserProperty();
}
