/*
 * Runnable that passes its stored host URL, parameter list and Activity to
 * AllFriendsStyling.CallGetFriendsApi when run. Any failure is printed and not reported.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.AllFriendsStyling;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RGetFriends implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * The arguments are stored unchecked and the list is not copied, so its contents at run time
     * are what is sent.
     */
    public RGetFriends(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Interrupts and I/O errors end here with a printed trace, since run() cannot rethrow
        // them.
        try
        {
            AllFriendsStyling.CallGetFriendsApi(hostUrl, params, activity);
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
