/*
 * Runnable that calls ApiCall.CallApi with its host URL, parameters and Activity and the fixed
 * arguments 0 and "Value". These are the same arguments RLogin passes, but this class runs as a
 * plain Runnable rather than an AsyncTask.
 */
package Runnables;

import ApiCalls.ApiCall;

import android.app.Activity;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RRegister implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * Only stores references, so the list is read when run() executes.
     */
    public RRegister(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Checked exceptions cannot leave run(), so each is printed and the task ends without a
        // result.
        try
        {
            ApiCall.CallApi(hostUrl, params, activity, 0, "Value");
        }
        catch (InterruptedException | FileNotFoundException e)
        {
            //TODO: CALL CRASH LOG FUNCTION
            e.printStackTrace();
        }
        catch (IOException e)
        {
            //TODO: CALL CRASH LOG FUNCTION
            e.printStackTrace();
        }

    }

}
