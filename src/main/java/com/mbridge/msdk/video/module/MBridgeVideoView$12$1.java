/*
 * Handles a click on a video control by recording on the enclosing video view's player whether a
 * text view triggered it, then reporting a "video_play_click" event for that video view.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.ViewClickListener;

final class MBridgeVideoView$12$1 extends ViewClickListener {
    /**
     * Enclosing listener, through which the click reaches the video view and its player.
     */
    final MBridgeVideoView$12 parent;

    MBridgeVideoView$12$1(MBridgeVideoView$12 outer) {
        this.parent = outer;
    }

    @Override
    protected final void onClick(View v) {
        // Click source: 1 when a text view was clicked, 2 for any other view
        if (v instanceof TextView) {
            this.parent.videoView.playerView.setTriggerClickSource(1);
        } else {
            this.parent.videoView.playerView.setTriggerClickSource(2);
        }
        MBridgeVideoView.trackEvent(this.parent.videoView, "video_play_click");
    }
}
