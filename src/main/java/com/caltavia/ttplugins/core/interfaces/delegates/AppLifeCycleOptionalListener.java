package com.caltavia.ttplugins.core.interfaces.delegates;

import com.caltavia.ttplugins.core.TTPAppLifeCycleMgr;

/** A lifecycle listener that overrides only the calls it needs. */
public interface AppLifeCycleOptionalListener extends TTPAppLifeCycleMgr.Listener {
}
