/*
 * Has the same shape as DrinksCurrentPlanList: a map from String keys to drink lists plus a list
 * of customer subscription details, and it also extends BasicResponse. Both values are set
 * together in the one constructor and can be swapped later through setters. The inner
 * CategoryDrinksMap holds a separate map reference of the same type.
 */
package com.calvonor.customer.Models;

import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.Models.representations.Drink.Drink;

import java.util.List;
import java.util.Map;

public class DrinksResponse extends BasicResponse {
    private Map<String, List<Drink>> categoryDrinksMap;
    private List<CustomerSubscriptionDetail> customerSubscriptionDetailList;
    /**
     * Despite the singular name, this returns the whole stored list, or null if null was passed
     * in.
     */
    public List<CustomerSubscriptionDetail> getCustomerSubscriptionDetail() {
        return customerSubscriptionDetailList;
    }

    public void setCustomerSubscriptionDetail(List<CustomerSubscriptionDetail> customerSubscriptionDetailList){
        this.customerSubscriptionDetailList = customerSubscriptionDetailList;
    }
    /**
     * Since no no-arg constructor exists, each instance must receive both the map and the list
     * when it is built. Neither value is checked for null.
     */
    public DrinksResponse(Map<String, List<Drink>> categoryDrinksMap,
                          List<CustomerSubscriptionDetail> customerSubscriptionDetailList) {
        this.categoryDrinksMap =categoryDrinksMap;
        this.customerSubscriptionDetailList=customerSubscriptionDetailList;
    }

    /**
     * Accessor for the String-to-drink-list map.
     */
    public Map<String, List<Drink>> getCategoryDrinksMap() {
        return categoryDrinksMap;
    }

    public void setCategoryDrinksMap(Map<String, List<Drink>> categoryDrinksMap) {
        this.categoryDrinksMap = categoryDrinksMap;
    }

    /**
     * Because this class is non-static, new instances need an enclosing DrinksResponse. Its map
     * lives apart from the outer field, so updating one does not update the other.
     */
    public class CategoryDrinksMap {
        private Map<String, List<Drink>> map;
        public CategoryDrinksMap(Map<String, List<Drink>> categoryDrinksMap) {
            this.map =categoryDrinksMap;
        }
        public void setCategoryDrinksMap(Map<String, List<Drink>> categoryDrinksMap){
            this.map =categoryDrinksMap;
        }
        public Map<String, List<Drink>> getCategoryDrinksMap(){
            return map;
        }
    }
}
