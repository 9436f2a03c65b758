// Stand-in for Play services tasks (not served by the registry): only the members the app calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
