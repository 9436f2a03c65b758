/*
 * Keeps a host URL, parameters and an activity for a Runnable that forwards them to
 * FriendRequestsStyling.SendFriendRequestApi when run, on the caller's thread.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.FriendRequestsStyling;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RSendFriendRequest implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    public RSendFriendRequest(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run(){


        // Checked exceptions from the request are only printed; run completes normally either way,
        // so callers get no failure signal.
        try {
            FriendRequestsStyling.SendFriendRequestApi(hostUrl, params, activity);
        } catch (InterruptedException | FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
