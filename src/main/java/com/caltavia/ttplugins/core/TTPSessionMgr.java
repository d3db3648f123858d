package com.caltavia.ttplugins.core;

/**
 * Decides whether a resume starts a new session: the first resume does, and so does one that
 * follows a pause longer than the session timeout.
 */
public class TTPSessionMgr {
    public enum SessionState { NEW_SESSION, CONTINUED_SESSION }

    static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    private long mPausedAt = -1;

    public static boolean isNewSession(SessionState sessionState) {
        return sessionState == SessionState.NEW_SESSION;
    }

    SessionState onResume(long now) {
        boolean isNew = mPausedAt < 0 || now - mPausedAt > SESSION_TIMEOUT_MS;
        return isNew ? SessionState.NEW_SESSION : SessionState.CONTINUED_SESSION;
    }

    void onPause(long now) {
        mPausedAt = now;
    }
}
