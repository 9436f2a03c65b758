/*
 * AsyncTask that polls main-room data until ApiCall.messageRefreshFlag is cleared or the task is
 * cancelled. On each pass it reads the current room id from shared preferences, calls
 * ApiCall.GetData, then sleeps sleepTime milliseconds. It shares ApiCall.activeUsersCountdown with
 * anything else that uses that static counter.
 */
package Runnables;

import ApiCalls.ApiCall;

import Repository.Repo;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;

public class RRefreshMessages extends AsyncTask<String, Integer, Long> {

    private String apiUrl;
    private Activity activity;
    /**
     * Holds "1" or "0" for the current pass, set from the shared countdown and passed to GetData.
     */
    private String activeusers;
    private int sleepTime;

    public RRefreshMessages(Activity activity, String apiUrl, int sleepTime) {

        this.activity = activity;
        this.apiUrl = apiUrl;
        this.sleepTime = sleepTime;

    }

    @Override
    protected synchronized Long doInBackground(String... urls) {

        try
        {
            // A cancelled task stops too: RGetData swallows an interrupt that lands during a
            // fetch, so the loop would otherwise run on once a new login sets the flag again.
            while(ApiCall.messageRefreshFlag && !isCancelled())
            {

                // The counter rises by one on each pass until it exceeds 9. For example, starting
                // at 0, passes see 0 through 9 and send "0" ten times; the 11th pass sees 10,
                // sends "1" and resets to 0.
                if(ApiCall.activeUsersCountdown > 9)
                {
                    activeusers = "1";
                    ApiCall.activeUsersCountdown = 0;
                }
                else
                {
                    ApiCall.activeUsersCountdown++;
                    activeusers = "0";
                }

                // The flag is checked again so that a clear that happens after the loop test skips
                // this fetch.
                if(ApiCall.messageRefreshFlag)
                {
                    ApiCall ac = new ApiCall();
                    Repo r = new Repo();
                    // The room id is read on every pass, so a room change takes effect on the next
                    // pass.
                    String roomid = r.getSharedPreferences(activity, "roomid");
                    ac.GetData(activity, ApiCall.mainRoomDataUrl, roomid, activeusers);
                }

                // An interrupt during this sleep, or an IOException from GetData, jumps to the
                // catch outside the loop and stops polling for good.
                Thread.sleep(sleepTime);

            }

        }
        catch (InterruptedException | IOException e)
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
