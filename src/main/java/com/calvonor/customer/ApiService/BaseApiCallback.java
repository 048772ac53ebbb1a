/*
 * Base Retrofit callback that routes a finished call to onSuccess or to an error dialog, but only
 * while the screen that started it is still around. The screen is held weakly, so a pending call
 * does not keep it alive. Calls that end after the screen is gone, after cancellation or while the
 * screen is suspended are dropped. Subclasses implement updateProgress, which runs first on every
 * delivered result and whose return value decides whether the result is handled at all.
 */
package com.calvonor.customer.ApiService;

import com.calvonor.customer.Activity.BaseActivity;
import com.calvonor.customer.Interfaces.AppOperationAware;
import com.calvonor.customer.R;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseApiCallback<T> implements Callback<T> {

    private WeakReference<AppOperationAware> contextRef;
    /**
     * When true, the error dialog is told to finish the calling activity once it is dismissed.
     */
    private boolean finishOnFailure;

    /**
     * @param ctx any object which implements AppOperationAware
     */
    public BaseApiCallback(AppOperationAware ctx) { contextRef = new WeakReference<>(ctx); }

    /**
     * @param finishOnFailure boolean indicating whether destroy the calling activity with callback or not
     */
    public BaseApiCallback(AppOperationAware ctx, boolean finishOnFailure) {
        this(ctx);
        this.finishOnFailure = finishOnFailure;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The guard order matters: suspended() reads the screen through contextRef, so the null
        // checks must come first.
        if (contextRef == null || contextRef.get() == null || call.isCanceled() || suspended()) return;
        final boolean isSuccessful = response.isSuccessful();
        // Non-2xx replies count as failures here, so updateProgress hears true for an HTTP error
        // just as for a network error.
        final boolean updateProgress = updateProgress(!isSuccessful);

        if (updateProgress) {
            // A successful reply can still have a null body, for example an empty 200, and
            // onSuccess receives it as is.
            if (isSuccessful) onSuccess(response.body());
            else onFailure(response.code(), response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Runs for transport failures such as timeouts or no route, not for HTTP error codes,
        // which arrive through onResponse.
        if (contextRef == null || contextRef.get() == null || call.isCanceled() || suspended()) return;
        final boolean updateProgress = updateProgress(true);

        if (updateProgress) {
            BaseActivity ba = contextRef.get().getCurrentActivity();
            String title = ba.getString(R.string.error);
            String desc = ba.getString(R.string.error_desc);
            contextRef.get().showAlertDialog(title, desc, finishOnFailure);
        }
    }

    /** A call that ends while its screen is suspended is dropped, but the progress it showed is hidden. */
    private boolean suspended() {
        // The progress indicator is turned off even though the result is dropped, so a suspended
        // screen is not left showing it.
        AppOperationAware ctx = contextRef.get();
        if (!ctx.isSuspended()) return false;
        if (ctx.getCurrentActivity() != null) ctx.getCurrentActivity().toggleProgress(false);
        return true;
    }

    //implement in subclasses for displaying progress bar
    public abstract boolean updateProgress(boolean status);

    public abstract void onSuccess(T response);

    /**
     * Default handling for HTTP error replies ignores the code and message and shows a fixed text;
     * subclasses can override it to react to specific codes.
     */
    public void onFailure(int httpErrorCode, String msg) {
        String title = contextRef.get().getCurrentActivity().getString(R.string.error);
        contextRef.get().showAlertDialog(title, "Something went wrong please try again later", finishOnFailure);
    }

}
