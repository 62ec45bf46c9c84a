/* Stand-in for Firebase Cloud Messaging's RemoteMessage: the data payload of a push. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String k : bundle.keySet()) data.put(k, bundle.getString(k));
    }

    public Map<String, String> getData() { return data; }
}
