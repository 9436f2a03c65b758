/*
 * Wraps a host URL, request parameters and an activity in a Runnable whose run method passes them
 * unchanged to CallApi.GeneralCallApi, on whichever thread calls run.
 */
package Runnables;

import ApiCalls.CallApi;

import android.app.Activity;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RRemoveFriend implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    public RRemoveFriend(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run(){


        // Interrupts and I/O failures are only printed, so run always returns normally and its
        // caller cannot tell whether the call failed.
        try {
            CallApi.GeneralCallApi(hostUrl, params, activity);
        } catch (InterruptedException | FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
