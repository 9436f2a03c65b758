/*
 * Runnable that calls FriendRequestsStyling.CallGetFriendRequestsApi with its host URL, parameters
 * and Activity. RRefreshFriendRequests calls the same method repeatedly in its polling loop.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.FriendRequestsStyling;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RGetFriendRequests implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * Keeps the caller's list by reference instead of copying it.
     */
    public RGetFriendRequests(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Checked exceptions cannot escape run(), so each is printed and the task just ends.
        try
        {
            FriendRequestsStyling.CallGetFriendRequestsApi(hostUrl, params, activity);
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
