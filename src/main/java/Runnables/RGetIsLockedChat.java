/*
 * Runnable that forwards its host URL, parameter list and Activity to
 * ManagementWindow.GetIsLockedChatApi when run.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.ManagementWindow;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RGetIsLockedChat implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * The list is held by reference, so changes made before run() are part of the request.
     */
    public RGetIsLockedChat(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Checked exceptions cannot leave run(), so an interrupt or I/O failure is printed here
        // and the task ends quietly with no result for the caller.
        try
        {
            ManagementWindow.GetIsLockedChatApi(hostUrl, params, activity);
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
