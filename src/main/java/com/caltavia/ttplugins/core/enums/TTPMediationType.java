/*
 * The mediation that serves ads, as TTPMediationProvider reports it.
 */
package com.caltavia.ttplugins.core.enums;

public enum TTPMediationType { ADMOB, MAX }
