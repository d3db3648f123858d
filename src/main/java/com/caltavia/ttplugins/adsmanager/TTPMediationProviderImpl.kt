/*
 * The mediation of this ads manager: every ad is served through AdMob mediation.
 */
package com.caltavia.ttplugins.adsmanager

import com.caltavia.ttplugins.core.TTPServiceManager
import com.caltavia.ttplugins.core.enums.TTPMediationType
import com.caltavia.ttplugins.core.interfaces.adproviders.TTPMediationProvider

class TTPMediationProviderImpl(serviceMap: TTPServiceManager.ServiceMap) : TTPMediationProvider {
    override fun getMediationType(): TTPMediationType = TTPMediationType.ADMOB
}
