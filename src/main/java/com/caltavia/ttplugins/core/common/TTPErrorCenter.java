package com.caltavia.ttplugins.core.common;

import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/** Counts the error codes that the plug-ins record, for the game's error reports. */
public class TTPErrorCenter {
    private static final TTPErrorCenter INSTANCE = new TTPErrorCenter();

    private final Map<TTPErrorCode, Integer> mCounts = new EnumMap<>(TTPErrorCode.class);

    public static TTPErrorCenter sharedInstance() {
        return INSTANCE;
    }

    public synchronized void recordErrorCode(TTPErrorCode code) {
        Log.d("TTPErrorCenter", "recordErrorCode: " + code);
        Integer count = mCounts.get(code);
        mCounts.put(code, count == null ? 1 : count + 1);
    }
}
