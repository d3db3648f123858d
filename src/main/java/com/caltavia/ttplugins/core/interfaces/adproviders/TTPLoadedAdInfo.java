package com.caltavia.ttplugins.core.interfaces.adproviders;

/** What the game is told about the ad that a show would play. */
public class TTPLoadedAdInfo {
    private final String mAdUnitKey;
    private final String mNetwork;
    private final Double mRevenue;

    public TTPLoadedAdInfo(String adUnitKey, String network, Double revenue) {
        mAdUnitKey = adUnitKey;
        mNetwork = network;
        mRevenue = revenue;
    }

    public String getAdUnitKey() {
        return mAdUnitKey;
    }

    public String getNetwork() {
        return mNetwork;
    }

    public Double getRevenue() {
        return mRevenue;
    }
}
