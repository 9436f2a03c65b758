/*
 * Declares a reCAPTCHA trigger and a boolean secret-key check, each given an Activity.
 */
package Interfaces;

import android.app.Activity;

public interface IReCaptcha {

    public void verifyGoogleReCAPTCHA(Activity activity);

    public boolean handleVerification(final String secretkey, Activity activity);

}
