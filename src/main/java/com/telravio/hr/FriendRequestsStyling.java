/*
 * Fills and refreshes a friend-request panel on whichever activity it is given. Static fields hold
 * that activity's list container and counter view, so every instance and every static method share
 * them. GetFriendRequestsData clears the container and runs RGetFriendRequests on the calling
 * thread. CallGetFriendRequestsApi turns a server response into User objects, and
 * fillFriendRequestContainer posts the counter update and the rows to the UI thread. For periodic
 * updates, RefreshFriendRequests starts an RRefreshFriendRequests task and keeps it in fr, and
 * InterruptRefreshFriendRequests stops it. The accept and refuse handlers stop the refresh, send
 * the response, restart the refresh and reload the list.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Model.User;

import Repository.Repo;

import Runnables.RFriendRequestResponse;
import Runnables.RGetFriendRequests;
import Runnables.RRefreshFriendRequests;
import Runnables.RSendFriendRequest;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.gson.JsonArray;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FriendRequestsStyling extends AppCompatActivity {

    /**
     * Static and rebound by InflateFriendRequests and RefreshFriendRequests to the current
     * activity's view. clearContainer skips it while null, but fillFriendRequestContainer uses it
     * without a check.
     */
    private static LinearLayout friendRequestsContainer;
    /**
     * Shows the number of pending requests. If it is still null, fillFriendRequestContainer looks
     * it up again on the non-empty path.
     */
    private static TextView txt_friend_request_counter;
    /**
     * Replaced on every fill; it holds the "no requests" message while the list is empty.
     */
    private static TextView info;
    private Activity activity;
    public static boolean friendrequestRefreshFlag = true;
    /**
     * The refresh task started most recently. It stays null until RefreshFriendRequests first
     * runs, so an earlier interrupt falls into the catch block and returns false.
     */
    public static RRefreshFriendRequests fr;

    /**
     * Only stores the activity; views are looked up later, when InflateFriendRequests is called.
     */
    public FriendRequestsStyling(Activity activity){
        this.activity=activity;
    }

    //Fills the friend request list of the given activity

    public void InflateFriendRequests() throws IOException, InterruptedException {
        // Binds the static views to this instance's activity before loading, because the loaders
        // draw into these fields.
        friendRequestsContainer = activity.findViewById(R.id.friendrequests_list);
        txt_friend_request_counter = activity.findViewById(R.id.txt_friend_requests_counter);
        GetFriendRequestsData(activity);
    }

    /**
     * runOnUiThread runs the removal at once on the UI thread and queues it from any other thread.
     * From a worker thread it is queued ahead of any rows that the same thread posts later.
     */
    public static void clearContainer(Activity activity) {
        if (FriendRequestsStyling.friendRequestsContainer != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    friendRequestsContainer.removeAllViews();
                }
            });
        }
    }

    /**
     * Posts two UI tasks: the counter update, then the list contents. For three users, the counter
     * shows "3", is made visible and three rows are added. For an empty list, the counter is set
     * to "0" and hidden, and a single message view is added.
     */
    private static void fillFriendRequestContainer(final Activity activity, final ArrayList<User> friendRequestList){
        info = new TextView(activity);
        final Repo repo = new Repo();
        if(friendRequestList.size() > 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (txt_friend_request_counter == null) {
                        txt_friend_request_counter = activity.findViewById(R.id.txt_friend_requests_counter);
                    }
                    txt_friend_request_counter.setVisibility(View.VISIBLE);
                    txt_friend_request_counter.setText(String.valueOf(friendRequestList.size()));
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The empty path never looks up the counter view, so it changes only a counter
                    // that was found earlier.
                    if(txt_friend_request_counter != null) {
                        txt_friend_request_counter.setText("0");
                        txt_friend_request_counter.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(friendRequestList.size()<1) {
                    String title = activity.getResources().getString(R.string.txtNoFriendRequests);
                    // The English message is used only when "lang" is exactly "en"; every other
                    // value gets the default string.
                    if(repo.getSharedPreferences(activity, "lang").equals("en")) {
                        title = activity.getResources().getString(R.string.txtNoFriendRequests_en);
                    }
                    info = repo.getTextView(activity, title, 1, R.color.white);
                    info.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));
                    friendRequestsContainer.addView(info);
                    friendRequestsContainer.requestLayout();
                } else {
                    for (int i = 0; i < friendRequestList.size(); i++) {
                        friendRequestsContainer.addView(FriendRequestsStyling.getFriendRequestRow(activity, friendRequestList.get(i).getId(), friendRequestList.get(i).getProfileImage(), friendRequestList.get(i).getUsername()));
                        friendRequestsContainer.requestLayout();
                    }
                }
            }
        });
    }

    /**
     * Rebinds the static views, sets ApiCall.friendRequestsRefreshFlag to true and starts a new
     * task on the thread-pool executor, so it does not wait behind serially queued AsyncTasks. A
     * failure to start the task is caught by the inner block, which still returns true. Only a
     * failure in the view lookups returns false. fRefreshRate is passed to the task unchanged; the
     * row handlers pass 63000.
     */
    public static boolean RefreshFriendRequests(Activity activity, int fRefreshRate){
        try {
            friendRequestsContainer = activity.findViewById(R.id.friendrequests_list);
            txt_friend_request_counter = activity.findViewById(R.id.txt_friend_requests_counter);

            try{
                Repo repo = new Repo();
                ApiCall.friendRequestsRefreshFlag=true;
                fr = new RRefreshFriendRequests(ApiCall.hostUrl+ApiCall.getAllFriendRequests, repo.getParams(activity), activity, fRefreshRate);
                fr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } catch (Exception e){
                System.out.println(e.getMessage());
            }
        } catch (Exception e){
            System.out.println("Refresh messages error "+e.getMessage());
            return false;
        }
        return true;
    }

    public static boolean InterruptRefreshFriendRequests(){
        try{
            // The flag is cleared before cancel(true), which also asks the AsyncTask to interrupt
            // its worker thread if the task is running.
            ApiCall.friendRequestsRefreshFlag=false;
            fr.cancel(true);
        }catch (Exception e){
            System.out.println("Refresh messages interrupt error "+e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The RSendFriendRequest runnable is run directly, on the calling thread, not on a new thread.
     * The request parameters are the common ones plus "id". The cleared request list is loaded
     * again afterwards.
     */
    public static boolean SendFriendRequest(Activity activity, String id) throws IOException, InterruptedException {
        Repo repo = new Repo();
        clearContainer(activity);
        List<NameValuePair> params = repo.getParams(activity);
        // The "id" pair is appended to the list that getParams returned, so that list must accept
        // additions.
        params.add(new BasicNameValuePair("id", id));
        Runnable sendrequest = new RSendFriendRequest(ApiCall.hostUrl+ApiCall.sendFriendRequest, params, activity);
        sendrequest.run();
        GetFriendRequestsData(activity);
        return true;
    }

    /**
     * Being static synchronized, this method shares the class lock with the other synchronized
     * methods here, so only one of those calls runs at a time across all threads. The server's raw
     * response string is shown as a toast.
     */
    public static synchronized boolean SendFriendRequestApi(String url, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {
        Repo repo = new Repo();

        String responseString = CallApi.GeneralCallApi(url, params, activity);

        repo.showToast(activity,responseString);

        return true;
    }


    /**
     * Calls run() directly, so the request runs on the calling thread and blocks it until done.
     * The container is cleared first, so no old rows are left beside the new ones.
     */
    public static boolean GetFriendRequestsData(Activity activity) throws IOException, InterruptedException {
        Repo repo = new Repo();
        clearContainer(activity);
        List<NameValuePair> params = repo.getParams(activity);
        Runnable getdata = new RGetFriendRequests(ApiCall.hostUrl+ApiCall.getAllFriendRequests, params, activity);
        getdata.run();
        return true;
    }

    /**
     * The response type is appended to hostUrl. The row handlers pass either
     * ApiCall.acceptFriendRequest or ApiCall.refuseFriendRequest. This method clears the list but
     * does not reload it.
     */
    public static boolean FriendRequestResponse(Activity activity, String type, String id) throws IOException, InterruptedException {
        Repo repo = new Repo();
        clearContainer(activity);
        List<NameValuePair> params = repo.getParams(activity);
        params.add(new BasicNameValuePair("id", id));
        Runnable friendresp = new RFriendRequestResponse(ApiCall.hostUrl+type, params, activity);
        friendresp.run();
        return true;
    }

    public static synchronized boolean FriendRequestResponseApi(String url, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {
        Repo repo = new Repo();

        String responseString = CallApi.GeneralCallApi(url, params, activity);

        repo.showToast(activity,responseString);

        return true;
    }


    /**
     * Parses the response into a JsonArray and then a list of User objects. A null list leaves the
     * cleared container empty and the counter unchanged. A ParseException or JSONException is only
     * printed. Every path returns true.
     */
    public static synchronized boolean CallGetFriendRequestsApi(String url, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {
        Repo repo = new Repo();

        String responseString = CallApi.GeneralCallApi(url, params, activity);

        try {
            JsonArray ja = repo.jsonToJsonArray(responseString);
            ArrayList<User> friendRequestList = Repo.getUsersArray(ja);

            if(friendRequestList != null) {
                fillFriendRequestContainer(activity, friendRequestList);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Builds one vertical holder with three children: the icon and username row, the accept and
     * refuse row, and a white separator line. id must parse as an int, because the same number
     * becomes the view id of every container and text view built here.
     */
    private static LinearLayout getFriendRequestRow(final Activity activity, final String id, String icoUrl, String tUsername){
        Repo repo = new Repo();
        //Adding rows
        LinearLayout llrow = new LinearLayout(activity);
        LinearLayout llacceptrefuse = new LinearLayout(activity);
        LinearLayout llholder = new LinearLayout(activity);
        LinearLayout llline = new LinearLayout(activity);

        ViewGroup.LayoutParams params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0, 0, 10);

        //Row with profile image and username
        llrow.setLayoutParams(params);
        llrow.setId(Integer.parseInt(id));
        llrow.setOrientation(LinearLayout.HORIZONTAL);

        //Accept or refuse buttons
        params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 5, 0, 10);
        llacceptrefuse.setLayoutParams(params);
        llacceptrefuse.setId(Integer.parseInt(id));
        llacceptrefuse.setOrientation(LinearLayout.HORIZONTAL);

        //Holder is for adding one and under it another second linear layout.
        llholder.setLayoutParams(params);
        llholder.setId(Integer.parseInt(id));
        llholder.setOrientation(LinearLayout.VERTICAL);

        //Line is white line under users
        params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.LEFT, 0, 5, 0, 10);
        llline.setLayoutParams(params);
        llline.setId(Integer.parseInt(id));
        llline.setOrientation(LinearLayout.HORIZONTAL);
        llline.setBackgroundColor(Color.WHITE);

        //Adding Items
        //Setting technical id to every textview
        AppCompatImageView usrIco = new AppCompatImageView(activity);
        TextView username = new TextView(activity);
        TextView accept = new TextView(activity);
        TextView refuse = new TextView(activity);

        username = repo.getTextView(activity, tUsername, Integer.parseInt(id), R.color.white);
        username.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));

        // These accept and refuse labels are fixed text and do not follow the "lang" preference.
        accept = repo.getTextView(activity, "Prihvati |", Integer.parseInt(id), R.color.white);
        accept.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 5, 5, 5, 5));

        refuse = repo.getTextView(activity, " Odbij", Integer.parseInt(id), R.color.white);
        refuse.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 5, 5, 5, 5));

        usrIco = repo.createImage(activity, icoUrl, 60, 60, 60);

        //Inserting all elements (row->line, accept, refuse, ico, username)
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FriendRequestsStyling.InterruptRefreshFriendRequests();
                    FriendRequestResponse(activity, ApiCall.acceptFriendRequest, id);
                    FriendRequestsStyling.RefreshFriendRequests(activity, 63000);
                    FriendRequestsStyling.GetFriendRequestsData(activity);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    FriendRequestsStyling.InterruptRefreshFriendRequests();
                    FriendRequestResponse(activity, ApiCall.refuseFriendRequest, id);
                    FriendRequestsStyling.RefreshFriendRequests(activity, 63000);
                    FriendRequestsStyling.GetFriendRequestsData(activity);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        llacceptrefuse.addView(accept);
        llacceptrefuse.addView(refuse);

        llrow.addView(usrIco);
        llrow.addView(username);

        llrow.requestLayout();
        llacceptrefuse.requestLayout();

        // Child order sets the vertical stacking: user row on top, then the action row, then the
        // separator.
        llholder.addView(llrow);
        llholder.addView(llacceptrefuse);
        llholder.addView(llline);
        llholder.requestLayout();

        return llholder;
    }

}
