/*
 * Fragment base that records whether it sits between onPause/onStop and the next onStart/onResume,
 * and does not show its own dialogs while in that state. Most UI requests go to the host activity
 * through getCurrentActivity, so the fragment must be attached to a BaseActivity when they are
 * called. Only the six-argument showAlertDialog builds its dialog here, so that its positive
 * button can call back into this fragment's onPositiveButtonClicked. isOffline asks ConnectionUtil
 * about the host's network.
 */
package com.calvonor.customer.Fragments;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.calvonor.customer.Activity.BaseActivity;
import com.calvonor.customer.Interfaces.AppOperationAware;
import com.calvonor.customer.R;
import com.calvonor.customer.utils.ConnectionUtil;

/**
 * Base fragment that keeps a suspended flag like BaseActivity and hands progress, alerts and
 * offline handling on to its BaseActivity.
 */
public abstract class BaseFragment extends Fragment implements AppOperationAware {

    /**
     * True from onPause until the next onStart or onResume. setSuspended can also change it from
     * outside.
     */
    private boolean suspended;

    @Override
    public void onStart() {
        super.onStart();
        // Cleared as early as onStart, so a dialog requested while the fragment is visible but not
        // yet resumed is still shown.
        suspended = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        suspended = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on pause, before the fragment stops, so no dialogs appear once it leaves the
        // foreground.
        suspended = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        suspended = true;
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy so that any call made during destruction already sees the
        // fragment as suspended.
        suspended = true;
        super.onDestroy();
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public boolean isOffline() {
        // Needs the fragment to be attached, because the host activity is the Context used for the
        // check.
        return !ConnectionUtil.isConnectionOnline(getCurrentActivity());
    }

    @Override
    public BaseActivity getCurrentActivity() {
        // The cast assumes the host is a BaseActivity. Any other host throws ClassCastException
        // here.
        return (BaseActivity) getActivity();
    }

    @Override
    public void showAlertDialog(String title, String message, boolean isFinishRequired) {
        getCurrentActivity().showAlertDialog(title, message, isFinishRequired);
    }

    /**
     * Same as BaseActivity's form, but the positive button calls this fragment's
     * onPositiveButtonClicked.
     */
    public void showAlertDialog(String title,
                                String msg,
                                final int requestCode,
                                @Nullable final String data,
                                @StringRes int positiveButtonText,
                                boolean cancellationRequired) {
        // A positiveButtonText of 0 means no resource was given, so the stock OK string is used.
        // requestCode and data are captured so the callback can tell dialogs apart.
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity()).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveButtonText == 0 ? android.R.string.ok : positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveButtonClicked(requestCode, data);
                    }
                });
        if (cancellationRequired) {
            // The negative button has no action of its own. AlertDialog closes on any button
            // click, so this button only dismisses the dialog.
            builder.setNegativeButton(R.string.signup_dialog_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /*
                    Do Nothing i.e. cancel dialog.
                     */
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        // Neither outside touches nor the back key dismiss the dialog, so only its buttons close
        // it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // While the fragment is suspended the dialog is built but never shown. It is not kept for
        // later, so the request is dropped.
        if (!isSuspended()) {
            alertDialog.show();
        }
    }

    /**
     * Called when the positive button of a dialog shown by showAlertDialog is clicked.
     */
    protected void onPositiveButtonClicked(int requestCode, @Nullable String data) {

    }

    public void toggleProgress(boolean show) {
        // Both progress forms and the offline handling below go straight to the host activity.
        getCurrentActivity().toggleProgress(show);
    }

    public void toggleProgress(boolean show, @Nullable String message) {
        getCurrentActivity().toggleProgress(show, message);
    }

    public void handleOfflineException() {
        getCurrentActivity().handleOfflineException();
    }
}
