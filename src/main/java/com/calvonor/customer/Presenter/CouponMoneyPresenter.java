/*
 * Stores the activity passed to its constructor in a package-visible field and has no other
 * members.
 */
package com.calvonor.customer.Presenter;

import com.calvonor.customer.Activity.CouponMoneyActivity;

public class CouponMoneyPresenter {
    CouponMoneyActivity activity;

    public CouponMoneyPresenter(CouponMoneyActivity activityView) {
        this.activity = activityView;
    }
}
