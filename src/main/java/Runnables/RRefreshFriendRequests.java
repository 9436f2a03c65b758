package Runnables;

import ApiCalls.ApiCall;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.telravio.hr.FriendRequestsStyling;
import com.telravio.hr.R;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Polls friend requests until ApiCall.friendRequestsRefreshFlag is false. The flag is read once
 * per pass, so clearing it ends the loop after the current sleep.
 */
public class RRefreshFriendRequests extends AsyncTask<String, Integer, Long> {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;
    private int sleepTime;

    public RRefreshFriendRequests(String hostUrl, List<NameValuePair> params, Activity activity, int sleepTime) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
        this.sleepTime = sleepTime;
    }

    @Override
    protected synchronized Long doInBackground(String... urls) {

        try
        {

            Thread.sleep(50);

            // A cancelled task stops too: the catch below swallows an interrupt that lands during a
            // fetch, so the loop would otherwise run on once a new login sets the flag again.
            while(ApiCall.friendRequestsRefreshFlag && !isCancelled())
            {
                try
                {
                    // Refreshes only while the friendrequestslayout view is INVISIBLE. The
                    // container is cleared before the API call refills it.
                    if(activity.findViewById(R.id.friendrequestslayout).getVisibility() == View.INVISIBLE)
                    {
                        //OSVJEZI PROZOR
                        FriendRequestsStyling.clearContainer(activity);
                        FriendRequestsStyling.CallGetFriendRequestsApi(hostUrl, params, activity);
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

                // Call failures are caught above and the loop continues. An interrupt during this
                // sleep, or during the first 50 ms one, ends the task.
                Thread.sleep(sleepTime);
            }

        }
        catch (InterruptedException e)
        {
            //TODO: CALL CRASH LOG FUNCTION
            e.printStackTrace();
        }

        return null;

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(Long result) {

    }

}
