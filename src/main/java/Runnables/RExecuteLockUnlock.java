/*
 * Runnable that runs Administration.LockUnlockChatApi with the host URL, parameters and Activity
 * given at construction, printing any failure instead of reporting it.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.Administration;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RExecuteLockUnlock implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * Stores the arguments unchecked; nulls pass straight through to the call.
     */
    public RExecuteLockUnlock(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Checked exceptions cannot leave run(), so each one ends here with a printed stack trace.
        try
        {
            Administration.LockUnlockChatApi(hostUrl, params, activity);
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
