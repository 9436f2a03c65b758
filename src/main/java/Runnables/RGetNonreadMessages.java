/*
 * Runnable that sends its stored host URL, parameter list and Activity to
 * NonreadMessagesStyling.CallNonreadMessagesApi once. RRefreshNonreadMessages repeats that call in
 * a loop.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.NonreadMessagesStyling;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RGetNonreadMessages implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * Keeps the caller's list itself, so it is read at run time rather than at construction.
     */
    public RGetNonreadMessages(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Failures are printed and swallowed, because run() cannot declare checked exceptions.
        try
        {
            NonreadMessagesStyling.CallNonreadMessagesApi(hostUrl, params, activity);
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
