/*
 * Checks that Sharer.Share sends an existing file through an ACTION_SEND intent with a content URI
 * and a read grant, and that for a path that does not exist it starts no activity.
 */
package com.mibetec.shareplugin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SharerTest {
    @Test
    fun existingFileIsSentWithReadGrantAndMissingFileStartsNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = File(activity.filesDir, "shot.png").apply { writeText("png") }

        // Appending .gone names a file that was never written.
        Sharer().Share(activity, file.path + ".gone", "image/png")
        assertNull(shadowOf(activity).nextStartedActivity)

        Sharer().Share(activity, file.path, "image/png")
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("image/png", sent.type)
        // Masking with the flag keeps this check valid whatever other flags Share adds.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The file in filesDir is expected under the files path of this provider authority;
        // changing either changes this string.
        assertEquals("content://com.renlara.streamer.blah.shareplugin.provider/files/shot.png", uri.toString())
    }
}
