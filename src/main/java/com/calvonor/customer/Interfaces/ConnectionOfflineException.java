/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package com.calvonor.customer.Interfaces;

public class ConnectionOfflineException extends Exception {

    public ConnectionOfflineException() {
        super();
    }
}
