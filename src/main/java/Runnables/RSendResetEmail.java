/*
 * Holds a host URL, parameters and an activity; run hands them to ApiCall.CallApi together with
 * the fixed arguments 0 and "Value", blocking the thread that calls run.
 */
package Runnables;

import ApiCalls.ApiCall;

import android.app.Activity;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RSendResetEmail implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    public RSendResetEmail(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run(){
        // Any checked exception is printed and dropped, so the caller sees a normal return even
        // when the request fails.
        try {
            ApiCall.CallApi(hostUrl, params, activity, 0, "Value");
        } catch (InterruptedException | FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
