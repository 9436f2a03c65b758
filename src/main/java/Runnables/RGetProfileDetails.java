/*
 * Runnable that fetches profile details through one of two static calls, chosen by a flag fixed at
 * construction. Both calls receive the same host URL, parameters and Activity, and failures are
 * printed rather than reported.
 */
package Runnables;

import android.app.Activity;

import com.telravio.hr.ProfileActivity;
import com.telravio.hr.ProfileGuestActivity;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RGetProfileDetails implements Runnable {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;
    private boolean isGuest;

    /**
     * isGuest picks the target once. For example, new RGetProfileDetails(url, p, act, true) always
     * goes to ProfileGuestActivity.
     */
    public RGetProfileDetails(String hostUrl, List<NameValuePair> params, Activity activity, boolean isGuest) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
        this.isGuest = isGuest;
    }

    @Override
    public void run() {
        try
        {
            // false sends the request through ProfileActivity and true through
            // ProfileGuestActivity; no other branch exists.
            if(!isGuest)
            {
                ProfileActivity.CallProfileDetailsApi(hostUrl, params, activity);
            }
            else
            {
                ProfileGuestActivity.CallProfileDetailsApi(hostUrl, params, activity);
            }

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
