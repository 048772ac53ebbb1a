/*
 * Names sign-up kinds in lowercase; valueOf() matches only these exact strings.
 */
package com.calvonor.customer.enums;

public enum SignUpType {

    newuser,
    email,
    facebook,
    skip,
    registered

}
