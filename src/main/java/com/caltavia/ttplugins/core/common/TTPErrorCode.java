/*
 * Error codes the plug-ins record, grouped by prefix into monetization ad failures and MMP
 * measurement failures.
 */
package com.caltavia.ttplugins.core.common;

public enum TTPErrorCode {
    Monetization_Inter_Load,
    Monetization_Inter_Show,
    Monetization_Inter_Waterfall_Empty,
    Monetization_RV_Load,
    Monetization_RV_Waterfall_Empty,
    MMP_Token_Missing,
    MMP_ADID_Missing,
    MMP_Event_Token,
    MMP_Session_Tracking_Failed,
    MMP_Event_Failed,
    MMP_Purchase_Token
}
