/*
 * Runnable that calls ApiCall.CallApi with its stored host URL, parameters and Activity plus the
 * fixed arguments 1 and an empty string. RLogin and RRegister call the same method with 0 and
 * "Value".
 */
package Runnables;

import ApiCalls.ApiCall;

import android.app.Activity;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RGetData implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * Stores the references unchecked; the list is read only when run() executes.
     */
    public RGetData(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Failures are printed and dropped. An interrupt caught here does not reach
        // RRefreshMessages' loop.
        try
        {
            ApiCall.CallApi(hostUrl, params, activity,1, "");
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
