// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a node's JSON value.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private static final Gson GSON = new Gson();

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /**
     * The values of a JSON object, or the non-null items of a JSON array; nothing otherwise.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(child.getValue()));
            }
        } else if (value.isJsonArray()) {
            for (JsonElement child : value.getAsJsonArray()) {
                if (!child.isJsonNull()) {
                    children.add(new DataSnapshot(child));
                }
            }
        }
        return children;
    }

    /**
     * Maps the value's fields onto the class by name.
     */
    public <T> T getValue(Class<T> valueType) {
        // Gson fills fields directly, skipping setters, where the real client uses public setters
        // and fields.
        return GSON.fromJson(value, valueType);
    }
}
