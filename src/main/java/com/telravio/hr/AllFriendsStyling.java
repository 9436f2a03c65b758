/*
 * Loads a friend list from the server and renders one clickable row per friend into a shared
 * LinearLayout. InflateAllFriends must run first: it stores the allfriends_list view in the static
 * friendsLayout that both clearing and filling use. GetFriends and RemoveFriend empty that layout,
 * add their fields to Repo.getParams, and run a runnable synchronously. CallGetFriendsApi turns
 * the JSON array reply into User objects through GetFriendsArray and posts the rows to the UI
 * thread. Each row's X removes the friend and then refetches, while tapping the name opens a
 * private fragment.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Model.User;

import Repository.Repo;

import Runnables.RGetFriends;
import Runnables.RRemoveFriend;

import android.app.Activity;
import android.graphics.Color;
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
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AllFriendsStyling extends AppCompatActivity {

    private Activity activity;

    public AllFriendsStyling(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Static so the static helpers can reach it; it holds whatever layout the last
     * InflateAllFriends call found and stays null until then.
     */
    private static LinearLayout friendsLayout;

    public void InflateAllFriends() throws IOException, InterruptedException {

        friendsLayout = activity.findViewById(R.id.allfriends_list);

        GetFriends(activity);

    }

    public static void clearContainer(Activity activity){
        // The null check lets callers clear before InflateAllFriends has run; removeAllViews goes
        // through runOnUiThread because views may only be changed on the UI thread.
        if(friendsLayout != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    friendsLayout.removeAllViews();
                }
            });
        }
    }

    /**
     * Expects friendsLayout to be set already; unlike clearContainer it does not check for null.
     * Rows are appended after whatever the layout already holds.
     */
    private static void fillAllFriendsContainer(Activity activity, ArrayList<User> allFriendsList){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Repo repo = new Repo();

                // An empty list yields a single informational TextView instead of rows; for
                // example a reply of [] gives size 0 and shows only that message.
                if (allFriendsList.size() < 1) {
                    TextView info = repo.getTextView(activity, "Nemate dodanih prijatelja.", 1, R.color.white);
                    info.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT,5,5,5, 5));

                    friendsLayout.addView(info);
                }
                else
                {
                    for(int i = 0; i < allFriendsList.size(); i++)
                    {
                        friendsLayout.addView(getFriendRow(activity, allFriendsList.get(i).getId(),
                                allFriendsList.get(i).getProfileImage(),
                                allFriendsList.get(i).getUsername(),
                                allFriendsList.get(i).getIsAvailable(),
                                repo.getUserColor(allFriendsList.get(i))
                                ));
                        friendsLayout.requestLayout();
                    }

                }
            }
        });
    }

    public static boolean GetFriends(Activity activity) throws IOException, InterruptedException {

        Repo r = new Repo();

        // Clearing first keeps old rows from staying next to the refreshed ones, since filling
        // only appends.
        clearContainer(activity);

        List<NameValuePair> params = r.getParams(activity);

        Runnable getfriends = new RGetFriends(ApiCall.hostUrl + ApiCall.getAllFriends, params, activity);
        // run is called directly rather than on a new thread, so the request happens on the
        // caller's thread and true is returned regardless of outcome.
        getfriends.run();

        return true;
    }

    public static boolean RemoveFriend(Activity activity, String id) throws IOException, InterruptedException {

        Repo r = new Repo();

        // The list is emptied before the remove request; the click handler then calls GetFriends,
        // which clears again and repopulates.
        clearContainer(activity);

        List<NameValuePair> params = r.getParams(activity);
        params.add(new BasicNameValuePair("id", id));

        Runnable removefriend = new RRemoveFriend(ApiCall.hostUrl + ApiCall.removeFriend, params, activity);
        // RRemoveFriend.run calls GeneralCallApi synchronously and swallows its errors, so this
        // returns true only after the request has finished or failed.
        removefriend.run();

        return true;
    }

    /**
     * Locks the AllFriendsStyling class, so overlapping fetches are serialised. An IOException or
     * InterruptedException from the HTTP call propagates, while JSON and parse errors are printed
     * and true is still returned.
     */
    public static synchronized boolean CallGetFriendsApi(String hostUrl, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {

        Repo repo = new Repo();

        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);

        try {

            JsonArray ja = repo.jsonToJsonArray(responseString);
            ArrayList<User> allFriendsList = GetFriendsArray(ja);

            // GetFriendsArray returns null when an element cannot be read; the container then
            // stays as clearContainer left it, with no rows and no message.
            if (allFriendsList != null) {
                fillAllFriendsContainer(activity, allFriendsList);
            }


        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    public static ArrayList<User> GetFriendsArray(JsonArray ja) throws JSONException, ParseException {
        Repo repo = new Repo();
        ArrayList<User> allFriendsList = new ArrayList<>();

        // A null array yields an empty list rather than null, which the caller shows as the
        // no-friends message.
        if (ja != null ) {


            try
            {
                for (int i=0; i < ja.size(); i++)
                {

                    // Each element must be a JSON object; otherwise getAsJsonObject throws and the
                    // whole result becomes null, discarding friends already read.
                    JsonObject friendJson = ja.get(i).getAsJsonObject();

                    String IDUser = repo.getValueFromJsonObject(friendJson, "ID");
                    String Username = repo.getValueFromJsonObject(friendJson, "Username");
                    String HexColor = repo.getValueFromJsonObject(friendJson, "HexColor");
                    String NicknameHexColor = repo.getValueFromJsonObject(friendJson, "NicknameHexColor");
                    String ProfileImage = repo.getValueFromJsonObject(friendJson, "ProfileImage");
                    String IsAvailable = repo.getValueFromJsonObject(friendJson, "IsAvailable");
                    String Spol = repo.getValueFromJsonObject(friendJson, "Spol");



                    // Values not read from the JSON are passed as empty strings; for an element
                    // {"ID":"7","Username":"u1",...} this adds one User built with id "7" and
                    // username "u1".
                    User u = new User(IDUser, ProfileImage, Spol, "", Username,
                            "", "", "", "", HexColor, NicknameHexColor, "", IsAvailable);

                    allFriendsList.add(u);

                }
            } catch (Exception e) {

                // Any exception, not only the declared ones, ends up here, prints a message
                // prefixed by ApiCall.GENERAL_ERROR and makes the method return null.
                System.out.println(ApiCall.GENERAL_ERROR + " - " + e.getMessage());
                return null;
            }
        }

        return allFriendsList;
    }

    /**
     * Builds a vertical holder with a horizontal row (icon, name, remove X, availability marker)
     * above a white separator of height 1. id must parse as an int because it becomes the view id
     * of each container and text view; a non-numeric id throws NumberFormatException.
     */
    private static LinearLayout getFriendRow(Activity activity, String id, String icoUrl, String tUsername,
                                           String isAvailable, int spolColor) {

        Repo repo = new Repo();

        LinearLayout llrow = new LinearLayout(activity);
        LinearLayout llholder = new LinearLayout(activity);
        LinearLayout llline = new LinearLayout(activity);

        // The same params object is set on both llrow and llholder before the variable is
        // reassigned for the separator.
        ViewGroup.LayoutParams params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.LEFT,0,0,0, 10);
        llrow.setLayoutParams(params);
        llrow.setId(Integer.parseInt(id));
        llrow.setOrientation(LinearLayout.HORIZONTAL);

        llholder.setLayoutParams(params);
        llholder.setId(Integer.parseInt(id));
        llholder.setOrientation(LinearLayout.VERTICAL);

        params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1,Gravity.LEFT,0,5,0, 10);
        llline.setLayoutParams(params);
        llline.setId(Integer.parseInt(id));
        llline.setOrientation(LinearLayout.HORIZONTAL);
        llline.setBackgroundColor(Color.WHITE);

        AppCompatImageView usrIco = new AppCompatImageView(activity);
        TextView username = new TextView(activity);
        TextView removeFriend = new TextView(activity);
        TextView isFriendAvailable = new TextView(activity);

        // Only the exact string "1" counts as available; any other value, such as "0" or "true",
        // gets the nonavailable colour.
        if(isAvailable.equals("1"))
            isFriendAvailable = repo.getTextView(activity, "☻", Integer.parseInt(id), R.color.available);
        else
            isFriendAvailable = repo.getTextView(activity, "☻", Integer.parseInt(id), R.color.nonavailable);

        isFriendAvailable.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 20, 5, 5, 5));

        username = repo.getTextView(activity, tUsername, Integer.parseInt(id), R.color.white);
        username.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));

        usrIco = repo.createImage(activity, icoUrl, 60, 60, 60);

        removeFriend = repo.getTextView(activity, "X", Integer.parseInt(id), R.color.red);
        removeFriend.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 5, 5, 5, 5));
        // RemoveFriend returns only after its request finishes, so GetFriends fetches afterwards;
        // both run on the UI thread that delivers the click.
        removeFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AllFriendsStyling.RemoveFriend(activity, id);
                    AllFriendsStyling.GetFriends(activity);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the private fragment with this row's name, id, icon and colour, then hides
                // the all-friends layout.
                Repo.openPrivateFragment(activity, tUsername, id, icoUrl, spolColor);
                activity.findViewById(R.id.allfriendslayout).setVisibility(View.INVISIBLE);
            }
        });

        // Child order sets left-to-right placement: icon, name, X, then availability marker.
        llrow.addView(usrIco);
        llrow.addView(username);
        llrow.addView(removeFriend);
        llrow.addView(isFriendAvailable);
        llrow.requestLayout();

        llholder.addView(llrow);
        llholder.addView(llline);
        llholder.requestLayout();

        return llholder;
    }
}
