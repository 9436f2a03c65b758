/*
 * Builds the chat message list on screen from a map of user/message pairs, in the map's insertion
 * order. A deleted message has its existing row removed and its id recorded in
 * ApiCall.lastDeletedArray. Any other message gets a new row: round-bordered avatar, colored name,
 * quoted text, optional picture, voice and YouTube links, message text, date and, for low role
 * values, a trash icon. Rows are appended to a static LinearLayout that the constructor takes from
 * the host activity and that the static helpers also use. After the loop the code may add a
 * one-time theme row, then scrolls, starts message refreshing and hides the spinner; any exception
 * hides the spinner and shows a toast instead.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;

import Model.Message;
import Model.User;

import Repository.Repo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extends AppCompatActivity but is built with a host activity, and every view lookup, resource and
 * preference access goes through that activity field.
 */
public class RoomMessagesStyling extends AppCompatActivity {

    /**
     * Static so the static delete and clear helpers can reach it; each constructor call replaces
     * it with the view found in the given activity, and all instances then share that one.
     */
    private static LinearLayout messagesLayout;
    private static NestedScrollView messagesScroll;
    private Activity activity;
    /**
     * Iteration order of this LinkedHashMap is insertion order, which sets the order of rows and
     * decides which entry counts as last for the notification tone.
     */
    private LinkedHashMap<User, Message> messagesList;
    private ConstraintSet set;
    private Repo repo;
    /**
     * Written on the download threads and read after join; join makes that write visible here, and
     * the field holds whichever bitmap was fetched last.
     */
    private Bitmap image;
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Shared by all instances.
     */
    private static ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

    /**
     * Stores the container and scroll view in the static fields, so constructing another instance
     * on a different activity redirects every static helper to that activity's views.
     */
    public RoomMessagesStyling(Activity activity, LinkedHashMap<User, Message> messagesList) {
        this.activity = activity;
        this.messagesList = messagesList;
        this.messagesLayout = activity.findViewById(R.id.main_messages_layout);
        this.messagesScroll = activity.findViewById(R.id.mainmessagesscroll);
    }

    /**
     * Locks on this instance, so two calls on the same object run one after another, while calls
     * on different instances can still append to the shared static layout together. Every
     * Exception raised inside the try block, including an interrupted join, ends in the catch
     * below, so rows added before the failure stay on screen.
     */
    public void inflateMessages() throws InterruptedException, IOException {
        synchronized (this) {

            int count = 0;
            AppCompatImageView ivuser;
            TextView tusername;
            TextView tquoted;
            AppCompatImageView ivtrash;
            TextView tdatum;
            AppCompatImageView ivmessage;
            String colorUp = "#171e24";
            String colorDown = "#1a2127";
            String currColor = "#171e24";

            try {
                repo = new Repo();

                // Role value parsed later with parseInt to decide the trash icon; a non-numeric
                // value throws NumberFormatException at the first shown message, which the outer
                // catch turns into a toast.
                String userRoleId = repo.getSharedPreferences(this.activity, "crl");
                TextView tMessage;
                // Set once, to the id of the first deleted message met in this pass, and then used
                // as the cutoff for pruning ApiCall.lastDeletedArray on every later deleted entry.
                String oldestMessage = "";
                for (Map.Entry<User, Message> entry : messagesList.entrySet()) {
                    count++;
                    ivuser = new AppCompatImageView(activity);
                    ivmessage = new AppCompatImageView(activity);
                    ivtrash = new AppCompatImageView(activity);

                    User u = entry.getKey();
                    Message m = entry.getValue();

                    // Any value other than "0" counts as deleted. Such an entry builds no row,
                    // does not flip the row color and skips the tone check below, even when it is
                    // the last entry.
                    if(!m.getIsDeleted().equals("0")){
                        RoomMessagesStyling.messagesLayout = deleteRowIfDeleted(m.getId());
                        RoomMessagesStyling.messagesLayout.requestLayout();
                        addDeletedIfNotExist(m.getId());

                        //get oldest message and pass if to remove old deleted massages from array
                        if(oldestMessage.equals("")){
                            oldestMessage = m.getId();
                        }

                        // Example: first deleted id in this pass is 120 and the list holds
                        // ["95","120","130"]; after this call it holds ["120","130"].
                        removeOldDeletedMessagesFromArray(oldestMessage);
                        //end
                        continue;
                    }

                    // currColor starts equal to colorUp and flips before use, so shown messages
                    // get #1a2127, #171e24, #1a2127 and so on, starting with colorDown.
                    if(currColor.equals(colorUp)){
                        currColor = colorDown;
                    }
                    else {
                        currColor = colorUp;
                    }

                    //IMAGE USER
                    ivuser.setLayoutParams(repo.getLayoutParams(100,100,Gravity.LEFT, 15,5,5,5));

                    // start followed at once by join means the loop waits for each avatar fetch
                    // before building the row, one message at a time.
                    Thread t1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Avatar URL is ApiCall.hostUrl, ApiCall.imagesUrl and the profile
                            // image name joined as plain strings, with no separator added here.
                            GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + u.getProfileImage(), activity, 100);
                            image = gui.getImage();
                        }
                    });
                    t1.start();
                    t1.join();

                    //-------SET USER IMAGE
                    ivuser.setImageBitmap(image);
                    //-------END

                    //--------SET ROUND IMAGE BORDER
                    ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel()
                            .toBuilder()
                            .setAllCorners(CornerFamily.ROUNDED,50)
                            .build();

                    MaterialShapeDrawable msd = new MaterialShapeDrawable(shapeAppearanceModel);
                    // Border is a stroke of width 8 in the color repo.getUserColor gives for this
                    // user, drawn around a shape whose corners are all rounded with size 50.
                    msd.setStroke(8.0f, repo.getUserColor(u));

                    msd.setPadding(4,4,4,4);
                    ivuser.setBackground(msd);

                    //END ROUND


                    //OPEN USER PROFILE
                    ivuser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.out.println("Kliknuta slika: " + u.getProfileImage());
                            // runOnUiThread runs the action at once when the caller is already the
                            // UI thread, as a click handler is.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The profile fragment opens only when the stored "cse"
                                    // preference differs from this fixed string; when they match,
                                    // the tap does nothing visible.
                                    if (!repo.getSharedPreferences(activity, "cse").equals("77c4e487b59016aab02cada3e90977ea")) {
                                        repo.openFragment(activity, u.getUsername(), u.getId(), u.getProfileImage(), u.getSpol(), repo.getUserColor(u));
                                    }
                                }
                            });
                        }
                    });
                    //end
                    //----END SET IMAGE----------------------------------------------

                    //--------USERNAME------------------------------------------------------------

                    tusername = repo.getTextView(activity, u.getUsername() + ":", Integer.parseInt(u.getId()), R.color.white);

                    // The username view also takes the user id as view id through parseInt, so a
                    // non-numeric user id throws and ends the whole pass in the catch block.
                    tusername.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 5, 5, 5, 5));
                    String nicknameHexColor = u.getNicknameHexColor();

                    // The color string must split on commas into at least three parts, or index 2
                    // throws ArrayIndexOutOfBoundsException; for example "255, 128, 0" gives
                    // "255", "128" and "0" after trim.
                    String red = nicknameHexColor.split(",")[0].trim();
                    String green = nicknameHexColor.split(",")[1].trim();
                    String blue = nicknameHexColor.split(",")[2].trim();

                    ArrayList<Integer> rgb = new ArrayList<>();
                    // the "Info" user keeps the default username color
                    if(!u.getUsername().equals("Info")){
                        rgb = Repo.hex2RgbArray(red, green, blue);
                        tusername = Repo.colorTextView(tusername, rgb);
                    }

                    // Tapping the name passes this message's text and author to
                    // IndexActivity.setReplyTo.
                    tusername.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IndexActivity.setReplyTo(activity, m.getMessage(), u.getUsername());
                        }
                    });

                    //------------END USERNAME----------------------------------------------------------

                    //-----QUOTED MESSAGE-------------------------------------------
                    tquoted = repo.getTextView(activity, m.getQuoted(), Integer.parseInt(m.getId()), R.color.white);
                    System.out.println("QUOTE " + m.getQuoted());
                    // The quoted view is always built, but getMessageRow adds it to the row only
                    // when its text is non-empty.
                    tquoted.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 5, 5, 5, 5));

                    tquoted.setTextSize(9);
                    tquoted.setPadding(10, 5, 10, 5);
                    tquoted.setBackground(activity.getResources().getDrawable(R.drawable.reply_text_border));

                    //-----END------------------------------------------------------

                    //-----MESSAGE-----------------------------------------------------------
                    if(!m.getImagePath().equals("")){
                        // A picture is fetched only for a non-empty image path; otherwise
                        // ivmessage stays without an image and is still added to the row.
                        ivmessage.setLayoutParams(repo.getLayoutParams(160,160, Gravity.LEFT, 15,5,5,5));

                        Thread t2 = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + m.getImagePath(), activity, 10);
                                    image = gui.getImage();
                                }
                                catch(Exception e){
                                    // The avatar fetched above must not stand in for the picture.
                                    image = null;
                                    e.printStackTrace();
                                }
                            }
                        });
                        t2.start();
                        t2.join();

                        //-------SET MESSAGE IMAGE

                        ivmessage.setImageBitmap(image);
                        // The picture view takes the message id like the row containers.
                        // deleteRowIfDeleted only looks at direct children of the container, so it
                        // is the outer row that it finds and removes.
                        ivmessage.setId(Integer.parseInt(m.getId()));
                        ivmessage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Every "thumb" in the path is replaced, so "a/thumb/x.jpg" opens
                                // as "a/original/x.jpg".
                                String originalImg = m.getImagePath().replace("thumb" , "original");
                                IndexActivity.toggleImage(activity, originalImg);
                            }
                        });
                    }

                    String message = m.getMessage();
                    // Stays empty when the message has no iframe, which tells getMessageRow to
                    // leave out the YouTube link.
                    String youtubeUrl = "";

                    // Only this exact iframe markup around the extracted video id is stripped. If any
                    // iframe remains, such as a second embed or different attributes, the text is
                    // blanked and only the YouTube link is shown.
                    if(message.contains("<span><iframe")){
                        youtubeUrl = repo.getYoutubeUrl(message);

                        // The removed text spans from the closing span before the iframe to the
                        // opening span after it, so
                        // "<span>a</span><span><iframe…></iframe></span><span>b</span>" becomes
                        // "<span>ab</span>".
                        message = message.replace("</span><span><iframe width=\"160\" height=\"120\" src=\"https://www.youtube.com/embed/" + youtubeUrl + "\" allowfullscreen=\"allowfullscreen\"></iframe></span><span>", "");

                        if(message.contains("<span><iframe")){
                            message = "";
                        }
                    }
                    // The text passes through repo.checkStringForEmojis before the view is built,
                    // and the message id becomes the view id through parseInt.
                    tMessage = repo.getTextView(activity, repo.checkStringForEmojis(activity, message), Integer.parseInt(m.getId()), R.color.white);
                    tMessage.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 5, 5, 5, 5));

                    // Message text color comes from getHexColor with the same three-part comma
                    // rule, and unlike the username color it is applied for every user, Info
                    // included.
                    String xHexColor = u.getHexColor();

                    String xred = xHexColor.split(",")[0].trim();
                    String xgreen = xHexColor.split(",")[1].trim();
                    String xblue = xHexColor.split(",")[2].trim();

                    ArrayList<Integer> xrgb = Repo.hex2RgbArray(xred, xgreen, xblue);
                    tMessage = Repo.colorTextView(tMessage, xrgb);

                    // Date text is small, right-aligned within its strip and centered horizontally
                    // inside its own bounds.
                    tdatum = repo.getTextView(activity, m.getDateTime(), Integer.parseInt(m.getId()), R.color.white);
                    tdatum.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));
                    tdatum.setTextSize(8);
                    tdatum.setGravity(Gravity.CENTER_HORIZONTAL);

                    // delete icon only for user roles below 4
                    if (Integer.parseInt(userRoleId) < 4){
                        // For other roles ivtrash stays an empty view with no listener, but
                        // getMessageRow still adds it next to the date.
                        ivtrash.setLayoutParams(repo.getLayoutParams(30,30, Gravity.LEFT, 5,5,5,5));
                        ivtrash.setImageDrawable(activity.getResources().getDrawable(R.drawable.trashicon));
                        ivtrash.setBackground(activity.getResources().getDrawable(R.color.transparent));
                        ivtrash.setId(Integer.parseInt(m.getId()));
                        ivtrash.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The delete request goes to Administration with both the message
                                // id and the author's id.
                                Administration administration = new Administration(activity);
                                administration.DeleteMessage(m.getId(), u.getId());
                            }
                        });
                    }
                    //----END MESSAGE------------------------------------------------------

                    //----GET ROW-----------------------------------------------------------
                    RelativeLayout relativeLayout = getMessageRow(activity, ivuser, tusername, m.getVoicePath(), tquoted, tMessage, ivtrash, tdatum, currColor, m.getId(), ivmessage, u.getUsername(), u.getProfileImage(), youtubeUrl);
                    // After the row is appended, lastmsgid is saved for each shown message, so it
                    // ends as the id of the last non-deleted entry in the map.
                    messagesLayout.addView(relativeLayout);
                    messagesLayout.requestLayout();
                    //---END ROW----------------------------------------------------------

                    repo.saveSharedPreferences(activity, "lastmsgid", m.getId());

                    // The tone plays at most once per call: only for the final map entry, only
                    // when its author's id differs from the stored "cid" preference, and only when
                    // "mainnotification" is "1".
                    if(!u.getId().equals(repo.getSharedPreferences(activity, "cid"))){
                        if(count == messagesList.size()) {
                            if(repo.getSharedPreferences(activity, "mainnotification").equals("1")) {
                                toneGen1.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                            }
                        }
                    }
                }

                // IndexActivity.doShowTheme is static, so once it is set true here the theme row
                // is added only on the first pass, and later calls skip it while the flag stays
                // true.
                if(!IndexActivity.doShowTheme) {
                    IndexActivity.doShowTheme = true;

                    String theme = IndexActivity.GetTheme(activity);

                    RelativeLayout relativelayout = getThemeRow(activity, theme);

                    messagesLayout.addView(relativelayout);
                }

                messagesLayout.requestLayout();

                // Scrolling comes after the final requestLayout, so it runs with every row of this
                // pass already added to the container.
                repo.scrollView(activity, R.id.mainmessagesscroll, messagesScroll);

                // Refreshing is started every 3000 unless the flag is set and ApiCall.rm already
                // exists, so it is not started again while both hold. A chat screen that logout
                // has finished, or one already destroyed, starts none.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (!ApiCall.messageRefreshFlag) {
                        ApiCall.RefreshMessages(activity, 3000);
                    } else {
                        if (ApiCall.rm == null) {
                            ApiCall.RefreshMessages(activity, 3000);
                        }
                    }
                }

                Repo.hideSpinner(activity);
            }
            catch(Exception e){
                // The toast shows ApiCall.INTERNAL_ERROR_4 followed by the exception message, and
                // the spinner is hidden on this path as well as on success.
                Repo.hideSpinner(activity);
                repo.showToast(this.activity, ApiCall.INTERNAL_ERROR_4 + e.getMessage());
            }
        }
    }

    /**
     * A linear search with equals keeps each id in the list at most once; ids are compared as
     * strings, so "07" and "7" count as different.
     */
    public static void addDeletedIfNotExist(String mid){
        boolean found = false;
        for(int i=0; i< ApiCall.lastDeletedArray.size(); i++){
            if(ApiCall.lastDeletedArray.get(i).equals(mid)){
                found = true;
                break;
            }
        }

        if(!found){
            ApiCall.lastDeletedArray.add(mid);
        }
    }

    /**
     * Only direct children of the static container are compared, by view id against the parsed
     * message id. The theme row has id 0, so a message id of "0" would also match it; a
     * non-numeric id makes parseInt throw.
     */
    public static LinearLayout deleteRowIfDeleted(String mid){
        for(int i=0; i<RoomMessagesStyling.messagesLayout.getChildCount(); i++){
            if(RoomMessagesStyling.messagesLayout.getChildAt(i).getId() == Integer.parseInt(mid)){
                RoomMessagesStyling.messagesLayout.removeView(RoomMessagesStyling.messagesLayout.getChildAt(i));
                RoomMessagesStyling.messagesLayout.requestLayout();
            }
        }
        return RoomMessagesStyling.messagesLayout;
    }

    /**
     * Drops every id numerically below the cutoff, and i-- keeps the index on the element that
     * moved into the removed slot. Example: cutoff "120" and ["95","130","100"]: 95 goes, 130
     * stays, 100 goes, leaving ["130"].
     */
    public static void removeOldDeletedMessagesFromArray(String oldestMsgId){
        //delete old message ids from deleted array
        for(int i=0;i<ApiCall.lastDeletedArray.size(); i++){
            int currentId = Integer.parseInt(ApiCall.lastDeletedArray.get(i));
            int oldestMessageId = Integer.parseInt(oldestMsgId);
            if(currentId < oldestMessageId){
                ApiCall.lastDeletedArray.remove(i);
                i--;
            }
        }
    }

    /**
     * Stores the given reference without copying it, and it is used on the next inflateMessages
     * call.
     */
    public void setMessagesList(LinkedHashMap<User, Message> messagesList){
        this.messagesList = messagesList;
    }

    /**
     * static synchronized locks the class object, not the instance lock taken in inflateMessages,
     * so a clear does not wait for a running inflate. Does nothing while the field is still null.
     */
    public synchronized static void clearContainer(){
        if(messagesLayout != null) {
            messagesLayout.removeAllViews();
        }
    }

    /**
     * Builds a row with the same outer shape as a message row, but it shows a theme icon and
     * "Tema: " with the theme text. Its views use ids 0 and 1 instead of message ids, and tapping
     * the x removes this row from the static container on the UI thread.
     */
    private RelativeLayout getThemeRow(Activity activity, String theme){
        this.repo = new Repo();

        LinearLayout llcontainer = new LinearLayout(activity);
        LinearLayout lltrashdatum = new LinearLayout(activity);
        LinearLayout userslikanicknamemsgslikaporuka = new LinearLayout(activity);
        RelativeLayout relativelayout = new RelativeLayout(activity);
        AppCompatImageView ivuser = new AppCompatImageView(activity);

        TextView tclose = repo.getTextView(activity, "x", 1, R.color.white);
        tclose.setTextSize(20);
        tclose.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 5,5,15,5));
        tclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messagesLayout.removeView(relativelayout);
                        messagesLayout.requestLayout();
                    }
                });
            }
        });

        TextView tmessage = repo.getTextView(activity, "Tema: " + theme, 1, R.color.white);
        tmessage.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 15,25,5,5));

        //USER IMAGE
        ivuser.setLayoutParams(repo.getLayoutParams(100,100, Gravity.LEFT, 15,5,5,5));
        ivuser.setImageDrawable(activity.getResources().getDrawable(R.drawable.themeico));

        // Id 0 on each piece keeps this row apart from message rows, as long as no message has id
        // "0".
        ivuser.setId(0);

        //forming main container
        ViewGroup.LayoutParams params = repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0,0,10,20,0);
        lltrashdatum.setLayoutParams(params);
        lltrashdatum.setId(0);
        lltrashdatum.setOrientation(LinearLayout.HORIZONTAL);
        lltrashdatum.setVerticalGravity(Gravity.RIGHT);

        params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,0,0,0,0);
        // relativelayout and llcontainer share one params object, so both use the same width and
        // height settings.
        relativelayout.setLayoutParams(params);
        relativelayout.setId(0);

        llcontainer.setLayoutParams(params);
        llcontainer.setId(0);
        llcontainer.setOrientation(LinearLayout.VERTICAL);
        llcontainer.setHorizontalGravity(Gravity.RIGHT);

        params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,160,0);
        userslikanicknamemsgslikaporuka.setLayoutParams(params);
        userslikanicknamemsgslikaporuka.setId(0);
        userslikanicknamemsgslikaporuka.setOrientation(LinearLayout.HORIZONTAL);
        userslikanicknamemsgslikaporuka.addView(ivuser);
        userslikanicknamemsgslikaporuka.addView(tmessage);
        userslikanicknamemsgslikaporuka.requestLayout();

        lltrashdatum.addView(tclose);
        llcontainer.addView(lltrashdatum);

        // Unlike message rows, the theme row uses one fixed background color and does not follow
        // the alternating colors.
        relativelayout.setBackgroundColor(Color.parseColor("#1d2a33"));

        llcontainer.requestLayout();
        relativelayout.addView(llcontainer);
        relativelayout.requestLayout();
        // No layout rules are set on RelativeLayout children, so both sit at the top-left corner,
        // and the content row, added last, is drawn over the strip with the x.
        relativelayout.addView(userslikanicknamemsgslikaporuka);
        relativelayout.requestLayout();

        return relativelayout;
    }

    /**
     * Assembles one message row as a RelativeLayout with two children: a vertical container
     * holding the trash/date strip, and over it a horizontal content row. Content order is avatar,
     * name, optional voice link, quoted text if non-empty, picture view, optional YouTube link,
     * then message text. Each container takes mid as its view id.
     */
    private RelativeLayout getMessageRow(Activity activity, AppCompatImageView usrIco, TextView tUsername, String voiceMsg, TextView tQuoted, TextView tMessage, AppCompatImageView trashIco, TextView tDate, String backColor, String mid, AppCompatImageView messageimage, String username, String userimage, String youtubeUrl){
        this.repo = new Repo();

        LinearLayout lltrashdatum = new LinearLayout(activity);
        LinearLayout llcontainer = new LinearLayout(activity);
        LinearLayout userslikanicknamemsgslikaporuka = new LinearLayout(activity);
        RelativeLayout relativelayout = new RelativeLayout(activity);

        //forming main container
        ViewGroup.LayoutParams params = repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0,0,10,0,0);
        lltrashdatum.setLayoutParams(params);
        lltrashdatum.setId(Integer.parseInt(mid));
        lltrashdatum.setOrientation(LinearLayout.HORIZONTAL);
        lltrashdatum.setVerticalGravity(Gravity.RIGHT);

        params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,0,0,0,0);
        relativelayout.setLayoutParams(params);
        relativelayout.setId(Integer.parseInt(mid));

        llcontainer.setLayoutParams(params);
        llcontainer.setId(Integer.parseInt(mid));
        llcontainer.setOrientation(LinearLayout.VERTICAL);
        llcontainer.setHorizontalGravity(Gravity.RIGHT);

        params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0,0,0,160,0);
        userslikanicknamemsgslikaporuka.setLayoutParams(params);
        userslikanicknamemsgslikaporuka.setId(Integer.parseInt(mid));
        userslikanicknamemsgslikaporuka.setOrientation(LinearLayout.HORIZONTAL);
        userslikanicknamemsgslikaporuka.addView(usrIco);
        userslikanicknamemsgslikaporuka.addView(tUsername);

        //VOICE MESSAGE------------------------------------------------
        if(!voiceMsg.equals("")){
            // The link text is underlined across its whole length, and a tap opens the audio
            // fragment with a URL built the same way as image URLs.
            TextView tVoiceMsg = repo.getTextView(activity, "", Integer.parseInt(mid), R.color.orange);
            SpannableString content = new SpannableString("Glasovna poruka \u25BA ");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tVoiceMsg.setText(content);
            tVoiceMsg.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.RIGHT,5,5,5,5));

            //on click listener
            tVoiceMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Repo.openAudioFragment(activity, ApiCall.hostUrl + ApiCall.imagesUrl + voiceMsg, username, userimage);
                }
            });

            userslikanicknamemsgslikaporuka.addView(tVoiceMsg);
        }
        //-----------END-----------------------------------------------

        //QUOTED-----------------------
        if(!tQuoted.getText().toString().equals("")) {
            userslikanicknamemsgslikaporuka.addView(tQuoted);
        }
        //--------------END

        userslikanicknamemsgslikaporuka.addView(messageimage);

        //YOUTUBE VIDEO
        if(!youtubeUrl.equals("")){
            // Any exception while building the link is printed, and the row is returned without
            // the YouTube link.
            try {
                TextView tYouTube = repo.getTextView(activity, "", Integer.parseInt(mid), R.color.blu);
                SpannableString content = new SpannableString("YouTube video \u25BA ");
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                tYouTube.setText(content);
                tYouTube.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));

                //on click listener
                tYouTube.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Repo.openYoutubeFragment(activity, youtubeUrl, username, userimage);

                    }

                });

                userslikanicknamemsgslikaporuka.addView(tYouTube);
            }
            catch(Exception e){
                System.out.println("Greška YT " + e.getMessage());
            }
        }
        //------------------------ END

        //message leave always underneeth
        userslikanicknamemsgslikaporuka.addView(tMessage);
        //end

        lltrashdatum.addView(trashIco);
        lltrashdatum.addView(tDate);

        // When no picture was set, the picture view gets the message id here; when one was set,
        // inflateMessages already gave it that id, so it carries mid either way.
        if(messageimage.getDrawable() == null){
            messageimage.setId(Integer.parseInt(mid));
        }

        // A tap anywhere on the container sets the rooms list to INVISIBLE, which hides it but
        // keeps its space in the layout.
        llcontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.findViewById(R.id.roomslistlayout).setVisibility(View.INVISIBLE);
            }
        });

        llcontainer.addView(lltrashdatum);

        // The same background color goes on both the container and the outer row, so the
        // alternating shade fills the whole row.
        llcontainer.setBackgroundColor(Color.parseColor(backColor));

        llcontainer.requestLayout();
        relativelayout.addView(llcontainer);
        relativelayout.addView(userslikanicknamemsgslikaporuka);

        relativelayout.setBackgroundColor(Color.parseColor(backColor));

        relativelayout.requestLayout();

        return relativelayout;
    }

}
