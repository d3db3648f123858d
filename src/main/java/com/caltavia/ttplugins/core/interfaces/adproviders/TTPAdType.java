/*
 * The two full-screen ad types, which the ad history records by name.
 */
package com.caltavia.ttplugins.core.interfaces.adproviders;

public enum TTPAdType { INTERSTITIALS, REWARDED_ADS }
