/*
 * Names coupon states in lowercase, so valueOf() needs exact lowercase strings.
 */
package com.calvonor.customer.enums;

public enum CouponStatus {
    active,
    expired,
    claimed,
    invoice_uploaded,
    complete,
    upload,
    approved,
    pending;
}
