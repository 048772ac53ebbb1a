package com.calvonor.customer.Interfaces;

import com.calvonor.customer.Activity.BaseActivity;

/**
 * An interface that represents the minimum capabilities that need to be implemented
 * for an widget to be treated as "AppAware", with respect to app suspension/resumption, offline state etc.,
 */
public interface AppOperationAware {

    /**
     * Reports whether this object is currently marked suspended, as last set through setSuspended.
     */
    boolean isSuspended();

    void setSuspended(boolean flag);

    boolean isOffline();

    /**
     * @return the "Context" wrapper (Activity) of the object implementing this interface
     */
    BaseActivity getCurrentActivity();

    /**
     * Shows a titled alert; the flag is passed straight through to the implementation.
     */
    void showAlertDialog(String title, String message, boolean isFinishRequired);
}
