// Stand-in for Play services tasks (not served by the registry): a task that is already complete,
// holding a result or an exception; listeners run on the activity's UI thread.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {

    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        if (exception == null) {
            activity.runOnUiThread(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (exception != null) {
            activity.runOnUiThread(() -> listener.onFailure(exception));
        }
        return this;
    }
}
