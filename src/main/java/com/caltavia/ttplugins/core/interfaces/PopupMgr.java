package com.caltavia.ttplugins.core.interfaces;

/** The core's popup service; not part of this tree, so it may be absent. */
public interface PopupMgr {
    boolean cacheAdsOnShow();
}
