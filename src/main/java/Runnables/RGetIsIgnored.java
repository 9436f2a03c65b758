/*
 * Runnable that calls ManagementWindow.GetIsIgnoredApi with the host URL, parameters and Activity
 * given at construction.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.ManagementWindow;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RGetIsIgnored implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * Only stores references; the list is read when run() executes, so later edits by the caller
     * are included.
     */
    public RGetIsIgnored(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        // run() may not throw checked exceptions, so interrupts and I/O failures are printed and
        // the task finishes without telling its caller.
        try
        {
            ManagementWindow.GetIsIgnoredApi(hostUrl, params, activity);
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
