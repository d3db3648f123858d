/*
 * Turns the resume and pause callbacks of one activity into session-aware events. Each resume asks
 * TTPSessionMgr, with the current wall-clock time, whether a new session began and hands that
 * state to every listener; each pause records its time first, then tells listeners. Listeners are
 * called in the order they registered.
 */
package com.caltavia.ttplugins.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the game activity's resume and pause and passes them, with the session state, to every
 * registered listener.
 */
public class TTPAppLifeCycleMgr {

    public interface Listener {
        default void onResume(TTPSessionMgr.SessionState sessionState) {
        }

        default void onPaused() {
        }
    }

    private final List<Listener> mListeners = new ArrayList<>();
    private final TTPSessionMgr mSessionMgr = new TTPSessionMgr();

    public TTPAppLifeCycleMgr(Activity activity) {
        // Application callbacks fire for every activity in the app, so the identity checks keep
        // other activities' events out.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                if (resumed == activity) onResume();
            }

            @Override
            public void onActivityPaused(Activity paused) {
                if (paused == activity) onPause();
            }

            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }

    public void register(Listener listener) {
        mListeners.add(listener);
    }

    void onResume() {
        TTPSessionMgr.SessionState state = mSessionMgr.onResume(System.currentTimeMillis());
        // Iterating a copy lets a listener register another during the call without a
        // ConcurrentModificationException; the new listener first hears the next event.
        for (Listener listener : new ArrayList<>(mListeners)) listener.onResume(state);
    }

    void onPause() {
        // The pause time is stored before listeners run, so the next resume measures the gap from
        // this moment.
        mSessionMgr.onPause(System.currentTimeMillis());
        for (Listener listener : new ArrayList<>(mListeners)) listener.onPaused();
    }
}
