/*
 * Wires a contact form inside the activity passed to the constructor: InflateContact finds the
 * title, message and send views and attaches the click handler. On click, SendMessage requires
 * both texts, adds the stored contact id, title and message to the request parameters, executes
 * RSendContactMessage by calling run() on the clicking thread and then clears both fields.
 * SendMessageApi performs the request and shows the response as a toast. The view fields are
 * static, so they point at the form inflated most recently.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Repository.Repo;

import Runnables.RSendContactMessage;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.util.List;

public class ContactStyling extends AppCompatActivity {

    private Activity activity;
    private static LinearLayout ll;
    private static EditText etTitle;
    private static EditText etPoruka;
    private static AppCompatButton btnPosalji;


    /**
     * All view lookups and toasts use this activity rather than the instance itself.
     */
    public ContactStyling(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must be called after the activity's layout containing these ids has been set, otherwise the
     * lookups return null.
     */
    public void InflateContact() throws IOException, InterruptedException {
        etTitle = activity.findViewById(R.id.editTextContactTitle);
        etPoruka = activity.findViewById(R.id.textPoruka);
        btnPosalji = activity.findViewById(R.id.btnSendContactMessage);
        btnPosalji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SendMessage(activity, etTitle.getText().toString(), etPoruka.getText().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        if (ll == null) {
            ll = activity.findViewById(R.id.contact_list);
        }
    }

    private static boolean SendMessage(Activity activity, String title, String poruka) throws IOException, InterruptedException {
        Repo r = new Repo();
        // Both texts must be non-empty; whitespace alone passes, and on failure a toast is shown,
        // false returned and the fields kept.
        if (!title.equals("") && !poruka.equals("")) {
            List<NameValuePair> params = r.getParams(activity);
            params.add(new BasicNameValuePair("id", r.getSharedPreferences(activity, "cid")));
            params.add(new BasicNameValuePair("title", title));
            params.add(new BasicNameValuePair("msg", poruka));
            Runnable sendmsg = new RSendContactMessage(ApiCall.hostUrl + ApiCall.sendContactMessage, params, activity);
            sendmsg.run();
            // The fields are cleared right after run() returns, using the static references.
            etTitle.setText("");
            etPoruka.setText("");
        } else {
            r.showToast(activity, ApiCall.ALL_FIELDS_ARE_REQUIRED);
            return false;
        }
        return true;
    }
    public static synchronized boolean SendMessageApi(String hostUrl, List<NameValuePair> params, final Activity activity) throws InterruptedException, IOException {
        Repo r = new Repo();
        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        // The raw response body is shown to the user as it is.
        r.showToast(activity, responseString);
        return true;
    }
}
