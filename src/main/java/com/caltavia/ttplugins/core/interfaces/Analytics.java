package com.caltavia.ttplugins.core.interfaces;

import org.json.JSONObject;

import java.util.Map;

/** The analytics service of the core; not part of this tree, so it may be absent. */
public interface Analytics {
    void setUserProperties(Map<String, String> properties);

    void logEvent(long targets, String eventName, JSONObject params, boolean isCritical,
                  boolean isBatched, boolean isSendNow);
}
