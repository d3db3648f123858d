/*
 * Holds the revenue of one impression. Revenue and currency are fixed at construction, while the
 * raw revenue, ad unit and placements are filled in later through setters. The two constructors
 * fit two shapes of reports: one with precision and response id, the other with a creative
 * identifier.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders;

/** Impression-level revenue data of one shown ad. */
public class TTPILRDData {
    private final Double mRevenue;
    private final String mCurrency;
    private String mPrecision;
    private String mResponseId;
    private String mCreativeIdentifier;
    /**
     * Stays null until setRawRevenue is called, and toString then shows it as null.
     */
    private Double mRawRevenue;
    private String mAdUnitId;
    private String mNetworkPlacement;
    private String mPlacement;

    public TTPILRDData(float revenue, String currency, String precision, String responseId) {
        // The float is widened to a double, so its binary error becomes visible: 0.1f reads as
        // 0.10000000149011612.
        mRevenue = (double) revenue;
        mCurrency = currency;
        mPrecision = precision;
        mResponseId = responseId;
    }

    public TTPILRDData(double revenue, String currency, String creativeIdentifier) {
        mRevenue = revenue;
        mCurrency = currency;
        mCreativeIdentifier = creativeIdentifier;
    }

    public Double getRevenue() {
        return mRevenue;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setRawRevenue(double rawRevenue) {
        mRawRevenue = rawRevenue;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdditionalILRDData(String networkPlacement, String placement) {
        mNetworkPlacement = networkPlacement;
        mPlacement = placement;
    }

    public String getNetworkPlacement() {
        return mNetworkPlacement;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public String getCreativeIdentifier() {
        return mCreativeIdentifier;
    }

    @Override
    public String toString() {
        // Leaves out the creative identifier and the two placements.
        return "TTPILRDData{revenue=" + mRevenue + ", rawRevenue=" + mRawRevenue + ", currency=" + mCurrency
                + ", precision=" + mPrecision + ", responseId=" + mResponseId + ", adUnitId=" + mAdUnitId + "}";
    }
}
