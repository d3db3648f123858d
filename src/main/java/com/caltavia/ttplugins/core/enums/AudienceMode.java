/*
 * Audience modes that the privacy service reports through getAudienceMode.
 */
package com.caltavia.ttplugins.core.enums;

public enum AudienceMode { NON_CHILDREN, CHILDREN, MIXED_UNKNOWN, MIXED_CHILDREN, MIXED_NON_CHILDREN }
