/*
 * Keeps a bounded log of recent breadcrumb strings and a map of custom keys, both static and
 * shared by the whole process. Every call is synchronized on the class, and each crumb also goes
 * to logcat.
 */
package com.caltavia.ttplugins.core.common;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/** The last breadcrumbs and custom keys, which go with a crash report. */
public class TTPBreadCrumbs {
    public static final String INTER_CACHED = "inter_cached";
    public static final String RV_CACHED = "rv_cached";
    static final int MAX_CRUMBS = 100;

    private static final Deque<String> sCrumbs = new ArrayDeque<>();
    private static final Map<String, String> sCustomKeys = new HashMap<>();

    public static synchronized void writeBreadCrumb(String crumb) {
        Log.d("TTPBreadCrumbs", crumb);
        // At MAX_CRUMBS the oldest crumb is dropped before the new one is added, so the deque
        // never holds more than 100. For example, the 101st write evicts the first.
        if (sCrumbs.size() == MAX_CRUMBS) sCrumbs.removeFirst();
        sCrumbs.addLast(crumb);
    }

    public static synchronized void setCustomKey(String key, String value) {
        sCustomKeys.put(key, value);
    }
}
