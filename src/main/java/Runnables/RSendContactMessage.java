/*
 * Stores a host URL, parameters and an activity so that run can forward them to
 * ContactStyling.SendMessageApi, doing the work on whatever thread invokes run.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.ContactStyling;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RSendContactMessage implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    public RSendContactMessage(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run(){


        // Failures from SendMessageApi are printed rather than rethrown, so run finishes normally
        // whether or not the message was sent.
        try {
            ContactStyling.SendMessageApi(hostUrl, params, activity);
        } catch (InterruptedException | FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
