// Stand-in for Play services tasks (not served by the registry): only the members the app calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
