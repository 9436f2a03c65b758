/*
 * Runs a profile update as an AsyncTask: doInBackground forwards the constructor's URL, parameters
 * and activity to ApiCall.CallApi with 2 and an empty string on the background thread, and the
 * UI-thread hooks are empty.
 */
package Runnables;

import ApiCalls.ApiCall;

import android.app.Activity;
import android.os.AsyncTask;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RUpdateProfile extends AsyncTask<String, Integer, Long> {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    public RUpdateProfile(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }


    @Override
    protected synchronized Long doInBackground(String... urls) {


        // Exceptions are printed and swallowed, and doInBackground returns null in every case, so
        // onPostExecute cannot distinguish success from failure.
        try {
            ApiCall.CallApi(hostUrl, params, activity, 2, "");

        } catch (InterruptedException | FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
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
