// Stand-in for the Play services reCAPTCHA client (not served by the registry): only the members
// the app calls.
package com.google.android.gms.safetynet;

import android.app.Activity;

public class SafetyNet {

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
