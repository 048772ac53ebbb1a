/*
 * Names subscription states; valueOf() needs exact case, including inActive's capital A.
 */
package com.calvonor.customer.enums;

public enum  SubscriptionStatus {

    created,
    paid,
    active,
    inActive

}
