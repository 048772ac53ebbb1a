/*
 * Groups event classes as static nested types; promoOnClick carries the subscription plan that was
 * chosen, fixed at construction since it has no setter.
 */
package com.calvonor.customer.Presenter;

import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;

public class Events {


    public static class promoOnClick {
        private SubscriptionPlan selectedPlan;

        public promoOnClick(SubscriptionPlan selectedPlan) {
            this.selectedPlan = selectedPlan;
        }

        public SubscriptionPlan getSelectedPlan() {
            return selectedPlan;
        }
    }
}
