/*
 * Runnable that forwards its host URL, parameter list and Activity to Administration.ExecuteBanApi
 * when run. Failures are only printed.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.Administration;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RExecuteBan implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * The list is kept by reference, so it is read at run time rather than copied here.
     */
    public RExecuteBan(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        // An interrupt or I/O failure during the call is printed, and run() returns as if it had
        // finished.
        try
        {
            Administration.ExecuteBanApi(hostUrl, params, activity);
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
