package com.caltavia.ttplugins.core.interfaces;

/** The Adjust measurement service's own queries. */
public interface Adjust {
    String getAdjustId();

    String getAdjustAttributionData();
}
