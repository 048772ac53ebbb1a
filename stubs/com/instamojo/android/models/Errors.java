// Stand-in for com.instamojo.android.models.Errors (the Instamojo payment SDK is not served): the
// errors an order request ends with.
package com.instamojo.android.models;

public class Errors {

    public static class ConnectionError extends Exception {
        public ConnectionError(String message) {
            super(message);
        }
    }

    public static class ServerError extends Exception {
        public ServerError(String message) {
            super(message);
        }
    }

    public static class AuthenticationError extends Exception {
        public AuthenticationError(String message) {
            super(message);
        }
    }

    /** Which of the order's fields failed its check. */
    public static class ValidationError extends Exception {
        private final boolean validName;
        private final boolean validEmail;
        private final boolean validPhone;
        private final boolean validAmount;
        private final boolean validTransactionID;
        private final boolean validRedirectURL;
        private final boolean validWebhook;

        public ValidationError(Order order) {
            super("Order is not valid");
            validName = order.isValidName();
            validEmail = order.isValidEmail();
            validPhone = order.isValidPhone();
            validAmount = order.isValidAmount() && order.isValidDescription();
            validTransactionID = order.isValidTransactionID();
            validRedirectURL = order.isValidRedirectURL();
            validWebhook = order.isValidWebhook();
        }

        public boolean isValidName() {
            return validName;
        }

        public boolean isValidEmail() {
            return validEmail;
        }

        public boolean isValidPhone() {
            return validPhone;
        }

        public boolean isValidAmount() {
            return validAmount;
        }

        public boolean isValidTransactionID() {
            return validTransactionID;
        }

        public boolean isValidRedirectURL() {
            return validRedirectURL;
        }

        public boolean isValidWebhook() {
            return validWebhook;
        }
    }
}
