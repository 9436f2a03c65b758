/*
 * Runnable that hands a stored host URL, parameter list and Activity to Administration.AddRoleApi
 * when run, and returns nothing to whoever started it.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.Administration;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RAddRole implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * Keeps the references exactly as passed, so the list is read when run() executes, not when
     * the object is built.
     */
    public RAddRole(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        // run() may not throw checked exceptions, so interrupts and I/O failures are printed and
        // the task ends with no error passed back.
        try
        {
            Administration.AddRoleApi(hostUrl, params, activity);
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
