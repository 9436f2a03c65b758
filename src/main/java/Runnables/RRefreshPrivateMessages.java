package Runnables;

import ApiCalls.ApiCall;

import android.os.AsyncTask;

import com.telravio.hr.PrivateWindow;

import java.io.IOException;

/**
 * Calls PrivateWindow.GetPrivateData() until ApiCall.privateMessageRefreshFlag is false, with no
 * initial delay.
 */
public class RRefreshPrivateMessages extends AsyncTask<String, Integer, Long> {

    private int sleepTime;

    public RRefreshPrivateMessages(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    @Override
    protected synchronized Long doInBackground(String... urls) {

        try
        {

            // A cancelled task stops too: RGetPrivateData swallows an interrupt that lands during
            // a fetch, so the sleep below would not end the loop.
            while(ApiCall.privateMessageRefreshFlag && !isCancelled())
            {
                PrivateWindow.GetPrivateData();
                // Unlike the friend-request refresher, any IOException or interrupt ends the loop
                // for good.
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
