// Stand-in for com.freshchat.consumer.sdk.FreshchatNotificationConfig (Freshchat is not served).
package com.freshchat.consumer.sdk;

public class FreshchatNotificationConfig {

    /**
     * Only stored here; the real SDK applies these settings to the chat notifications it shows.
     */
    private boolean notificationSoundEnabled;
    private String activityOnFinish;
    private int priority;

    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        this.notificationSoundEnabled = enabled;
        return this;
    }

    public FreshchatNotificationConfig launchActivityOnFinish(String activityClassName) {
        this.activityOnFinish = activityClassName;
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public boolean isNotificationSoundEnabled() {
        return notificationSoundEnabled;
    }

    public String getActivityToLaunchOnFinish() {
        return activityOnFinish;
    }

    public int getPriority() {
        return priority;
    }
}
