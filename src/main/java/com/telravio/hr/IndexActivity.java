/*
 * Runs the main chat screen: it shows the current room's messages and room list, sends typed
 * messages, keeps a reply target, records a voice clip or picks a gallery image, and opens overlay
 * panels for unread messages, friend requests, friends and contact. onCreate looks up the views,
 * wires their listeners, starts two background refresh loops and the first room load. onDestroy
 * and logoutUser stop those loops again. Many views and flags are static, so the public static
 * helpers act on the views of the screen created most recently. runRoomList and runMessages take
 * loaded rooms, users and messages and inflate them on the UI thread.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Model.Message;
import Model.Room;
import Model.User;

import Repository.Repo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * Each onCreate overwrites the static view and helper fields, so the static methods below act on
 * the views of the screen created last.
 */
public class IndexActivity extends AppCompatActivity {

    /**
     * Request code for the read permission that the add-image button asks for. The result handler
     * acts only on the two-result audio case, so after a grant the gallery opens on the next tap
     * of the button.
     */
    public static final int REQUEST_CODE_READ_STORAGE_PERMISSION = 1;
    public static final int REQUEST_CODE_WRITE_STORAGE_PERMISSION = 2;

    //region Snimanje zvora

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    /**
     * Sent together with RECORD_AUDIO and WRITE_EXTERNAL_STORAGE by RequestVoicePermissions.
     */
    public final static int REQUEST_AUDIO_PERMISSION_CODE = 1;

    //endregion

    private static final String LOG_TAG = "AudioRecording";
    /**
     * Holds the gallery pick Intent while the picker is open and, after a successful pick, the
     * returned data Intent. It is set back to null when the selection is cleared or a recording
     * starts.
     */
    public static Intent odabranaSlika;

    /**
     * Built once per onCreate from the public DCIM directory and a name made of random and time
     * parts. Every recording started on that screen uses this same path.
     */
    public static String mFileName = null;

    /**
     * These view fields are static so the static helpers clearSelectedImage, hideShowReply and
     * toggleVoiceRecordBtnImage can reach them without an instance; each onCreate reassigns them.
     */
    private static AppCompatButton btnMainMessage;
    private static EditText editTextMainMessage;
    private static AppCompatImageView btn_additional_options;
    private static ImageView btn_add_image;
    /**
     * Request code for the gallery pick. onActivityResult ignores other codes, and the value 3
     * stays apart from the permission codes 1 and 2.
     */
    public static final int PICK_IMAGE = 3;
    private static AppCompatImageView btn_record_voice;
    private TextView textContactNaslov;
    private TextView textPorukaNaslov;
    private AppCompatButton btnSendContactMessage;
    private EditText editTextContactTitle;
    private Toolbar toolbar;
    private ImageView btn_logout;
    private ImageView btn_smiley;
    private LinearLayout smiley_container;
    private LinearLayout ownerImageHolder;
    private static LinearLayout additional_post_options_container;
    /**
     * Room list shown last; runRoomList clears its container before building the replacement.
     */
    private static RoomListStyling rls;
    private static NonreadMessagesStyling nrms;
    private static FriendRequestsStyling frs;
    private static AllFriendsStyling afs;
    private static ContactStyling cs;
    /**
     * Shared by the send button, the two keyboard send paths and the first room load in onCreate.
     */
    private static ApiCall apiCall;
    /**
     * Replaced by a new instance on every runMessages call.
     */
    private static RoomMessagesStyling rms;
    private WebView youtubePlayer;
    /**
     * Support fragment manager of the screen created last, used by removeFragment.
     */
    private static FragmentManager fragmentManager;
    private AppCompatImageView btn_nonread_messages;
    private AppCompatImageView btn_friend_requests;
    private AppCompatImageView btn_all_friends;
    private AppCompatImageView btn_contact;
    private static Drawable selectImage;
    private static FragmentManager fm;
    private static TextView txtReplyTo;
    private static TextView txtRemoveReplyTo;

    /**
     * Smiley buttons s1 to s32; each appends its own token in parentheses to the message field.
     */
    private AppCompatImageView s1;
    private AppCompatImageView s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12, s13, s14, s15, s16, s17, s18, s19, s20, s21, s22, s23, s24, s25, s26, s27, s28, s29, s30, s31, s32;

    /**
     * True after a gallery pick succeeds. A second tap on the add-image button, clearSelectedImage
     * and starting a recording all clear it.
     */
    public static boolean IS_IMAGE_SELECTED = false;
    /**
     * True once a recording has been stopped on button release. While it is true, the next release
     * of the record button resets the button instead of stopping anything.
     */
    public static boolean IS_VOICE_RECORDED = false;
    /**
     * Set together with IS_VOICE_RECORDED when a recording stops, and cleared when a tap resets
     * the button.
     */
    public static boolean IS_NEW_RECORD = false;
    public static boolean doShowTheme = false;

    private AppCompatImageView translateHR;
    private AppCompatImageView translateEN;


    /**
     * Builds the screen in a fixed order: language buttons, owner picture and first room load,
     * view lookups and listeners, then the locked mode for the restricted session, the
     * record-button rule and the stored language. The static fields are reassigned here, which
     * makes this screen the one all static helpers act on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_index);
        // One Repo instance, captured by the listeners below to read and write shared preferences.
        final Repo r = new Repo();

        translateHR = findViewById(R.id.translate_cro);
        translateEN = findViewById(R.id.translate_en);

        btnSendContactMessage = findViewById(R.id.btnSendContactMessage);
        editTextContactTitle = findViewById(R.id.editTextContactTitle);
        textContactNaslov = findViewById(R.id.textContactNaslov);
        textPorukaNaslov = findViewById(R.id.textPorukaNaslov);

        // Stores "hr" as the language, retranslates the labels, then reloads the current room from
        // the start.
        translateHR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r.saveSharedPreferences(IndexActivity.this, "lang", "hr");
                translateIndex(IndexActivity.this, r.getSharedPreferences(IndexActivity.this, "lang"));
                ApiCall ac = new ApiCall();
                try {
                    Repo.showSpinner(IndexActivity.this, false);
                    // Resetting lastmsgid to "0", stopping the message refresh loop, emptying the
                    // message container and clearing the deleted-id list together start the room
                    // over. GetData then gets the stored room id, not the fixed "1" used when the
                    // screen opens.
                    r.saveSharedPreferences(IndexActivity.this, "lastmsgid", "0");
                    ApiCall.InterruptRefreshMessages();
                    RoomMessagesStyling.clearContainer();
                    ApiCall.lastDeletedArray = new ArrayList<>();
                    ac.GetData(IndexActivity.this, ApiCall.mainRoomDataUrl, r.getSharedPreferences(IndexActivity.this, "roomid"), "1");
                } catch (IOException | InterruptedException e) {
                    // Only a GetData that throws hides the spinner here.
                    Repo.hideSpinner(IndexActivity.this);
                    e.printStackTrace();
                }
            }
        });

        // Same steps as the Croatian button, with "en" as the stored language.
        translateEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                r.saveSharedPreferences(IndexActivity.this, "lang", "en");
                translateIndex(IndexActivity.this, r.getSharedPreferences(IndexActivity.this, "lang"));
                ApiCall ac = new ApiCall();
                try {
                    Repo.showSpinner(IndexActivity.this, false);
                    r.saveSharedPreferences(IndexActivity.this, "lastmsgid", "0");
                    ApiCall.InterruptRefreshMessages();
                    RoomMessagesStyling.clearContainer();
                    ApiCall.lastDeletedArray = new ArrayList<>();
                    ac.GetData(IndexActivity.this, ApiCall.mainRoomDataUrl, r.getSharedPreferences(IndexActivity.this, "roomid"), "1");
                } catch (IOException | InterruptedException e) {
                    Repo.hideSpinner(IndexActivity.this);
                    e.printStackTrace();
                }
            }
        });

        // When the stored "cse" value matches this fixed string, only a toast is shown here. The
        // same check at the end of onCreate disables the controls, after the views have been
        // looked up.
        if (r.getSharedPreferences(this, "cse").equals("77c4e487b59016aab02cada3e90977ea")) {
            r.showToast(this, "Samo registrirani korisnici mogu slati poruke.");
        }

        // Cached so the static clearSelectedImage can restore the default icon.
        selectImage = getResources().getDrawable(R.drawable.btn_add_image);

        ownerImageHolder = findViewById(R.id.owner_image_holder);
        // Stays null when no "cid" is stored, because the picture is built only inside the check
        // below.
        AppCompatImageView ownerImg = null;
        try {
            apiCall = new ApiCall();
            // These helpers are static fields, so a new screen replaces those of the previous one.
            // The two refresh loops start with 60000 and 63000 as their arguments.
            nrms = new NonreadMessagesStyling(IndexActivity.this);
            frs = new FriendRequestsStyling(this);
            afs = new AllFriendsStyling(this);
            cs = new ContactStyling(this);
            NonreadMessagesStyling.RefreshNonreadMessages(this, 60000);
            FriendRequestsStyling.RefreshFriendRequests(this, 63000);
            fragmentManager = getSupportFragmentManager();
            final String ownerId = r.getSharedPreferences(this, "cid");
            // Without a stored "cid", the owner picture, its profile tap and the first room load
            // are all skipped.
            if (ownerId != null) {
                ownerImg = r.createImage(this, r.getSharedPreferences(this, "ownerimg"), 70, 70, 70);
                ownerImageHolder.addView(ownerImg);
                ownerImageHolder.requestLayout();
                ownerImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleProfile(IndexActivity.this, ownerId);
                    }
                });
                // A screen built anew (after a rotation, for example) loads the room from its
                // first message as well.
                r.saveSharedPreferences(this, "lastmsgid", "0");
                // The first load asks for room "1", with "1" as the last argument, whatever room
                // id is stored; the language buttons reload the stored room instead.
                apiCall.GetData(IndexActivity.this, ApiCall.mainRoomDataUrl, "1", "1");

            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        editTextMainMessage = findViewById(R.id.editTextMainMessage);
        btnMainMessage = findViewById(R.id.btn_send_msg);
        btn_add_image = findViewById(R.id.btn_add_image);
        additional_post_options_container = findViewById(R.id.additional_post_options_container);
        btn_record_voice = findViewById(R.id.btn_record_voice);
        btn_additional_options = findViewById(R.id.btn_additional_options);
        btn_nonread_messages = findViewById(R.id.btn_nonread_messages);
        btn_friend_requests = findViewById(R.id.btn_friend_requests);
        btn_all_friends = findViewById(R.id.btn_all_friends);
        btn_contact = findViewById(R.id.btn_contact);

        // The reply label and its remove control are static so setReplyTo and removeReplyTo can
        // change them.
        txtReplyTo = findViewById(R.id.txtReplyTo);
        txtRemoveReplyTo = findViewById(R.id.txtRemoveReplyTo);

        txtRemoveReplyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeReplyTo(IndexActivity.this);
            }
        });

        // The toolbar serves as the action bar, with the hamburger icon as its navigation button;
        // taps on that icon go to the navigation listener set further down.
        toolbar = findViewById(R.id.hamburger);
        toolbar.setNavigationIcon(R.mipmap.hamburger_ico);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        btn_logout = findViewById(R.id.btn_logout);
        btn_smiley = findViewById(R.id.btn_add_smiley);
        smiley_container = findViewById(R.id.smilies_container);

        s1 = findViewById(R.id.s1);
        s2 = findViewById(R.id.s2);
        s3 = findViewById(R.id.s3);
        s4 = findViewById(R.id.s4);
        s5 = findViewById(R.id.s5);
        s6 = findViewById(R.id.s6);
        s7 = findViewById(R.id.s7);
        s8 = findViewById(R.id.s8);
        s9 = findViewById(R.id.s9);
        s10 = findViewById(R.id.s10);
        s11 = findViewById(R.id.s11);
        s12 = findViewById(R.id.s12);
        s13 = findViewById(R.id.s13);
        s14 = findViewById(R.id.s14);
        s15 = findViewById(R.id.s15);
        s16 = findViewById(R.id.s16);
        s17 = findViewById(R.id.s17);
        s18 = findViewById(R.id.s18);
        s19 = findViewById(R.id.s19);
        s20 = findViewById(R.id.s20);
        s21 = findViewById(R.id.s21);
        s22 = findViewById(R.id.s22);
        s23 = findViewById(R.id.s23);
        s24 = findViewById(R.id.s24);
        s25 = findViewById(R.id.s25);
        s26 = findViewById(R.id.s26);
        s27 = findViewById(R.id.s27);
        s28 = findViewById(R.id.s28);
        s29 = findViewById(R.id.s29);
        s30 = findViewById(R.id.s30);
        s31 = findViewById(R.id.s31);
        s32 = findViewById(R.id.s32);

        // The clip path is the public DCIM directory plus a name of the form msg_ + six UUID
        // characters + five digits of the current time + .mp4.
        mFileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();

        String currmilliseconds = String.valueOf(System.currentTimeMillis());
        // The time part runs from the sixth-last to the second-last digit: a millisecond string
        // ending in 123456 gives 12345, so a UUID starting 3f9a1c yields msg_3f9a1c12345.mp4.
        mFileName = mFileName + "/msg_" + UUID.randomUUID().toString().substring(0, 6).toLowerCase() + currmilliseconds.substring(currmilliseconds.length() - 6, currmilliseconds.length() - 1) + ".mp4";

        // A long press starts a recording when both permissions are held. Otherwise it only asks
        // for them, and the user long-presses again after granting.
        btn_record_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                System.out.println("Kliknuto na snimanje!");

                if (CheckVoicePermissions()) {

                    // The recorder comes from Repo, set up for mFileName, and prepare must succeed
                    // before start is called.
                    mRecorder = r.getMediaRecorder(mFileName);
                    try {
                        mRecorder.prepare();

                    } catch (IOException e) {
                        // A recorder that could not be prepared is released and not started.
                        System.out.println("Greška prilikom pokušaja snimanja zvuka! " + e.getMessage());
                        mRecorder.release();
                        mRecorder = null;
                        return false;
                    }

                    // Recording runs until the finger lifts; the touch listener below stops it.
                    mRecorder.start();

                    btn_record_voice.setBackground(getResources().getDrawable(R.drawable.btn_record_voice_active_image));
                    Toast.makeText(getApplicationContext(), "Pokrenuto snimanje!", Toast.LENGTH_SHORT).show();

                    // Starting a recording drops any picked image and restores its button icon. It
                    // also clears IS_VOICE_RECORDED so the coming release stops this recording.
                    IS_IMAGE_SELECTED = false;
                    btn_add_image.setBackground(getResources().getDrawable(R.drawable.btn_add_image));
                    odabranaSlika = null;

                    IS_VOICE_RECORDED = false;
                } else {
                    RequestVoicePermissions();
                }

                return false;
            }
        });

        // Only finger releases matter, and what they do depends on state. With a recording running
        // (flag false, recorder set), the release stops it and keeps the clip. With the flag false
        // and no recorder, as after a plain tap, nothing happens. With the flag true, after a
        // finished clip, the button and both flags are reset.
        btn_record_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (!IS_VOICE_RECORDED) {
                        if (mRecorder != null) {
                            System.out.println("Prekinutosnimanje!");
                            try {

                                IS_VOICE_RECORDED = true;
                                IS_NEW_RECORD = true;
                                try {
                                    // MediaRecorder.stop throws a RuntimeException when no valid
                                    // data was recorded, as with a release right after start; the
                                    // unusable file is then deleted.
                                    mRecorder.stop();
                                } catch (RuntimeException stopException) {
                                    File fdelete = new File(mFileName);
                                    if (fdelete.exists()) {
                                        if (fdelete.delete()) {
                                            System.out.println("file Deleted :" + mFileName);
                                        } else {
                                            System.out.println("file not Deleted :" + mFileName);
                                        }
                                    }
                                } finally {
                                    // The finally block releases and nulls the recorder on both
                                    // paths, so a later release with no recording finds nothing to
                                    // stop.
                                    mRecorder.release();
                                    mRecorder = null;
                                }

                                // The button shows the iks drawable until the next release tap
                                // resets it.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        btn_record_voice.setBackground(getResources().getDrawable(R.drawable.iks));
                                    }
                                });
                                Toast.makeText(getApplicationContext(), "Prekinuto snimanje!", Toast.LENGTH_SHORT).show();
                            } catch (Exception es) {
                                es.printStackTrace();
                            }
                        }
                    } else {
                        // A release while a clip is held resets the button and both flags; a long
                        // press would instead start a fresh recording on the same path.
                        IS_VOICE_RECORDED = false;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                btn_record_voice.setBackground(getResources().getDrawable(R.drawable.btn_record_voice_image));
                            }
                        });
                        IS_NEW_RECORD = false;
                    }
                }

                // Returning false keeps the view's own touch handling running, and that handling
                // is what detects the long press above.
                return false;
            }
        });

        btn_additional_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleAdditionalOptions();
            }
        });

        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutUser(IndexActivity.this);
            }
        });

        // Choosing an image clears IS_VOICE_RECORDED. Without read permission the tap only
        // requests it; with permission it opens the gallery or drops the current pick.
        btn_add_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IS_VOICE_RECORDED = false;
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(IndexActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_STORAGE_PERMISSION);
                } else {
                    toggleSelectedImage();
                }
            }
        });


        btn_smiley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSmilies();
            }
        });

        // The field is emptied only when SendMainMessage returns without throwing, so text that
        // failed to send stays for another try.
        btnMainMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    apiCall.SendMainMessage(IndexActivity.this, editTextMainMessage.getText().toString());
                    editTextMainMessage.setText("");
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // The GO and SEND keyboard actions send like the button. The method returns true, marking
        // the action handled, only after a send that did not throw.
        editTextMainMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
                    try {
                        apiCall.SendMainMessage(IndexActivity.this, editTextMainMessage.getText().toString());
                        editTextMainMessage.setText("");
                        handled = true;
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return handled;
            }
        });

        // Any key event hides the room list and the smilies. Only the release of the Enter key
        // sends, and false is returned so the field still receives the key.
        editTextMainMessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                findViewById(R.id.roomslistlayout).setVisibility(View.INVISIBLE);
                smiley_container.setVisibility(View.INVISIBLE);
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) &&
                        (event.getAction() == KeyEvent.ACTION_UP)) {
                    try {
                        apiCall.SendMainMessage(IndexActivity.this, editTextMainMessage.getText().toString());
                        editTextMainMessage.setText("");
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Gaining focus closes the overlay panels, the smilies and the extra options, and resets
        // the options button to its plus icon to match.
        editTextMainMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.roomslistlayout).setVisibility(View.INVISIBLE);
                    findViewById(R.id.nonreadmessageslayout).setVisibility(View.INVISIBLE);
                    findViewById(R.id.friendrequestslayout).setVisibility(View.INVISIBLE);
                    smiley_container.setVisibility(View.GONE);
                    additional_post_options_container.setVisibility(View.GONE);
                    btn_additional_options.setBackground(getResources().getDrawable(R.drawable.btn_additional_options_plus));
                }
            }
        });

        // The panel counts as closed only when INVISIBLE. Opening it stops the unread-messages
        // refresh loop, fills the panel at once, then starts the loop again with 60000. Closing
        // only hides the panel and leaves the loop running.
        btn_nonread_messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.nonreadmessageslayout).getVisibility() == View.INVISIBLE) {
                    findViewById(R.id.nonreadmessageslayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.nonreadmessageslayout).bringToFront();
                    try {
                        NonreadMessagesStyling.InterruptRefreshNonreadMessages();
                        nrms.InflateNonreadMessages();
                        NonreadMessagesStyling.RefreshNonreadMessages(IndexActivity.this, 60000);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    findViewById(R.id.nonreadmessageslayout).setVisibility(View.INVISIBLE);
                }
            }
        });

        // Works like the unread panel, but restarts its loop with 60000, while onCreate started it
        // with 63000.
        btn_friend_requests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.friendrequestslayout).getVisibility() == View.INVISIBLE) {
                    findViewById(R.id.friendrequestslayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.friendrequestslayout).bringToFront();
                    try {
                        FriendRequestsStyling.InterruptRefreshFriendRequests();
                        frs.InflateFriendRequests();
                        FriendRequestsStyling.RefreshFriendRequests(IndexActivity.this, 60000);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    findViewById(R.id.friendrequestslayout).setVisibility(View.INVISIBLE);
                }
            }
        });

        // The friends and contact panels are filled on each opening and have no refresh loop.
        btn_all_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.allfriendslayout).getVisibility() == View.INVISIBLE) {
                    findViewById(R.id.allfriendslayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.allfriendslayout).bringToFront();
                    try {
                        afs.InflateAllFriends();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    findViewById(R.id.allfriendslayout).setVisibility(View.INVISIBLE);
                }
            }
        });

        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.contactlayout).getVisibility() == View.INVISIBLE) {
                    findViewById(R.id.contactlayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.contactlayout).bringToFront();
                    try {
                        cs.InflateContact();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {
                    findViewById(R.id.contactlayout).setVisibility(View.INVISIBLE);
                }
            }
        });

        // Each branch first hides all five panels through removeLayouts. The room list is then
        // shown only if it was hidden before, so the icon toggles it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.roomslistlayout).getVisibility() == View.INVISIBLE) {
                    removeLayouts(IndexActivity.this);
                    findViewById(R.id.roomslistlayout).setVisibility(View.VISIBLE);
                } else {
                    removeLayouts(IndexActivity.this);
                }
            }
        });

        // Taps on the screen background, the messages layout or its scroll view all close the
        // panels.
        findViewById(R.id.constraintLayoutIndex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLayouts(IndexActivity.this);
            }
        });

        findViewById(R.id.main_messages_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLayouts(IndexActivity.this);
            }
        });

        findViewById(R.id.mainmessagesscroll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLayouts(IndexActivity.this);
            }
        });

        // append adds at the end of the text, not at the cursor, so "hi" becomes "hi (smile)"; the
        // leading space keeps tokens apart.
        s1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (smile)");
            }
        });

        s2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (sad)");
            }
        });

        s3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (wink)");
            }
        });

        s4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (bigsmile)");
            }
        });

        s5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (cry)");
            }
        });

        s6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (ble)");
            }
        });

        s7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (sick)");
            }
        });

        s8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (silly)");
            }
        });

        s9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (cutie)");
            }
        });

        s10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (angry)");
            }
        });

        s11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (btm)");
            }
        });

        s12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (cake)");
            }
        });

        s13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (clown)");
            }
        });

        s14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (cool)");
            }
        });

        s15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (dvl)");
            }
        });

        s16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (annyd)");
            }
        });

        s17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (rose)");
            }
        });

        s18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (zoop)");
            }
        });

        s19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (dreamer)");
            }
        });

        s20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (hypno)");
            }
        });

        s21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (love)");
            }
        });

        s22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (kiss)");
            }
        });

        s23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (kissed)");
            }
        });

        s24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (high)");
            }
        });

        s25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (pty)");
            }
        });

        s26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (wise)");
            }
        });

        s27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (hmm)");
            }
        });

        s28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (sleep)");
            }
        });

        s29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (wut)");
            }
        });

        s30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (termi)");
            }
        });

        s31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (thumbup)");
            }
        });

        s32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextMainMessage.append(" (thumbdown)");
            }
        });

        // Restricted-session mode: the same fixed-string check as above disables the input,
        // options, image, smiley and panel buttons and the owner picture, now that these views
        // have been looked up.
        if (r.getSharedPreferences(this, "cse").equals("77c4e487b59016aab02cada3e90977ea")) {
            editTextMainMessage.setEnabled(false);
            btn_additional_options.setEnabled(false);
            editTextMainMessage.requestLayout();
            btnMainMessage.setEnabled(false);
            btnMainMessage.requestLayout();
            btn_add_image.setEnabled(false);
            btn_add_image.requestLayout();
            btn_smiley.setEnabled(false);
            btn_smiley.requestLayout();
            ownerImageHolder.setEnabled(false);
            ownerImageHolder.requestLayout();
            btn_nonread_messages.setEnabled(false);
            btn_nonread_messages.requestLayout();
            btn_friend_requests.setEnabled(false);
            btn_friend_requests.requestLayout();
            btn_all_friends.setEnabled(false);
            btn_all_friends.requestLayout();
            btn_contact.setEnabled(false);
            btn_contact.requestLayout();
            ownerImg.setEnabled(false);
            ownerImg.requestLayout();
        }

        // "crl" is parsed as an integer, and any value above 4 hides the record button: 5 hides
        // it, 4 keeps it.
        if (Integer.parseInt(r.getSharedPreferences(this, "crl")) > 4)
            btn_record_voice.setVisibility(View.GONE);

        // Croatian is the default language when none is stored yet.
        if (!Repo.checkIfSharedPreferenceExist(this, "lang"))
            r.saveSharedPreferences(this, "lang", "hr");

        translateIndex(this, r.getSharedPreferences(this, "lang"));
    }

    /**
     * The refresh loops work on this screen, so they stop with it. A screen built anew (after a
     * rotation, for example) starts its own in onCreate; after a logout they are stopped already.
     */
    @Override
    protected void onDestroy() {
        ApiCall.InterruptRefreshMessages();
        PrivateWindow.InterruptRefreshPrivateMessages();
        NonreadMessagesStyling.InterruptRefreshNonreadMessages();
        FriendRequestsStyling.InterruptRefreshFriendRequests();
        super.onDestroy();
    }

    /**
     * On the UI thread, sets hints and labels from the string resources of the given language and
     * gives that language's button the selected_language background. A value other than "hr" or
     * "en" changes nothing.
     */
    private void translateIndex(Activity activity, final String lang){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(lang.equals("hr")){
                    editTextMainMessage.setHint(R.string.msgHint);
                    btnSendContactMessage.setText(R.string.txtSendContactMessage);
                    editTextContactTitle.setHint(R.string.imeContactTitleHint);
                    textContactNaslov.setText(R.string.txtContactNaslov);
                    textPorukaNaslov.setText(R.string.txtPoruka);
                    translateEN.setBackground(null);
                    translateHR.setBackground(activity.getResources().getDrawable(R.drawable.selected_language));
                }else if(lang.equals("en")){
                    editTextMainMessage.setHint(R.string.msgHint_en);
                    btnSendContactMessage.setText(R.string.txtSendContactMessage_en);
                    editTextContactTitle.setHint(R.string.imeContactTitleHint_en);
                    textContactNaslov.setText(R.string.txtContactNaslov_en);
                    textPorukaNaslov.setText(R.string.txtPoruka_en);
                    translateHR.setBackground(null);
                    translateEN.setBackground(activity.getResources().getDrawable(R.drawable.selected_language));
                }
            }
        });

    }

    /**
     * Only request code 1 is handled. A granted audio request only shows a toast and does not
     * start recording, so the next long press starts it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case REQUEST_AUDIO_PERMISSION_CODE:

                // the audio request asks for two permissions; the image request shares this code with one
                if(grantResults.length>1)
                {
                    boolean permissionToRecord = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // The indexes follow the order in RequestVoicePermissions: RECORD_AUDIO first,
                    // WRITE_EXTERNAL_STORAGE second.
                    boolean permissionToStore = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if(permissionToRecord && permissionToStore){
                        Toast.makeText(getApplicationContext(),"Dozvoljeno snimanje.",Toast.LENGTH_SHORT).show();
                        System.out.println("Dozvoljeno snimanje!");
                    }else{
                        Toast.makeText(getApplicationContext(),"Nije dozvoljeno snimanje.",Toast.LENGTH_SHORT).show();
                        System.out.println("Nije dozvoljeno snimanje!");
                    }
                }
                break;
        }
    }

    /**
     * Recording needs both permissions; if either is missing this returns false and the long press
     * asks again.
     */
    public boolean CheckVoicePermissions(){
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The order of this array decides which grantResults index holds which permission in the
     * result handler.
     */
    private void RequestVoicePermissions(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_AUDIO_PERMISSION_CODE);
    }

    /**
     * Switches the options row between VISIBLE and GONE, showing the iks icon while open and the
     * plus icon while closed.
     */
    private void toogleAdditionalOptions() {
        if (additional_post_options_container.getVisibility() == View.VISIBLE) {
            btn_additional_options.setBackground(getResources().getDrawable(R.drawable.btn_additional_options_plus));
            additional_post_options_container.setVisibility(View.GONE);
        } else {
            btn_additional_options.setBackground(getResources().getDrawable(R.drawable.btn_additional_options_iks));
            additional_post_options_container.setVisibility(View.VISIBLE);
        }
        btn_additional_options.requestLayout();
    }

    /**
     * Deletes eleven stored session keys, stops the four refresh loops, finishes the given screen
     * and opens MainActivity.
     */
    public static void logoutUser(Activity activity) {
        try {
            Repo.deleteSharedPreferences(activity, "cid");
            Repo.deleteSharedPreferences(activity, "cse");
            Repo.deleteSharedPreferences(activity, "crl");
            Repo.deleteSharedPreferences(activity, "ownerimg");
            Repo.deleteSharedPreferences(activity, "gst");
            Repo.deleteSharedPreferences(activity, "roomid");
            Repo.deleteSharedPreferences(activity, "lastmsgid");
            Repo.deleteSharedPreferences(activity, "lastprivatemsgid");
            Repo.deleteSharedPreferences(activity, "qtd");
            Repo.deleteSharedPreferences(activity, "usr");
            Repo.deleteSharedPreferences(activity, "pwd");

            // Each loop is stopped in its own try, so one failing stop does not keep the others
            // running.
            try {
                ApiCall.InterruptRefreshMessages();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ApiCall.rm = null;

            try {
                PrivateWindow.InterruptRefreshPrivateMessages();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                NonreadMessagesStyling.InterruptRefreshNonreadMessages();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                FriendRequestsStyling.InterruptRefreshFriendRequests();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The screen is finished before MainActivity opens. A MainActivity object is built to
            // supply its class for the Intent and is passed to openActivity along with it.
            activity.finish();
            Repo repo = new Repo();
            Activity a = new MainActivity();
            Intent intent = new Intent(activity, a.getClass());
            repo.openActivity(activity, a, intent);
        } catch (Exception ex) {
            // If anything above throws, the four refresh flags of ApiCall are set false here
            // instead.
            ApiCall.messageRefreshFlag = false;
            ApiCall.privateMessageRefreshFlag = false;
            ApiCall.nonReadMessagesRefreshFlag = false;
            ApiCall.friendRequestsRefreshFlag = false;
            System.out.println("Greška! " + ex.getMessage());
        }
    }

    /**
     * Stores the quoted text in "qtd" as name, colon and message, then shows the label. replyTo
     * "user1" with msg "hi" stores "user1: hi" and shows "Odgovor: user1".
     */
    public static void setReplyTo(Activity activity, String msg, String replyTo) {
        Repo r = new Repo();
        r.saveSharedPreferences(activity, "qtd", replyTo + ": " + msg);
        hideShowReply(activity, View.VISIBLE, "Odgovor: " + replyTo);
    }

    /**
     * Acts only when the caller is this screen, recognised by its simple class name, because the
     * reply views belong to it. Clearing stores "qtd" as an empty string rather than deleting the
     * key.
     */
    public static void removeReplyTo(Activity activity) {
        if (activity.getClass().getSimpleName().equals("IndexActivity")) {
            Repo r = new Repo();
            r.saveSharedPreferences(activity, "qtd", "");
            hideShowReply(activity, View.INVISIBLE, "");
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread. The label and its remove control
     * always share one visibility.
     */
    private static void hideShowReply(Activity activity, final int visibility, final String txtValue) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtReplyTo.setText(txtValue);
                txtReplyTo.setVisibility(visibility);
                txtRemoveReplyTo.setVisibility(visibility);
            }
        });
    }

    /**
     * Uses the support fragment manager saved in onCreate. A null fragment is ignored, and commit
     * schedules the removal rather than running it at once.
     */
    public static void removeFragment(
            Fragment fragment) {
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * YouTubePlayerFragment is a platform fragment, so it needs the activity's platform fragment
     * manager rather than the saved support one.
     */
    public static void removeYouTubeFragment(Activity activity,
                                             YouTubePlayerFragment fragment) {
        if (fragment != null) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Uses INVISIBLE rather than GONE because the toggle listeners test for INVISIBLE to decide
     * whether a panel is closed.
     */
    private void removeLayouts(Activity activity) {
        activity.findViewById(R.id.roomslistlayout).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.nonreadmessageslayout).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.friendrequestslayout).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.allfriendslayout).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.contactlayout).setVisibility(View.INVISIBLE);
    }

    /**
     * The user's own id, stored as "cid", opens ProfileActivity; any other id opens
     * ProfileGuestActivity. Either screen gets the id as the "selectedUserId" extra.
     */
    public static void toggleProfile(Activity activity, String selectedUserId) {
        Repo r = new Repo();
        Activity a;

        if (selectedUserId.equals(r.getSharedPreferences(activity, "cid"))) {
            a = new ProfileActivity();
        } else {
            a = new ProfileGuestActivity();
        }
        Intent intent = new Intent(activity, a.getClass());
        intent.putExtra("selectedUserId", selectedUserId);
        r.openActivity(activity, a, intent);
    }

    /**
     * Opens ImageActivity with the path passed as the "imgPath" extra.
     */
    public static void toggleImage(Activity activity, String imgPath) {
        Repo r = new Repo();

        Activity a = new ImageActivity();
        Intent intent = new Intent(activity, a.getClass());
        intent.putExtra("imgPath", imgPath);
        r.openActivity(activity, a, intent);
    }

    /**
     * Opens the audio player fragment, which reads the path from its "voicePath" argument.
     */
    public static void toggleAudioMessage(Activity activity, String voicePath) {
        Repo.openAudioFragment(activity, voicePath, "", "");
    }

    /**
     * Does nothing unless an image is selected. Otherwise, on the UI thread, it resets the
     * add-image icon to the cached default and clears the pick.
     */
    public static void clearSelectedImage(final Activity activity) {
        if (IS_IMAGE_SELECTED) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    btn_add_image.setBackground(null);
                    btn_add_image.setBackground(selectImage);
                    odabranaSlika = null;
                    IndexActivity.IS_IMAGE_SELECTED = false;
                }
            });
        }
    }

    /**
     * Works as a toggle: with no image picked it opens the gallery; with one picked it drops it
     * and restores the add-image icon.
     */
    public void toggleSelectedImage() {
        if (!IndexActivity.IS_IMAGE_SELECTED) {
            openGallery();
        } else {
            IndexActivity.IS_IMAGE_SELECTED = false;
            btn_add_image.setBackground(getResources().getDrawable(R.drawable.btn_add_image));
            odabranaSlika = null;
        }
    }

    /**
     * Only restores the record button's idle icon; IS_VOICE_RECORDED and IS_NEW_RECORD keep their
     * values.
     */
    public static void toggleVoiceRecordBtnImage(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                btn_record_voice.setBackground(activity.getResources().getDrawable(R.drawable.btn_record_voice_image));
            }
        });
    }

    /**
     * The pick Intent is kept in odabranaSlika while the gallery is open. IS_IMAGE_SELECTED stays
     * false until onActivityResult receives a picked image.
     */
    private void openGallery() {
        odabranaSlika = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(odabranaSlika, PICK_IMAGE);
    }

    /**
     * For the gallery code, a cancel or missing data leaves the flag and icon unchanged. A pick
     * stores the returned Intent, shows the iks icon and sets IS_IMAGE_SELECTED.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            if (data == null || resultCode != RESULT_OK) {
                return;
            } else {
                odabranaSlika = data;
                btn_add_image.setBackground(null);
                btn_add_image.setBackground(getResources().getDrawable(R.drawable.iks));
                IS_IMAGE_SELECTED = true;
            }
        }
    }

    /**
     * Shows the smilies only when they are GONE; any other state, VISIBLE or INVISIBLE, becomes
     * GONE.
     */
    private void toggleSmilies() {
        if (smiley_container.getVisibility() == View.GONE) {
            smiley_container.setVisibility(View.VISIBLE);
        } else {
            smiley_container.setVisibility(View.GONE);
        }
    }

    /**
     * The lock is held only while the work is posted; the room list and the messages are built
     * later on the UI thread. An empty room list keeps the current list, but the messages are
     * inflated either way.
     */
    public synchronized void runRoomList(final Activity activity, final ArrayList<Room> roomList, final ArrayList<User> activeUsersList, final ArrayList<User> arrUsers, final ArrayList<Message> arrMessages) throws InterruptedException {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (roomList.size() > 0) {
                        if (rls != null) {
                            rls.clearContainer();
                        }
                        rls = new RoomListStyling(activity, roomList, activeUsersList);
                        rls.InflateRoomList();
                    }

                    try {
                        // This runs on the UI thread, so the work that runMessages posts runs at
                        // once, after the room list is built.
                        runMessages(activity, arrUsers, arrMessages);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (URISyntaxException | IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pairs users and messages by index into an insertion-ordered map, so arrMessages must be at
     * least as long as arrUsers. A user key equal to an earlier one keeps its first position and
     * takes the later message: users u1, u2, u1 with messages m1, m2, m3 give u1=m3, u2=m2.
     */
    public synchronized void runMessages(final Activity activity, final ArrayList<User> arrUsers, final ArrayList<Message> arrMessages) throws InterruptedException {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LinkedHashMap<User, Message> messagesList = new LinkedHashMap<User, Message>();
                for (int i = 0; i < arrUsers.size(); i++) {
                    messagesList.put(arrUsers.get(i), arrMessages.get(i));
                }
                rms = new RoomMessagesStyling(activity, messagesList);
                try {
                    rms.inflateMessages();
                } catch (InterruptedException | IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflates the hamburger menu; returning true lets it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hamburger_menu, menu);
        return true;
    }

    /**
     * An item with id 0 only logs and is consumed; other items fall through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                System.out.println("Prvi kliknut");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends the Repo base parameters plus the stored room id to the theme endpoint and decodes the
     * reply with Gson as one JSON string, so a body of "\"abc\"" returns abc. IOException and
     * InterruptedException pass to the caller.
     */
    public static String GetTheme(Activity activity) throws IOException, InterruptedException {
        Repo r = new Repo();
        List<NameValuePair> params = r.getParams(activity);

        final String roomid = r.getSharedPreferences(activity, "roomid");
        params.add(new BasicNameValuePair("roomid", roomid));

        String async_call_result = CallApi.GeneralCallApi(ApiCall.hostUrl + ApiCall.getTheme, params, activity);

        Gson g = new Gson();
        return g.fromJson(async_call_result, String.class);

    }
}
