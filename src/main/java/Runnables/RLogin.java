/*
 * AsyncTask that makes one ApiCall.CallApi request with its stored host URL, parameters and
 * Activity, using the fixed arguments 0 and "Value". It returns null and leaves its progress and
 * completion hooks empty, so the caller gets no result from it.
 */
package Runnables;

import ApiCalls.ApiCall;

import android.app.Activity;
import android.os.AsyncTask;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RLogin extends AsyncTask<String, Integer, Long> {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    /**
     * References are stored as given; the list is read only when the background step runs.
     */
    public RLogin(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }

    /**
     * The urls varargs are ignored. Marking the method synchronized locks this task instance.
     */
    @Override
    protected synchronized Long doInBackground(String... urls) {

        try
        {
            ApiCall.CallApi(hostUrl, params, activity,0, "Value");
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

       // The return value is always null, so onPostExecute always receives null.
       return null;
    }

    /**
     * Nothing calls publishProgress, and this hook is empty.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(Long result) {

    }

}
