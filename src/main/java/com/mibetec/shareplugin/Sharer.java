/*
 * Shares an existing file with another app: Share turns the path into a content URI from the app's
 * FileProvider, builds an ACTION_SEND intent carrying it, and passes it to safedkStartActivity,
 * which logs the call and starts the activity.
 */
package com.mibetec.shareplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;

import java.io.File;

public class Sharer {
    public void Share(Activity activity, String filePath, String contentType) {
        File file = new File(filePath);
        if (!file.exists()) {
            // escape if file does not exist
            Log.w("share_plugin", "file does not exist, path: " + filePath);
            return;
        }

        // get uri from file
        Uri path = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".blah.shareplugin.provider", file);

        // create share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(contentType);

        // attach file and allow target app to read it
        shareIntent.putExtra(Intent.EXTRA_STREAM, path);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // start the share activity
        safedkStartActivity(activity, shareIntent);
    }

    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Throws ActivityNotFoundException when no installed app accepts this content type.
        activity.startActivity(intent);
    }
}
