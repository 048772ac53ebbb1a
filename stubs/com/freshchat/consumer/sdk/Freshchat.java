// Stand-in for com.freshchat.consumer.sdk.Freshchat (Freshchat, a support chat host, is not served).
// Keeps the config, user, user properties, notification config and chat pushes it is given;
// showConversations opens the stand-in conversation screen (ConversationsActivity). A push is a chat push when its data
// has "source" = "freshchat".
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Freshchat {

    private static Freshchat instance;
    private FreshchatConfig config;
    private FreshchatNotificationConfig notificationConfig;
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private final List<RemoteMessage> chatMessages = new ArrayList<>();

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat".equals(message.getData().get("source"));
    }

    public static void showConversations(Context context) {
        context.startActivity(new Intent(context, ConversationsActivity.class));
    }

    public synchronized void init(FreshchatConfig config) {
        this.config = config;
    }

    public synchronized FreshchatUser getUser() {
        return user;
    }

    public synchronized void setUser(FreshchatUser user) {
        this.user = user;
    }

    public synchronized void setUserProperties(Map<String, String> properties) {
        // Properties are only kept in memory here; the real SDK sends them to the Freshchat
        // server.
        userProperties.putAll(properties);
    }

    public synchronized void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public synchronized void handleFcmMessage(RemoteMessage message) {
        // Pushes are only stored in this stub; the real SDK shows them as chat notifications.
        chatMessages.add(message);
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }
}
