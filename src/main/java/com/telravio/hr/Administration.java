/*
 * Sends administrative requests: deleting a message, assigning a role, banning a user and locking
 * or unlocking a room. Each public action starts from the parameter list returned by
 * Repo.getParams, appends its own fields, and runs the matching runnable directly on the calling
 * thread against ApiCall.hostUrl plus an endpoint path. The static synchronized methods ending in
 * Api each send a prepared request through CallApi.GeneralCallApi and show the server's reply as a
 * toast.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Repository.Repo;

import Runnables.RAddRole;
import Runnables.RDeleteMessage;
import Runnables.RExecuteBan;
import Runnables.RExecuteLockUnlock;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.util.List;

public class Administration extends AppCompatActivity {

    private Activity activity;

    /**
     * DeleteMessage relies on this stored activity, while the static methods take theirs as an
     * argument.
     */
    public Administration(Activity activity){
        this.activity = activity;
    }

    public boolean DeleteMessage(String msgId, String id){

        Repo r = new Repo();
        List<NameValuePair> params = r.getParams(activity);
        params.add(new BasicNameValuePair("msgid", msgId));
        params.add(new BasicNameValuePair("id", id));

        // run is invoked directly, so the request is made on this thread before returning; true is
        // returned whatever the server replied.
        Runnable deletemessage = new RDeleteMessage(ApiCall.hostUrl + ApiCall.deleteMessage, params, activity);
        deletemessage.run();

        return true;
    }

    /**
     * static synchronized locks the Administration class, so this and the other three Api methods
     * never run at the same time; I/O and interrupt errors propagate to the caller.
     */
    public static synchronized boolean DeleteMessageApi(String hostUrl, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {

        Repo r = new Repo();

        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        // The raw response text is shown as is, unlike LockUnlockChatApi, which extracts text from
        // JSON first.
        r.showToast(activity, responseString);

        return true;
    }

    public static boolean AddRole(Activity activity, String id, String role){

        Repo r = new Repo();
        List<NameValuePair> params = r.getParams(activity);
        params.add(new BasicNameValuePair("role", role));
        params.add(new BasicNameValuePair("id", id));

        Runnable addrole = new RAddRole(ApiCall.hostUrl + ApiCall.addRole, params, activity);
        addrole.run();

        return true;
    }

    public static synchronized boolean AddRoleApi(String hostUrl, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {

        Repo r = new Repo();

        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        r.showToast(activity, responseString);

        return true;
    }

    public static boolean ExecuteBan(Activity activity, String usrid, String howlong, String opt, String roomid){

        Repo r = new Repo();
        List<NameValuePair> params = r.getParams(activity);
        // A ban sends four fields: user, duration, option and room, each passed through as a
        // string without validation.
        params.add(new BasicNameValuePair("usrid", usrid));
        params.add(new BasicNameValuePair("howlong", howlong));
        params.add(new BasicNameValuePair("opt", opt));
        params.add(new BasicNameValuePair("roomid", roomid));

        Runnable executeban = new RExecuteBan(ApiCall.hostUrl + ApiCall.kickSilenceBanUser, params, activity);
        executeban.run();

        return true;
    }

    public static synchronized boolean ExecuteBanApi(String hostUrl, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {

        Repo r = new Repo();

        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        r.showToast(activity, responseString);

        return true;
    }

    public static boolean LockUnlockChat(Activity activity, String howlong, String roomid, String url){

        Repo r = new Repo();
        List<NameValuePair> params = r.getParams(activity);
        params.add(new BasicNameValuePair("howlong", howlong));
        params.add(new BasicNameValuePair("roomid", roomid));

        // url is an endpoint path supplied by the caller and appended to ApiCall.hostUrl, so the
        // caller chooses which endpoint is hit.
        Runnable executelockunlock = new RExecuteLockUnlock(ApiCall.hostUrl + url, params, activity);
        executelockunlock.run();

        return true;
    }

    public static synchronized boolean LockUnlockChatApi(String hostUrl, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {

        Repo r = new Repo();

        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        // The reply goes through Repo.getTextFromJson before display, so this endpoint's response
        // is read as JSON.
        r.showToast(activity, r.getTextFromJson(responseString));

        return true;
    }
}
