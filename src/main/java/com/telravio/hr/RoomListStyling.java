/*
 * Fills the activity's room_list container with a collapsible list of rooms and the active users
 * in each. For every Room it adds a header grid with the room name and user count plus a "+"/"-"
 * toggle, followed by a vertical LinearLayout that holds one row per user whose room id matches.
 * The room stored under the "roomid" preference gets the active border, shows "-" and stays
 * expanded; every other room is collapsed to height 0. Clicking a room name resets the message
 * state and asks ApiCall for that room's data. The per-user fields ivuser, roleico, blockico,
 * image and set are reused for each row while it is being built.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;

import Model.Room;
import Model.User;

import Repository.Repo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * All views are looked up and created through the activity passed to the constructor, not through
 * this object.
 */
public class RoomListStyling extends AppCompatActivity {
    private  AppCompatImageView ivuser;
    private AppCompatImageView roleico;
    private  AppCompatImageView blockico;
    private  GridLayout gluser = null,glroom;
    private  LinearLayout ll;
    private ArrayList<Room> roomList;
    private ArrayList<User> activeUsersList;
    private ConstraintLayout nv;
    private ConstraintSet set;
    private Bitmap image;
    /**
     * These sizes go to TextView.setWidth and setHeight, which take pixels, so the header cells do
     * not scale with screen density.
     */
    private static int ROOM_NAME_WIDTH = 422;
    private static int ROOM_NAME_HEIGHT = 70;
    private static int COLLAPSABLE_WIDTH = 70;
    private static int COLLAPSABLE_HEIGHT = 70;
    private Activity activity;
    private Repo repo;


    /**
     * Keeps references to the given activity and lists; InflateRoomList reads them each time it
     * runs.
     */
    public RoomListStyling(Activity act, ArrayList<Room> rm, ArrayList<User> usr) {
        activity = act;
        roomList = rm;
        activeUsersList = usr;
    }

    /**
     * Synchronized on the instance together with clearContainer, so clearing and inflating never
     * overlap for the same object. The catch-all below prints any failure and stops the loop,
     * leaving the rooms already added in place.
     */
    public synchronized void InflateRoomList() throws URISyntaxException, IOException, InterruptedException {
        try {
            nv = activity.findViewById(R.id.roomslistlayout);
            ll = activity.findViewById(R.id.room_list);

            Repo r = new Repo();

            String homeuserSelectedRoom = r.getSharedPreferences(activity,"roomid");
            glroom = null;
            for (int i = 0; i<roomList.size();i++) {
                final LinearLayout unv = new LinearLayout(activity);
                // The member container takes the numeric room id as its view id. A non-numeric id
                // throws NumberFormatException, which the outer catch handles, and the remaining
                // rooms are skipped.
                unv.setId(Integer.parseInt(roomList.get(i).getIDRoom()));
                unv.setLayoutParams(r.getLayoutParams(350, ConstraintLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0, 0, 0));
                unv.setBackgroundColor(Color.TRANSPARENT);
                unv.setOrientation(LinearLayout.VERTICAL);
                int border;
                if (roomList.get(i).getIDRoom().equals(homeuserSelectedRoom))
                    border = R.drawable.active_roomname_border;
                else
                    border = R.drawable.inactive_roomname_border;
                int borderCollapse = R.drawable.roomname_collapse_btn_border;

                // Index 0 holds the room name and index 1 holds the toggle symbol;
                // getContainerForRoomName reads exactly these two positions.
                ArrayList<String> listItems = new ArrayList<String>();
                listItems.add(roomList.get(i).getRoomName());
                // Counts the active users in this room. For example, three users whose room id is
                // "7" make the header for room 7 read "<name> 3".
                int totalusers = 0;
                for (int n = 0; n < activeUsersList.size(); n++) {
                    if(activeUsersList.get(n).getRoomID().equals(roomList.get(i).getIDRoom())) {
                        totalusers++;
                    }
                }
                if (roomList.get(i).getIDRoom().equals(homeuserSelectedRoom))
                    listItems.add("-");
                else
                    listItems.add("+");
                glroom = getContainerForRoomName(activity, border, borderCollapse, Integer.parseInt(roomList.get(i).getIDRoom()), listItems, Gravity.TOP, String.valueOf(totalusers));
                // Copies the current constraints of nv, adds one that ties the header's top to the
                // bottom of ll, and applies the result back to nv.
                set = new ConstraintSet();
                set.clone(nv);
                set.connect(glroom.getId(), ConstraintSet.TOP, ll.getId(), ConstraintSet.BOTTOM, 0);
                set.applyTo(nv);
                // A final copy, so each click listener captures its own room's id instead of the
                // loop index.
                final String lvroomId = roomList.get(i).getIDRoom();
                // Child 0 is the room-name TextView and child 1 is the toggle, in the order
                // getContainerForRoomName adds them.
                TextView tv = (TextView) glroom.getChildAt(0);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ApiCall ac = new ApiCall();
                        try {
                            // Before fetching, this shows the spinner, resets "lastmsgid" to "0",
                            // stops the message refresh, empties the message container and resets
                            // the deleted-message list, so the new room starts from an empty
                            // state. If an IOException or InterruptedException occurs, the spinner
                            // is hidden again.
                            Repo.showSpinner(activity, false);
                            r.saveSharedPreferences(activity,"lastmsgid","0");
                            IndexActivity.doShowTheme = false;
                            ApiCall.InterruptRefreshMessages();
                            RoomMessagesStyling.clearContainer();
                            ApiCall.lastDeletedArray = new ArrayList<String>();
                            ac.GetData(activity, ApiCall.mainRoomDataUrl,lvroomId,"1");
                        } catch (IOException | InterruptedException e) {
                            Repo.hideSpinner(activity);
                            e.printStackTrace();
                        }

                    }
                });
                  tv = (TextView) glroom.getChildAt(1);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only rooms that have user rows react. The decision uses the measured
                        // height: above 0 collapses the container to height 0 and shows "+", while
                        // 0 restores WRAP_CONTENT and shows "-".
                        if(unv.getChildCount()>0) {
                            ViewGroup.LayoutParams p = unv.getLayoutParams();
                            if(unv.getHeight() > 0 ) {
                                ((TextView) view).setText("+");
                                p.height = 0;
                                unv.setLayoutParams(p);
                                unv.requestLayout();
                            }
                            else {
                                ((TextView) view).setText("-");
                                p.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                                unv.setLayoutParams(p);
                                unv.requestLayout();

                            }
                        }
                    }
                });

                // The header is added before its member container, so each room contributes two
                // consecutive children to ll.
                ll.addView(glroom);
            /*CHANNEL USERS  *********************************/
                for (int n = 0; n < activeUsersList.size(); n++) {
                    final User u = activeUsersList.get(n);
                    System.out.println(" user - "+u.getUsername());
                    if(u.getRoomID().equals(roomList.get(i).getIDRoom())) {
                        // The user id becomes the view id of the name, the avatar, the icons and
                        // the row grid, so these views share one id per user.
                        final TextView t = r.getTextView(activity, u.getUsername(), Integer.parseInt(u.getId()), R.color.white);
                        t.setLayoutParams(r.getLayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 5, 5, 5, 5));
                        t.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                System.out.println("Kliknut user: " + t.getId());
                            }
                        });

                        // New, empty role and block views are created for every user, so each row
                        // grid always receives four children even when no icon applies.
                        ivuser = new AppCompatImageView(activity);
                        roleico = new AppCompatImageView(activity);
                        blockico = new AppCompatImageView(activity);
                        ivuser.setLayoutParams(r.getLayoutParams(60, 60, Gravity.LEFT, 40, 5, 5, 5));

                        // join() blocks the calling thread until the download ends, so image holds
                        // this user's bitmap, or null, when it is set below.
                        Thread t1 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl+u.getProfileImage(), activity, 60);
                                image = gui.getImage();
                            }
                        });
                        t1.start();
                        t1.join();
                        ivuser.setImageBitmap(image);
                        // The avatar gets a rounded outline with corner radius 30 and a 4-unit
                        // stroke in the user's colour from Repo.getUserColor.
                        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel()
                                .toBuilder()
                                .setAllCorners(CornerFamily.ROUNDED,30)
                                .build();
                        MaterialShapeDrawable msd = new MaterialShapeDrawable(shapeAppearanceModel);
                        msd.setStroke(4.0f, r.getUserColor(u));
                        msd.setPadding(4,4,4,4);
                        ivuser.setBackground(msd);
                        // Clearing the shared field keeps the next user from showing this user's
                        // bitmap if their download returns nothing.
                        image = null;
                        ivuser.setId(Integer.parseInt(u.getId()));
                        ivuser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the user fragment on the UI thread with this user's name,
                                // id, image, the getSpol value and their colour.
                                activity.runOnUiThread(
                                        new Runnable(){
                                            @Override
                                            public void run() {
                                                Repo.openFragment(activity, u.getUsername(),u.getId(),u.getProfileImage(),u.getSpol(),r.getUserColor(u));
                                            }
                                        }
                                );
                            }
                        });
                        // Role mapping: 4 shows the VIP icon, 0 or below the owner icon, and 1 to
                        // 3 the admin icon; 5 and above keep the blank view. A non-numeric role
                        // throws, and that ends the inflation.
                        int role = Integer.parseInt(u.getRole());
                        if(role<5) {
                            roleico = new AppCompatImageView(activity);
                            roleico.setLayoutParams(r.getLayoutParams(30, 30, Gravity.LEFT, 5, 15, 5, 5));
                            roleico.setBackgroundColor(Color.TRANSPARENT);
                            if(role==4) {
                                roleico.setImageResource(R.drawable.vipico);
                            }
                            else if(role<1) {
                                roleico.setImageDrawable(activity.getResources().getDrawable(R.drawable.ownerico));
                            }
                            else if(role<4 && role>0) { //1,2,3 admin
                                roleico.setImageDrawable(activity.getResources().getDrawable(R.drawable.adminico));
                            }
                            roleico.setId(Integer.parseInt(u.getId()));
                        }
                        // Only the exact string "1" counts as blocked; any other value keeps the
                        // blank placeholder.
                        if(u.getBlockedPvt().equals("1")) {
                            blockico = new AppCompatImageView(activity);
                            blockico.setLayoutParams(r.getLayoutParams(30, 30, Gravity.LEFT, 5, 15, 5, 5));
                            blockico.setImageDrawable(activity.getResources().getDrawable(R.drawable.blockedpvtico));
                            blockico.setBackground(activity.getResources().getDrawable(R.color.transparent));
                            blockico.setId(Integer.parseInt(u.getId()));
                        }
                        gluser = getContainerForUser(activity, Integer.parseInt(u.getId()), Gravity.LEFT, ivuser, t, roleico, blockico);
                        set = new ConstraintSet();
                        set.clone(nv);
                        set.connect(gluser.getId(), ConstraintSet.TOP, ll.getId(), ConstraintSet.BOTTOM, 0);
                        set.applyTo(nv);
                        unv.addView(gluser);
                    }
                }

                // Rooms that are not selected are collapsed only after their rows are added, which
                // matches the "+" chosen for their toggle earlier.
                if(!roomList.get(i).getIDRoom().equals(homeuserSelectedRoom)) {
                    ViewGroup.LayoutParams p = unv.getLayoutParams();
                    p.height = 0;
                    unv.setLayoutParams(p);
                    unv.requestLayout();
                }

                ll.addView(unv);
            }
            // Raises the whole room layout above its siblings once every room has been added.
            nv.bringToFront();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * ll is set only inside InflateRoomList, so calling this before the first inflation does
     * nothing.
     */
    public synchronized  void clearContainer(){
        if(ll!=null)
            ll.removeAllViews();
    }
    /**
     * Builds a two-column grid. Both cells take the room id as their view id: the first shows the
     * name, a space and the count with the room border at 422x70, and the second shows the toggle
     * at 70x70.
     */
    private  GridLayout getContainerForRoomName(Activity activity, int borderRoom, int borderCollapse, int id, ArrayList<String> listItems, int gravity,String totalusers) {
        repo  = new Repo();
        GridLayout glroom = repo.getGridLayout(activity, id);
        glroom.setLayoutParams(repo.getLayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, gravity, 5, 5, 0, 0));
        glroom.setColumnCount(2);
        TextView t = repo.getTextView(activity, listItems.get(0)+" "+totalusers, id,R.color.white);
        t.setBackgroundResource(borderRoom);
        t.setPadding(20,5,0,0);
        t.setWidth(ROOM_NAME_WIDTH);
        t.setHeight(ROOM_NAME_HEIGHT);
        glroom.addView(t, 0);

        TextView t1 = repo.getTextView(activity, listItems.get(1), id,R.color.white);
        t1.setBackgroundResource(borderCollapse);
        t1.setPadding(20,5,0,0);
        t1.setHeight(COLLAPSABLE_HEIGHT);
        t1.setWidth(COLLAPSABLE_WIDTH);
        glroom.addView(t1, 1);
        return glroom;
    }
    /**
     * Builds a four-column grid spanning the parent's width with cells in this order: avatar,
     * name, role icon, block icon.
     */
    private  GridLayout getContainerForUser(Activity activity, int id, int gravity, AppCompatImageView usrIco, TextView t, AppCompatImageView roleIco,  AppCompatImageView blockIco) {
        repo = new Repo();
        GridLayout gluser = repo.getGridLayout(activity, id);
        gluser.setLayoutParams(repo.getLayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT, gravity, 5, 5, 0, 0));
        gluser.setColumnCount(4);
        gluser.addView(usrIco,0);
        gluser.addView(t,1);
        gluser.addView(roleIco,2);
        gluser.addView(blockIco,3);
        return gluser;
    }

}
