package com.calvonor.customer.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.calvonor.customer.Interfaces.AppOperationAware;
import com.calvonor.customer.R;
import com.calvonor.customer.utils.ConnectionUtil;

/**
 * Base activity that keeps a suspended flag so that dialogs are never shown from an activity that
 * is paused, stopped or finishing.
 */
public abstract class BaseActivity extends AppCompatActivity implements AppOperationAware {

    private boolean suspended;
    @Nullable
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the subclass layout here, so a subclass's views exist as soon as its call to
        // super.onCreate returns.
        setContentView(getMainLayout());
        suspended = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        suspended = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        suspended=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        suspended = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        suspended = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        suspended = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before super because results arrive before onResume, while the flag is still set
        // by onPause; result handling dispatched from super can then show dialogs.
        suspended = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Set before super so nothing triggered during teardown can show a dialog.
        suspended=true;
        hideProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @LayoutRes
    protected abstract int getMainLayout();

    /**
     * @param permission Manifest.permissions
     * @param rationale  dialog message to show if permission rationale needs to be shown, pass null to skip dialog from beeing shown.
     * @return true if permission is granted before other wise false.
     */
    public boolean handlePermission(final String permission, final String rationale, final int requestCode) {
        // The returned value is the state before any request; the outcome of a request arrives
        // later with the same requestCode.
        boolean permissionGranted = hasPermissionGranted(permission);
        if (!permissionGranted) {
            //permission is not granted, check  whether user has previously denied permission request i.e.
            //whether permission needs to be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && !TextUtils.isEmpty(rationale)) {
                //show app explanation and request use for again permission request.
                new android.support.v7.app.AlertDialog.Builder(this).setTitle(rationale).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //request permission again
                                requestPermission(permission, requestCode);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The rationale dialog is not cancelable, so one of these two buttons
                        // always decides.
                        onPermissionRationalCancelled(requestCode);
                    }
                }).create().show();
            } else {
                requestPermission(permission, requestCode);
            }
        }
        return permissionGranted;
    }

    /**
     * @param requestCode same code as passed to handlePermission.
     */
    @SuppressWarnings("unused")
    protected void onPermissionRationalCancelled(int requestCode) {

    }

    /**
     * @param permission Manifest.Permissions.
     * @return true if permission is granted else false.
     */
    public boolean hasPermissionGranted(String permission) {
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * @param permission Manifest.Permission
     * @param code       request code to be used as receiving result for permission granted.
     */
    private void requestPermission(String permission, int code) {
        ActivityCompat.requestPermissions(this, new String[]{permission}, code);
    }


    @Override
    public boolean isSuspended() {
        // Finishing counts as suspended even when the lifecycle flag is clear.
        return suspended || isFinishing();
    }

    /**
     * @param suspended true to block showing dialogs from this activity.
     */
    @Override
    public void setSuspended(boolean suspended) {
        // Lifecycle callbacks overwrite this value on their next call.
        this.suspended = suspended;
    }

    @Override
    public BaseActivity getCurrentActivity() {
        return this;
    }

    @Override
    public boolean isOffline() {
        return !ConnectionUtil.isConnectionOnline(this);
    }

    @Override
    public void showAlertDialog(String title, String msg, final boolean finish) {
        // The dialog is built even when suspended but is then dropped, not queued for later.
        android.support.v7.app.AlertDialog alertDialog = new AlertDialog.Builder(getCurrentActivity()).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finish) {
                            getCurrentActivity().finish();
                        }
                    }

                }).create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Cannot be dismissed by back or an outside tap, so OK is the only way out and finish is
        // always honoured.
        alertDialog.setCancelable(false);
        if (!isSuspended()) {
            alertDialog.show();
        }
    }

    /**
     * Helper method to show alert dialog and on click to perform action as per requestCode in case
     * or in case if multiple action maps to same request code than passed unique id as data as data
     * to get back in onPositiveButtonClicked.
     *
     * @param title                title of alert dialog.
     * @param msg                  message of alert dialog.
     * @param requestCode          requestCode to perform action based on this Id.
     * @param data                 additional data associated with this dialog.
     * @param positiveButtonText   title of positive button if value is 0 then we uses android defaulted OK to show.
     * @param cancellationRequired true to add a negative button that only dismisses the dialog.
     */
    public void showAlertDialog(String title,
                                String msg,
                                final int requestCode,
                                @Nullable final String data,
                                @StringRes int positiveButtonText,
                                boolean cancellationRequired) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity()).setTitle(title).setMessage(msg)
                .setPositiveButton(positiveButtonText == 0 ? android.R.string.ok : positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveButtonClicked(requestCode, data);
                    }
                });
        if (cancellationRequired) {
            // This button only dismisses the dialog and never calls onPositiveButtonClicked.
            builder.setNegativeButton(R.string.signup_dialog_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /*
                    Do Nothing i.e. cancel dialog.
                     */
                }
            });
        }
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Blocks back and outside taps, so only the buttons can close this dialog.
        alertDialog.setCancelable(false);
        if (!isSuspended()) {
            alertDialog.show();
        }
    }


    /**
     * Called when the positive button of a dialog shown by showAlertDialog is clicked.
     */
    protected void onPositiveButtonClicked(int requestCode, @Nullable String data) {

        /*
        Child to perform action in response to positive button click, use unique Id or modify data to
        differentiate between multiple action behind same request code.
         */
    }

    /**
     * shows/hides progress dialog
     *
     * @param show true to show dialog.
     */
    public void toggleProgress(boolean show) {
        toggleProgress(show, null);
    }

    /**
     * shows/hides progress dialog
     *
     * @param show true to show dialog.
     */
    public void toggleProgress(boolean show, @Nullable String message) {
        if (show) {
            showProgressDialog(message);
        } else {
            hideProgressDialog();
        }
    }

    /**
     * Displays progress dialog.
     *
     * @param message optional message to show with progress dialog.
     */
    protected void showProgressDialog(@Nullable String message) {
        if (!isSuspended()) {
            // Created once on first use and reused afterwards.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getCurrentActivity());
            }
            // A dialog that is already showing keeps its current message.
            if (!progressDialog.isShowing()) {
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                // A null or empty message shows the default please-wait text.
                progressDialog.setMessage(TextUtils.isEmpty(message) ? getString(R.string.please_wait) : message);
                progressDialog.show();
            }
        }
    }

    /**
     * Hides progress dialog.
     */
    protected void hideProgressDialog() {
        // Does nothing when no dialog is showing. It also hides while suspended, so a request that
        // ends in the background does not leave the dialog up on resume.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    //region Exception handling methods.

    /**
     * Handles offline
     *
     * @param finish true if activity should be finish() else false.
     */
    public void handleOfflineException(boolean finish) {
        // Shown only if the activity is not suspended; with finish true, OK closes this activity.
        showAlertDialog(getString(R.string.offline_title), getString(R.string.offline_message), finish);
    }

    /**
     * Same as handleOfflineException(false).
     */
    public void handleOfflineException() {
        handleOfflineException(false);
    }

    //endregion

    protected void gotoHome() {
        startActivity(new Intent(getCurrentActivity(), HomeScreenActivityTest.class));
    }

    /**
     * @param action           action to set on the intent launching the home activity.
     * @param intentScreenName target screen name passed as extra along with the action.
     */
    @SuppressWarnings("unused")
    protected void gotoHomeFromSigningProcess(@Nullable String action, @Nullable String intentScreenName) {
        Intent intent = new Intent(getCurrentActivity(), HomeScreenActivityTest.class);
        intent.setAction(action);
        intent.putExtra("screen_name", intentScreenName);
        // setFlags replaces any existing flags, then clears the task so the home screen becomes
        // its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Added after setFlags so it is not overwritten.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
