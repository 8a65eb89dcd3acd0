// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a node at a path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class DatabaseReference {
    // The listeners not yet removed, touched on the main thread only: a removed one hears nothing.
    private static final Set<ValueEventListener> attached = new HashSet<>();

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Reads the node once, off the main thread, and calls the listener on the main thread, as the
     * client does: onDataChange with what the node holds, or onCancelled when it cannot be read.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        attached.add(listener);
        new Thread(() -> {
            String url = System.getProperty("firebase.database.url");
            try {
                if (url == null) {
                    throw new IOException("firebase.database.url is not set");
                }
                DataSnapshot snapshot;
                try (Reader reader = new InputStreamReader(
                        new URL(url + "/" + path + ".json").openStream(), StandardCharsets.UTF_8)) {
                    snapshot = new DataSnapshot(JsonParser.parseReader(reader));
                }
                post(mainHandler, listener, () -> listener.onDataChange(snapshot));
            } catch (IOException | JsonParseException e) {
                DatabaseError error = new DatabaseError(e.toString());
                post(mainHandler, listener, () -> listener.onCancelled(error));
            }
        }).start();
        return listener;
    }

    /**
     * Makes the call on the main thread, unless the listener was removed before then.
     */
    private static void post(Handler mainHandler, ValueEventListener listener, Runnable call) {
        mainHandler.post(() -> {
            if (attached.contains(listener)) {
                call.run();
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        attached.remove(listener);
    }
}
