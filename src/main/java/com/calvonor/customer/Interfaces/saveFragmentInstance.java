/*
 * Contract for holding four lists so a caller can store them and read them back later:
 * subscription plans, restaurants, and current and past subscription details. Each list has its
 * own save and get pair. Current and past plans share one element type, so an implementer must
 * keep them in separate slots to avoid returning one as the other.
 */
package com.calvonor.customer.Interfaces;

import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;

import java.util.List;

public interface saveFragmentInstance {
    void savePlans(List<SubscriptionPlan> subscriptionPlanList);
    List<SubscriptionPlan> getSavedPlans();
    void saveRestaurantlist(List<Restaurant> restaurantList);
    List<Restaurant> getRestaurants();
    void saveCurrentPlans(List<CustomerSubscriptionDetail> customerSubscriptionList);
    List<CustomerSubscriptionDetail> getCurrentPlans();
    void savePastPlans(List<CustomerSubscriptionDetail> customerSubscriptionList);
    List<CustomerSubscriptionDetail> getPastPlans();

}
