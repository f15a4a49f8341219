// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * The outcome of a piece of work. The work done here (a token made on the device) finishes at
 * once, so a Task is made finished. As with the real Task, listeners run on the main thread, also
 * when added after the work has finished.
 */
public class Task<TResult> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean successful;
    private final TResult result;

    private Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    /** A task that finished successfully with this result. */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(true, result);
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public TResult getResult() {
        return result;
    }
}
