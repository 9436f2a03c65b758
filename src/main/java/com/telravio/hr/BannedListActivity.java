/*
 * Shows the list of banned users, each with an action to lift the ban. onCreate sets up the
 * toolbar and calls GetBannedUsers, which clears the container, builds request parameters and
 * executes RGetBannedUsers by calling run() directly on the calling thread. GetBannedUSersApi
 * performs the request, parses the response into users and passes them to
 * fillBannedUsersContainer, which builds one row per user on the UI thread. The container and info
 * fields are static, so every static method works on the views of whichever instance set them
 * last.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Model.User;

import Repository.Repo;

import Runnables.RGetBannedUsers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.JsonArray;

import cz.msebera.android.httpclient.NameValuePair;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BannedListActivity extends AppCompatActivity {

    /**
     * Static so the static methods can reach it; set in onCreate and, if still null when an empty
     * result is shown, looked up under the friend requests id.
     */
    private static LinearLayoutCompat ll;
    private Toolbar toolbar;
    private static TextView info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banned_list);
        ll = findViewById(R.id.banned_list_container);
        toolbar = findViewById(R.id.banned_list_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.btnback);
        // The toolbar spans the full width and gets height 80 with zero margins.
        ConstraintLayout.LayoutParams params = new Repo().getConstraintLayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 80, 0, 0, 0, 0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        try {
            // run() is invoked directly, not on a new thread, so the request work happens on this
            // thread.
            GetBannedUsers(BannedListActivity.this);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    public static void clearContainer(Activity activity) {
        // Before any onCreate has set the container there is nothing to clear, so the call does
        // nothing.
        if (ll != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll.removeAllViews();
                }
            });
        }
    }

    public static boolean GetBannedUsers(Activity activity) throws IOException, InterruptedException {
        Repo r = new Repo();
        clearContainer(activity);
        List<NameValuePair> params = r.getParams(activity);
        Runnable getbannedusers = new RGetBannedUsers(ApiCall.hostUrl + ApiCall.getAllBannedUsers, params, activity);
        getbannedusers.run();
        return true;
    }

    /**
     * Static synchronized: calls from any caller are serialized on the class lock.
     */
    public static synchronized boolean GetBannedUSersApi(String hostUrl, List<NameValuePair> params, final Activity activity) throws InterruptedException, IOException {

        Repo repo = new Repo();
        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        JsonArray ja = null;
        try {
            // A parse failure is only printed, and the method returns true on every path that does
            // not throw.
            ja = repo.jsonToJsonArray(responseString);
            ArrayList<User> bannedUsersList = Repo.getUsersArray(ja);
            // A null list adds nothing, not even the empty-list message.
            if (bannedUsersList != null) {
                fillBannedUsersContainer(activity, bannedUsersList);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    private static void fillBannedUsersContainer(final Activity activity, final ArrayList<User> bannedUsersList) {
        info = new TextView(activity);
        Repo repo = new Repo();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list yields one message row; otherwise each user gets a row in list
                // order.
                if (bannedUsersList.size() < 1) {
                    if (ll == null) {
                        ll = activity.findViewById(R.id.friendrequests_list);
                    }
                    info = repo.getTextView(activity, "Nema baniranih usera.", 1, R.color.white);
                    info.setLayoutParams(repo.getLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));
                    ll.addView(info);
                    ll.requestLayout();
                } else {
                    for (int i = 0; i < bannedUsersList.size(); i++) {
                        String profImg = bannedUsersList.get(i).getProfileImage();
                        if (profImg == null) {
                            // Users without a profile image fall back to the default image URL.
                            profImg = ApiCall.defaultUserImage;
                        }
                        ll.addView(getBannedUserRow(activity, bannedUsersList.get(i).getId(), profImg, bannedUsersList.get(i).getUsername()));
                        ll.requestLayout();
                    }
                }
            }
        });
    }

    /**
     * The id must be an integer string, since Integer.parseInt throws on anything else; the
     * returned holder stacks the name/unban row above a white divider of height 1.
     */
    private static LinearLayout getBannedUserRow(final Activity activity, final String id, String icoUrl, String tUsername) {
        Repo r = new Repo();
        LinearLayout llrow = new LinearLayout(activity);
        LinearLayout llholder = new LinearLayout(activity);
        LinearLayout llline = new LinearLayout(activity);
        ViewGroup.LayoutParams params = r.getLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0, 0, 10);
        llrow.setLayoutParams(params);
        // The row, holder, divider and both labels all receive the same numeric id.
        llrow.setId(Integer.parseInt(id));
        llrow.setOrientation(LinearLayout.HORIZONTAL);
        llholder.setLayoutParams(params);
        llholder.setId(Integer.parseInt(id));
        llholder.setOrientation(LinearLayout.VERTICAL);
        params = r.getLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1, Gravity.LEFT, 0, 5, 0, 10);
        llline.setLayoutParams(params);
        llline.setId(Integer.parseInt(id));
        llline.setOrientation(LinearLayout.HORIZONTAL);
        llline.setBackgroundColor(Color.WHITE);
        AppCompatImageView userimg = new AppCompatImageView(activity);
        final TextView username = r.getTextView(activity, tUsername, Integer.parseInt(id), R.color.white);
        username.setLayoutParams(r.getLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));
        TextView unban = r.getTextView(activity, "Odbanaj", Integer.parseInt(id), R.color.active_roomname_layout);
        unban.setLayoutParams(r.getLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 15, 5, 5, 5));
        userimg = r.createImage(activity, icoUrl, 60, 60, 60);
        unban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lifting the ban passes this row's user id and the room id from shared
                // preferences; the label then reads as removed whatever the outcome.
                Administration.ExecuteBan(activity, id, "0", "4",  r.getSharedPreferences(activity, "roomid"));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView)v).setText("Uklonjen ban!");
                    }
                });

            }
        });
        llrow.addView(username);
        llrow.addView(unban);
        llrow.requestLayout();
        llholder.addView(llrow);
        llholder.addView(llline);
        llholder.requestLayout();
        return llholder;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by group id, so any item added without a group, which has group 0,
        // finishes the activity.
        switch (item.getGroupId()) {
            case 0:
                finish();
                return true;
            default:
                System.out.println("ODABRAN "+String.valueOf(item.getGroupId()));
                return super.onOptionsItemSelected(item);
        }
    }
}
