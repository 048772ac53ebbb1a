/*
 * Creates one EventBus on the first getInstance call and returns it afterwards; it is distinct
 * from EventBus.getDefault().
 */
package com.calvonor.customer.Presenter;

import org.greenrobot.eventbus.EventBus;

public class GlobalEvent {
    private static EventBus eventBus;

    public static EventBus getInstance() {
        if (eventBus == null) {
            eventBus = new EventBus();
        }

        return eventBus;
    }
}
