// Stand-in for the Firebase Realtime Database client, which no registry here serves. It reads the
// database's REST export layout, <url>/<path>.json, where <url> is the system property
// firebase.database.url (a file: or http: URL).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    /**
     * Unlike the real one, needs no FirebaseApp.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
