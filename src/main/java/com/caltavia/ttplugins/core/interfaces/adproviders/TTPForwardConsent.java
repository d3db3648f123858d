/*
 * Hands the user's consent, read from TTPConsentData, to the ads side.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders;

import android.content.Context;

import com.caltavia.ttplugins.core.common.TTPConsentData;

public interface TTPForwardConsent {
    void setConsent(Context context, TTPConsentData consentData);
}
