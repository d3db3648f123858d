package com.caltavia.ttplugins.core.interfaces;

import com.caltavia.ttplugins.core.enums.AudienceMode;
import com.caltavia.ttplugins.core.enums.ConsentType;

import java.util.HashMap;

/** The core's privacy service (consent and age); not part of this tree, so it may be absent. */
public interface PrivacySettings {
    interface Listener {
        void onConsentUpdate();
    }

    HashMap<String, Object> getPrivacyMap();

    void addListener(Listener listener);

    void addListener(TTPIageSetListener listener);

    AudienceMode getAudienceMode();

    ConsentType getConsent();

    boolean isGdprJurisdiction();

    boolean hasUserConsentedToPersonalizedAds();

    boolean hasUserGrantedConsentToPersonalData();
}
