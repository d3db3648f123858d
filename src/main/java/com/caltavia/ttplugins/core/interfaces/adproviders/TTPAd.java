package com.caltavia.ttplugins.core.interfaces.adproviders;

import android.util.Pair;

import java.util.List;

/** One ad as the game sees it: its load state and what the mediation reported about it. */
public interface TTPAd {
    void loadAd(String key);

    boolean isLoaded();

    String adImpressionAdFormat();

    String adImpressionAdUnitId();

    String adImpressionNetworkName();

    String getAdSourceName();

    String getAdSourceInstanceId();

    String getAdRequestId();

    void setAdRequestId(String adRequestId);

    String getMediationGroupName();

    String getMediationAbTestName();

    String getAbTestVariantName();

    String getAdNetwork();

    List<Pair<String, Long>> getAdapterResponseInfo();
}
