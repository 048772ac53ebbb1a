/*
 * Groups a list of discounts, a money amount and one subscription detail into a single object that
 * extends BasicResponse. It has no logic beyond getters and setters.
 */
package com.calvonor.customer.Models;

import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;

import java.util.List;

public class CheckDiscount extends BasicResponse {
    /**
     * The fields have package access, so classes in this package can read or write them without
     * the accessors.
     */
    CustomerSubscriptionDetail customerSubscriptionDetail;
    List<Discount> discountsList;
    double foomMoney;

    /**
     * The arguments come in a different order from the fields: discounts, then money, then detail.
     * Callers must follow this order, because a mix-up of the list and detail arguments still
     * fails to compile, but the order itself is easy to get wrong.
     */
    public CheckDiscount(List<Discount>discountsList,double foommoney,CustomerSubscriptionDetail detail) {
        this.customerSubscriptionDetail=detail;
        this.discountsList=discountsList;
        this.foomMoney=foommoney;
    }

    /**
     * The accessor is named getDetail rather than after the field, so serializers that work from
     * getter names would see a property called detail.
     */
    public CustomerSubscriptionDetail getDetail() {
        return customerSubscriptionDetail;
    }

    public void setDetail(CustomerSubscriptionDetail detail) {
        this.customerSubscriptionDetail = detail;
    }

    public List<Discount> getDiscountsList() {
        return discountsList;
    }

    public void setDiscountsList(List<Discount> discountsList) {
        this.discountsList = discountsList;
    }

    public double getFoomMoney() {
        return foomMoney;
    }

    public void setFoomMoney(double foomMoney) {
        this.foomMoney = foomMoney;
    }

}
