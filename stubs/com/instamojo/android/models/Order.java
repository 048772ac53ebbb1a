// Stand-in for com.instamojo.android.models.Order (the Instamojo payment SDK is not served).
// Keeps the order's fields and checks them: name, description and transaction id not empty, a
// valid email, a 10-digit phone (optionally +91), an amount of at least 9 with at most two
// decimals, http(s) redirection and webhook URLs. The order id is given when Request accepts it.
package com.instamojo.android.models;

import android.net.Uri;
import android.util.Patterns;

import java.io.Serializable;
import java.math.BigDecimal;

public class Order implements Serializable {

    private final String authToken;
    private final String transactionID;
    private final String buyerName;
    private final String buyerEmail;
    private final String buyerPhone;
    private final String amount;
    private final String description;
    private String redirectionUrl;
    private String webhook;
    private String id;

    public Order(String authToken, String transactionID, String buyerName, String buyerEmail, String buyerPhone,
                 String amount, String description) {
        this.authToken = authToken;
        this.transactionID = transactionID;
        this.buyerName = buyerName;
        this.buyerEmail = buyerEmail;
        this.buyerPhone = buyerPhone;
        this.amount = amount;
        this.description = description;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getAmount() {
        return amount;
    }

    public void setRedirectionUrl(String redirectionUrl) {
        this.redirectionUrl = redirectionUrl;
    }

    public String getWebhook() {
        return webhook;
    }

    public void setWebhook(String webhook) {
        this.webhook = webhook;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isValid() {
        return isValidName() && isValidEmail() && isValidPhone() && isValidAmount() && isValidDescription()
                && isValidTransactionID() && isValidRedirectURL() && isValidWebhook();
    }

    public boolean isValidName() {
        return notEmpty(buyerName);
    }

    public boolean isValidEmail() {
        return buyerEmail != null && Patterns.EMAIL_ADDRESS.matcher(buyerEmail.trim()).matches();
    }

    public boolean isValidPhone() {
        return buyerPhone != null && buyerPhone.replaceAll("\\s+", "").matches("(\\+91)?[0-9]{10}");
    }

    public boolean isValidAmount() {
        try {
            BigDecimal value = new BigDecimal(amount.trim());
            return value.compareTo(BigDecimal.valueOf(9)) >= 0 && value.scale() <= 2;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public boolean isValidDescription() {
        return notEmpty(description);
    }

    public boolean isValidTransactionID() {
        return notEmpty(transactionID);
    }

    public boolean isValidRedirectURL() {
        return isWebUrl(redirectionUrl);
    }

    public boolean isValidWebhook() {
        return isWebUrl(webhook);
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                && notEmpty(uri.getHost());
    }
}
