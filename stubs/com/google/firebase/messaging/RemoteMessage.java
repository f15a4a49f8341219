// Stand-in for Firebase's RemoteMessage (com.google.firebase:firebase-messaging).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** What a push delivers: its data pairs and the notification part. The host builds it. */
public final class RemoteMessage {

    public static final class Notification {
        private final String title;
        private final String body;
        private final String channelId;

        public Notification(String title, String body, String channelId) {
            this.title = title;
            this.body = body;
            this.channelId = channelId;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getChannelId() {
            return channelId;
        }
    }

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * The real class is built from a Bundle; here data is copied and exposed read-only, and a null
     * map throws NullPointerException.
     */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
