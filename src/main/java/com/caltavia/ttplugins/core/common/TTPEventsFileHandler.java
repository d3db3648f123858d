/*
 * Process-wide singleton. setDirectory must be called first, because writeEvent silently drops
 * events while no file is set.
 */
package com.caltavia.ttplugins.core.common;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Appends each reported event as one JSON line to ttp_events.txt in the app's files folder. */
public class TTPEventsFileHandler {
    static final String FILE_NAME = "ttp_events.txt";
    private static final TTPEventsFileHandler INSTANCE = new TTPEventsFileHandler();

    private File mFile;

    public static TTPEventsFileHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void setDirectory(File directory) {
        mFile = new File(directory, FILE_NAME);
    }

    public synchronized void writeEvent(String eventName, String provider, JSONObject params) {
        if (mFile == null) return;
        // The file is opened in append mode for each event and closed by try-with-resources, so
        // nothing stays open between writes.
        try (FileWriter writer = new FileWriter(mFile, true)) {
            JSONObject line = new JSONObject();
            line.put("event", eventName);
            line.put("provider", provider);
            // A null params or provider leaves that key out of the line, because JSONObject.put
            // with a null value removes the key.
            line.put("params", params);
            writer.write(line + "\n");
        } catch (IOException | JSONException e) {
            // Write and JSON failures are only logged, and the caller never sees them.
            Log.e("TTPEventsFileHandler", "writeEvent failed", e);
        }
    }
}
