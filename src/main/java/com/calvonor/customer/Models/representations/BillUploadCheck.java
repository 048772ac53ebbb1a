/*
 * Pairs a coupon and a CouponDashboardDetails with a pending flag, on top of the base response
 * fields. It inherits the base parcel methods, which write only the four base fields, so these
 * three values are not carried through a Parcel.
 */
package com.calvonor.customer.Models.representations;

import com.calvonor.customer.Models.CouponDashboardDetail.CouponDashboardDetails;
import com.calvonor.customer.Models.representations.coupon.Coupon;

public class BillUploadCheck extends BasicResponse {
    private Coupon coupon;
    private boolean isPending;
    private CouponDashboardDetails couponDashboardDetails;

    public BillUploadCheck(){

    }

    /**
     * isPending arrives boxed; a null argument throws a NullPointerException when it is stored in
     * the primitive field.
     */
    public BillUploadCheck(Coupon coupon, Boolean isPending, CouponDashboardDetails couponDashboardDetails) {
        this.coupon = coupon;
        this.isPending = isPending;
        this.couponDashboardDetails=couponDashboardDetails;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public boolean getPending() {
        return isPending;
    }

    public void setPending(boolean pending) {
        isPending = pending;
    }

    public CouponDashboardDetails getCouponDetails() {
        return couponDashboardDetails;
    }

    public void setCouponDetails(CouponDashboardDetails couponDetails) {
        this.couponDashboardDetails = couponDetails;
    }
}
