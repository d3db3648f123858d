package com.caltavia.ttplugins.core.common;

import org.json.JSONObject;

/** The game's global JSON config, read by section name. */
public class TTPConfiguration {
    private final JSONObject mGlobalConfig;

    public TTPConfiguration(JSONObject globalConfig) {
        mGlobalConfig = globalConfig != null ? globalConfig : new JSONObject();
    }

    /** A missing section reads as an empty object. */
    public JSONObject getConfiguration(String name) {
        JSONObject section = mGlobalConfig.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }
}
