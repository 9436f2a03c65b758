package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Model.UnseenMessages;

import Repository.Repo;

import Runnables.RGetNonreadMessages;
import Runnables.RRefreshNonreadMessages;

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
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper that builds the list of users with unread private messages inside another activity's
 * layout, the twin of FriendRequestsStyling. A tap on a row opens the private chat.
 */
public class NonreadMessagesStyling extends AppCompatActivity {

    private static LinearLayout nonreadMessagesContainer;
    private static TextView txt_nonread_messages_counter;
    private Activity activity;
    /**
     * The single refresh task currently running; each RefreshNonreadMessages call replaces it.
     */
    public static RRefreshNonreadMessages nr;

    public NonreadMessagesStyling(Activity activity) {
        this.activity = activity;
    }

    public void InflateNonreadMessages() throws IOException, InterruptedException {
        nonreadMessagesContainer = activity.findViewById(R.id.nonreadmessages_list);
        txt_nonread_messages_counter = activity.findViewById(R.id.txt_nonread_messages_counter);
        clearContainer(activity);
        Runnable getdata = new RGetNonreadMessages(ApiCall.hostUrl + ApiCall.getNonreadMessages, new Repo().getParams(activity), activity);
        getdata.run();
    }

    public static void clearContainer(Activity activity) {
        if (nonreadMessagesContainer != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nonreadMessagesContainer.removeAllViews();
                }
            });
        }
    }

    public static boolean RefreshNonreadMessages(Activity activity, int refreshRate) {
        try {
            nonreadMessagesContainer = activity.findViewById(R.id.nonreadmessages_list);
            txt_nonread_messages_counter = activity.findViewById(R.id.txt_nonread_messages_counter);
            ApiCall.nonReadMessagesRefreshFlag = true;
            nr = new RRefreshNonreadMessages(ApiCall.hostUrl + ApiCall.getNonreadMessages, new Repo().getParams(activity), activity, refreshRate);
            nr.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            System.out.println("Refresh nonread messages error " + e.getMessage());
            return false;
        }
        return true;
    }

    public static boolean InterruptRefreshNonreadMessages() {
        try {
            ApiCall.nonReadMessagesRefreshFlag = false;
            nr.cancel(true);
        } catch (Exception e) {
            System.out.println("Refresh nonread messages interrupt error " + e.getMessage());
            return false;
        }
        return true;
    }

    public static synchronized boolean CallNonreadMessagesApi(String url, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {
        Repo repo = new Repo();
        String responseString = CallApi.GeneralCallApi(url, params, activity);
        try {
            JsonArray ja = repo.jsonToJsonArray(responseString);
            ArrayList<UnseenMessages> unseen = new ArrayList<>();
            for (int i = 0; i < ja.size(); i++) {
                JsonObject o = ja.get(i).getAsJsonObject();
                unseen.add(new UnseenMessages(repo.getValueFromJsonObject(o, "IDUser"), repo.getValueFromJsonObject(o, "Username"),
                        repo.getValueFromJsonObject(o, "TotalCount"), repo.getValueFromJsonObject(o, "ProfileImage"), repo.getValueFromJsonObject(o, "Spol")));
            }
            fillNonreadMessagesContainer(activity, unseen);
        } catch (Exception e) {
            System.out.println(ApiCall.GENERAL_ERROR + " - " + e.getMessage());
        }
        return true;
    }

    /**
     * The counter shows the number of users with unread messages and hides at 0.
     */
    private static void fillNonreadMessagesContainer(final Activity activity, final ArrayList<UnseenMessages> unseen) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_nonread_messages_counter.setText(String.valueOf(unseen.size()));
                txt_nonread_messages_counter.setVisibility(unseen.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                for (int i = 0; i < unseen.size(); i++) {
                    nonreadMessagesContainer.addView(getNonreadMessagesRow(activity, unseen.get(i)));
                }
                nonreadMessagesContainer.requestLayout();
            }
        });
    }

    private static LinearLayout getNonreadMessagesRow(final Activity activity, final UnseenMessages um) {
        Repo repo = new Repo();
        LinearLayout llrow = new LinearLayout(activity);
        llrow.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0, 0, 10));
        llrow.setId(Integer.parseInt(um.getIDUser()));
        llrow.setOrientation(LinearLayout.HORIZONTAL);
        llrow.setBackgroundColor(Color.TRANSPARENT);

        AppCompatImageView usrIco = repo.createImage(activity, um.getProfileImage(), 60, 60, 60);
        TextView username = repo.getTextView(activity, um.getUsername() + " (" + um.getTotalCount() + ")", Integer.parseInt(um.getIDUser()), R.color.white);
        username.setTextColor(repo.getUnseenmessagesUserColor(um));
        username.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));

        llrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.findViewById(R.id.nonreadmessageslayout).setVisibility(View.INVISIBLE);
                Repo.openPrivateFragment(activity, um.getUsername(), um.getIDUser(), um.getProfileImage(), repo.getUnseenmessagesUserColor(um));
            }
        });
        llrow.addView(usrIco);
        llrow.addView(username);
        return llrow;
    }
}
