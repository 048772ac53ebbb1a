// Stand-in for com.instamojo.android.callbacks.OrderRequestCallBack (the Instamojo payment SDK is not served).
package com.instamojo.android.callbacks;

import com.instamojo.android.models.Order;

public interface OrderRequestCallBack {

    /** error is null when the order was accepted (it then has its id). */
    void onFinish(Order order, Exception error);
}
