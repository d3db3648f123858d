/*
 * Checks how StreamerPlayerActivity builds its command line from the unity intent extra and the
 * device model, which ShadowBuild sets before each launch.
 */
package com.renlara.streamer

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class StreamerPlayerActivityTest {
    private fun commandLineOn(model: String, line: String?): String? {
        ShadowBuild.setModel(model)
        val intent = Intent().putExtra("unity", line)
        return Robolectric.buildActivity(StreamerPlayerActivity::class.java, intent).setup().get().commandLine
    }

    @Test
    fun listedModelGetsForceGlesAndOthersKeepTheirLine() {
        // The model match ignores case but needs the whole name: "lg k51" gets the flag and "LG
        // K51 Plus" does not. A null line becomes just -force-gles.
        assertEquals("-a -force-gles", commandLineOn("lg k51", "-a"))
        assertEquals("-force-gles", commandLineOn("LG K51", null))
        assertEquals("-a", commandLineOn("LG K51 Plus", "-a"))
    }
}
