package com.caltavia.ttplugins.core.interfaces.adproviders;

import com.caltavia.ttplugins.core.enums.TTPMediationType;

/** Which mediation serves the ads, as the game passes it on to AppsFlyer.reportAdView. */
public interface TTPMediationProvider {
    TTPMediationType getMediationType();
}
