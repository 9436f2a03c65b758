// Stand-in for the Fast Android Networking library (not served by the registry): only the member
// the app calls. It keeps the application context it is initialised with.
package com.androidnetworking;

import android.content.Context;

public class AndroidNetworking {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
