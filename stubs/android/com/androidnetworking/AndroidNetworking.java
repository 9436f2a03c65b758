// Stand-in for the Fast Android Networking library (not served by the registry): only the member
// the app calls. Nothing here reads the context, so initialising does nothing.
package com.androidnetworking;

import android.content.Context;

public class AndroidNetworking {

    public static void initialize(Context ctx) {
    }
}
