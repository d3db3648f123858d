/*
 * Which measurement service the game reports to: AppsFlyer or Adjust.
 */
package com.caltavia.ttplugins.core.enums;

public enum TTPMMPType { TTP_MMP_APPSFLYER, TTP_MMP_ADJUST }
