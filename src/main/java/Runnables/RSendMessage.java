/*
 * Sends a message as an AsyncTask: doInBackground passes the constructor's URL, parameters and
 * activity to ApiCall.CallApi with 2 and an empty string, then clears a pending image selection;
 * the other hooks are empty and the result is always null.
 */
package Runnables;

import ApiCalls.ApiCall;

import android.app.Activity;
import android.os.AsyncTask;

import com.telravio.hr.IndexActivity;
import com.telravio.hr.PrivateWindow;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RSendMessage extends AsyncTask<String, Integer, Long> {

    private String hostUrl;
    private List<NameValuePair> params;
    private Activity activity;

    public RSendMessage(String hostUrl, List<NameValuePair> params, Activity activity) {
        this.hostUrl = hostUrl;
        this.params = params;
        this.activity = activity;
    }


    @Override
    protected synchronized Long doInBackground(String... urls) {


        try {
            ApiCall.CallApi(hostUrl, params, activity, 2, "");

            // Reached only if CallApi returns without throwing; at most one selection is cleared,
            // and IndexActivity's flag is checked first, so a private-window image stays selected
            // when both flags are set.
            if (IndexActivity.IS_IMAGE_SELECTED)
                IndexActivity.clearSelectedImage(activity);
            else if (PrivateWindow.IS_PRIVATE_IMAGE_SELECTED)
                PrivateWindow.clearSelectedImage(activity);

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
