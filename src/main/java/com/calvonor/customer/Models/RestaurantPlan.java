/*
 * Read-only pairing of a SubscriptionPlan with how one restaurant runs it. There are no setters or
 * constructor, so every field is filled by deserialisation.
 */
package com.calvonor.customer.Models;

import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;

/**
 * A subscription plan as one restaurant offers it: its timings, extra info and the weekdays on
 * which it applies there.
 */
public class RestaurantPlan {
    /**
     * The nested SubscriptionPlan is the shared plan data. The fields below are this restaurant's
     * own terms for it.
     */
    private SubscriptionPlan subscriptionPlan;
    private String timings;
    private String info;
    /**
     * One flag per weekday, Monday to Sunday, each true when the plan applies on that day. There
     * is no combined accessor, so callers check the seven getters one by one.
     */
    private boolean monday;
    private boolean tuesday;
    private boolean wednesday;
    private boolean thursday;
    private boolean friday;
    private boolean saturday;
    private boolean sunday;

    public SubscriptionPlan getSubscriptionPlan() {
        return subscriptionPlan;
    }

    public String getTimings() {
        return timings;
    }

    public String getInfo() {
        return info;
    }

    /**
     * The day getters use the get prefix rather than is, even though they return booleans.
     */
    public boolean getMonday() {
        return monday;
    }

    public boolean getTuesday() {
        return tuesday;
    }

    public boolean getWednesday() {
        return wednesday;
    }

    public boolean getThursday() {
        return thursday;
    }

    public boolean getFriday() {
        return friday;
    }

    public boolean getSaturday() {
        return saturday;
    }

    public boolean getSunday() {
        return sunday;
    }
}
