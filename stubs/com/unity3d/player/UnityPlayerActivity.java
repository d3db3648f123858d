/* Stand-in for the Unity engine's player activity (the host program, not served here). */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Passes the command line that the launch intent gives under "unity" through
 * updateUnityCommandLineArguments and keeps the result as the engine's command line.
 */
public class UnityPlayerActivity extends Activity {
    private String mCommandLine;

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCommandLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", mCommandLine);
    }

    public String getCommandLine() {
        return mCommandLine;
    }
}
