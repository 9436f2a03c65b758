/*
 * Builds a fresh ReCaptcha_2 on each run and passes the stored activity to its
 * verifyGoogleReCAPTCHA method.
 */
package Runnables;

import ReCaptcha.ReCaptcha_2;

import android.app.Activity;

public class RVerifyCaptcha implements Runnable{

    private Activity activity;

    public RVerifyCaptcha(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run(){
        ReCaptcha_2 c = new ReCaptcha_2();
        c.verifyGoogleReCAPTCHA(activity);
    }


}
