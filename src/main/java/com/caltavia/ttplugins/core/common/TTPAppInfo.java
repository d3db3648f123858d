package com.caltavia.ttplugins.core.common;

import android.app.Activity;

/** The game's activity, which the plug-ins load and show their ads on. */
public class TTPAppInfo {
    private final Activity mActivity;

    public TTPAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
