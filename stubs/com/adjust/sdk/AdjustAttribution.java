/* Stand-in for the Adjust SDK (attribution service, not served here): keeps what it is given. */
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
    public String costType;
    public Double costAmount = Double.NaN;
    public String costCurrency;
    public String fbInstallReferrer;
}
