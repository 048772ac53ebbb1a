// Stand-in for com.instamojo.android.activities.PaymentDetailsActivity (the Instamojo payment SDK
// is not served). Started with the Order under "order". There is no payment host here, so every
// payment is declined: the order's webhook gets a POST (form fields payment_id, payment_request_id,
// transaction_id, status=Failed, amount) and the screen returns RESULT_OK with orderId, transactionID
// and paymentID. Only a test's own call to payNextOrder() lets the next payment go through
// (status=Credit); nothing in the app or the stand-ins makes it.
package com.instamojo.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.instamojo.android.models.Order;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;

public class PaymentDetailsActivity extends Activity {

    private static final String TAG = "PaymentDetailsActivity";
    private static String nextPaymentStatus;

    /** For tests only: the next payment started goes through. */
    public static synchronized void payNextOrder() {
        nextPaymentStatus = "Credit";
    }

    private static synchronized String takeNextPaymentStatus() {
        String status = nextPaymentStatus;
        nextPaymentStatus = null;
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Order order = (Order) getIntent().getSerializableExtra("order");
        if (order == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Unless payNextOrder ran first, the payment is always declined and no screen is shown;
        // the real activity lets the buyer enter payment details and pay.
        String status = takeNextPaymentStatus();
        if (status == null) {
            status = "Failed";
        }
        String paymentId = "MOJO" + (100000000L + new SecureRandom().nextInt(900000000));
        // The webhook POST is sent from this app's process, whereas with the real SDK the payment
        // service calls the order's webhook.
        notifyWebhook(order, paymentId, status);
        Intent data = new Intent();
        data.putExtra("orderId", order.getId());
        data.putExtra("transactionID", order.getTransactionID());
        data.putExtra("paymentID", paymentId);
        setResult(RESULT_OK, data);
        finish();
    }

    private static void notifyWebhook(Order order, String paymentId, String status) {
        try {
            String form = "payment_id=" + encode(paymentId)
                    + "&payment_request_id=" + encode(order.getId())
                    + "&transaction_id=" + encode(order.getTransactionID())
                    + "&status=" + encode(status)
                    + "&amount=" + encode(order.getAmount());
            HttpURLConnection connection = (HttpURLConnection) new URL(order.getWebhook()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes(Charset.forName("UTF-8")));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                Log.e(TAG, "Webhook " + order.getWebhook() + " answered " + code);
            }
        } catch (IOException e) {
            Log.e(TAG, "Webhook " + order.getWebhook() + " not reached", e);
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value != null ? value : "", "UTF-8");
    }
}
