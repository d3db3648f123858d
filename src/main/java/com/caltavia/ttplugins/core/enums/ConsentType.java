/*
 * Consent states that the privacy service's getConsent reports.
 */
package com.caltavia.ttplugins.core.enums;

public enum ConsentType { UNKNOWN, GRANTED, DENIED }
