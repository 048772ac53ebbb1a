// Stand-in for com.google.android.gms.common.api.PendingResult (play-services-base is not used).
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * Declares only the timed await and setResultCallback; the real class also has await() without
 * arguments, cancel and isCanceled.
 */
public abstract class PendingResult<R extends Result> {

    /** Blocks until the result is ready, at most the given time. */
    public abstract R await(long time, TimeUnit unit);

    /** The callback gets the result on the main thread. */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
