/*
 * Plain holder of a bio string, a token string and a customer, with no methods.
 */
package com.calvonor.customer.Models.login;

import com.calvonor.customer.Models.representations.customer.Customer;

public class FacebookLogin {

    protected String bio;
    protected String token;

    private Customer customer;
}
