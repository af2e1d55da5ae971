/*
 * Stand-in for Firebase, whose served packages need Google Play services on the device to make a
 * token, which no machine here has. The instance token is made on the device once and kept.
 */
package com.google.firebase.messaging;

import java.util.Map;

/** A push message with the data map that its sender passed in. */
public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
