// Stand-in for com.instamojo.android.network.Request (the Instamojo payment SDK is not served).
// execute() places the order: an order without access token ends in an AuthenticationError, an
// invalid one in a ValidationError; otherwise it gets an order id. The callback runs on the main looper.
package com.instamojo.android.network;

import android.os.Handler;
import android.os.Looper;

import com.instamojo.android.callbacks.OrderRequestCallBack;
import com.instamojo.android.models.Errors;
import com.instamojo.android.models.Order;

import java.util.UUID;

public class Request {

    private final Order order;
    private final OrderRequestCallBack callback;

    public Request(Order order, OrderRequestCallBack callback) {
        this.order = order;
        this.callback = callback;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (order.getAuthToken() == null || order.getAuthToken().trim().isEmpty()) {
                    callback.onFinish(order, new Errors.AuthenticationError("Access token is missing"));
                } else if (!order.isValid()) {
                    callback.onFinish(order, new Errors.ValidationError(order));
                } else {
                    // The id is a random UUID made here. Unlike the real request, no order is
                    // created with a payment service over the network.
                    order.setId(UUID.randomUUID().toString());
                    callback.onFinish(order, null);
                }
            }
        });
    }
}
