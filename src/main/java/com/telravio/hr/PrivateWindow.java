/*
 * Runs a one-to-one chat window for a selected user. It lists the conversation, sends text, lets
 * the user pick a gallery image or hold a button to record a voice clip, and can shrink into an
 * avatar chip in the host activity's holder. The arguments read in onCreateView fill static
 * fields, and the static methods reach the views, the host and the selected user through them, so
 * the window created last owns that state. A refresh task starts in onViewCreated and again after
 * each send, raising ApiCall.privateMessageRefreshFlag, while close, minimise and send stop it and
 * lower the flag. GetPrivateData sends the stored lastprivatemsgid as lastrow; CallPrivateApi
 * turns a response into UserPrivateMessage objects with GetPvtData, and inflatePrivateMessages
 * appends one row per message, built by getPrivateMessageRow.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Model.UserPrivateMessage;

import Repository.Repo;

import Runnables.RGetPrivateData;
import Runnables.RRefreshPrivateMessages;
import Runnables.RSendMessage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Fields marked static are shared by every instance and are what the static methods below read.
 * Instance fields, such as the smiley views, the recorder and the minimised-chip views, belong to
 * one window only.
 */
public class PrivateWindow extends Fragment {

    /**
     * Handoff slot for every blocking image load in this class. Each worker thread writes its
     * bitmap here and the caller reads it right after join(), so two loads must not run at the
     * same time, or one caller could read the other's bitmap.
     */
    private static Bitmap image;
    /**
     * True from a successful gallery pick in onActivityResult until clearSelectedImage or the
     * start of a voice recording resets it. While it is true, the add-image button does not open
     * the gallery.
     */
    public static boolean IS_PRIVATE_IMAGE_SELECTED = false;
    /**
     * Set when the finger is lifted and a recording stops. It is cleared by the next release on
     * the record button or by a new long press. The touch listener uses it to choose between
     * stopping a running recording and discarding a clip that is already made.
     */
    public static boolean IS_PRIVATE_VOICE_RECORDED = false;
    public static boolean IS_NEW_PRIVATE_RECORD = false; //ako je novo snimanje umjesto novo odabrane slike za spremanje
    public static boolean messageRefreshFlag = true;
    /**
     * Kept in step with the lastprivatemsgid preference. It is reset to "0" when the view is
     * created and reloaded from the preference in GetPrivateData before it is sent as lastrow.
     */
    private static String lastmsgid = "0";
    /**
     * Host activity taken in onCreateView. Static methods use it as the context for new views,
     * preferences and API calls, so a window must have created its view before they run.
     */
    private static Activity activity = null;
    private static  LinearLayout ll = null;
    /**
     * Activity whose UI thread receives new message rows and whose pvt_fragments_holder receives
     * minimised chips. The constructor sets it, and onCreateView overwrites it with the current
     * host.
     */
    private static Activity indexActivity = null;
    /**
     * Set in onViewCreated and used only to hide the spinner at the end of inflatePrivateMessages.
     */
    private static Activity privateActivity = null;
    private static NestedScrollView nvs = null;
    /**
     * Public and static, and bound in onViewCreated; nothing in this class shows or hides it.
     */
    public static ProgressBar sendPrivateMsgSpinner = null;
    private ImageView btn_smiley_private = null;
    /**
     * Read by the static clearSelectedImage and toggled by the gallery and recording paths. It is
     * null until onViewCreated binds it.
     */
    private static ImageView btn_add_image_private = null;
    /**
     * Add-image drawable loaded in onCreateView and put back by clearSelectedImage.
     */
    private static Drawable selectImage = null;
    /**
     * Holds the pick request Intent from openPrivateGallery, and then the result Intent from
     * onActivityResult. It is set to null when the selection is cleared or a recording starts.
     */
    public static Intent odabranaPrivatnaSlika = null;
    private LinearLayout smiley_container_private = null;
    private static EditText editTextPrivateMessage = null;
    private static AppCompatButton btnPrivateMessage = null;
    private LinearLayout pvtWindowHolder = null;
    private static FrameLayout flpvtuserimage = null;
    private AppCompatImageView ivpvtuser = null;
    private AppCompatImageView ivHiddenPrivateUser = null;
    private TextView txtHiddenPrivateUser = null;
    private AppCompatImageView ivClosePrivateUser = null;
    private static LinearLayout additional_post_options_private_container = null;
    private static AppCompatImageView btn_additional_private_options = null;
    private static AppCompatImageView btn_record_private_voice = null;
    /**
     * Colour int from the usercolor argument. It is the stroke colour of every avatar in the
     * message rows and is passed on when the window is reopened from its chip.
     */
    private static int userColor = 0;

    /**
     * Current refresh task. Each RefreshPrivateMessages call replaces it, and
     * InterruptRefreshPrivateMessages cancels whatever it holds at that moment.
     */
    public static RRefreshPrivateMessages rm;
    /**
     * One tone generator for the whole class, created when the class is initialised, on the music
     * stream at maximum volume. It plays the 150 ms pip for incoming messages in
     * inflatePrivateMessages.
     */
    private static ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

    //smajliji
    private AppCompatImageView s1 = null;
    private AppCompatImageView s2 = null;
    private AppCompatImageView s3 = null;
    private AppCompatImageView s4 = null;
    private AppCompatImageView s5 = null;
    private AppCompatImageView s6 = null;
    private AppCompatImageView s7 = null;
    private AppCompatImageView s8 = null;
    private AppCompatImageView s9 = null;
    private AppCompatImageView s10 = null;
    private AppCompatImageView s11 = null;
    private AppCompatImageView s12 = null;
    private AppCompatImageView s13 = null;
    private AppCompatImageView s14 = null;
    private AppCompatImageView s15 = null;
    private AppCompatImageView s16 = null;
    private AppCompatImageView s17 = null;
    private AppCompatImageView s18 = null;
    private AppCompatImageView s19 = null;
    private AppCompatImageView s20 = null;
    private AppCompatImageView s21 = null;
    private AppCompatImageView s22 = null;
    private AppCompatImageView s23 = null;
    private AppCompatImageView s24 = null;
    private AppCompatImageView s25 = null;
    private AppCompatImageView s26 = null;
    private AppCompatImageView s27 = null;
    private AppCompatImageView s28 = null;
    private AppCompatImageView s29 = null;
    private AppCompatImageView s30 = null;
    private AppCompatImageView s31 = null;
    private AppCompatImageView s32 = null;


    private TextView txtPrivateTitle = null;

    /**
     * The selected user's nickname, id and spol come from the arguments. They are static so that
     * static methods and the listeners on message rows can reach them. The id is sent as
     * selecteduser with every fetch and as id with every send.
     */
    private static String selectedUsername = null;
    private static String selectedUserId = null;
    private String selectedUserImage = null;
    private static String selectedUserSpol = null;

    //RECORDER
    public static String mFileName = null;
    /**
     * Non-null only between a successful prepare() in the long-click listener and the release() in
     * the touch listener. A failed prepare releases it and sets it back to null.
     */
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private static final String LOG_TAG = "AudioRecording";
    /**
     * Request codes passed to ActivityCompat.requestPermissions, whose results go to the host
     * activity's permission callback. PICK_IMAGE is the request code that onActivityResult checks
     * for the gallery result.
     */
    public static final int REQUEST_AUDIO_PERMISSION_CODE = 1;
    public static final int REQUEST_CODE_READ_STORAGE_PERMISSION = 1;
    public static final int REQUEST_CODE_WRITE_STORAGE_PERMISSION = 2;
    public static final int PICK_IMAGE = 3;
    //END RECORDER

    public PrivateWindow(Activity activity) {
        // Assigns the static host through the instance. onCreateView replaces it with
        // getActivity(), so the value given here matters only until then.
        this.indexActivity = activity;
    }

    /**
     * The system re-creates the window with this constructor (after a rotation or a process
     * restore). The arguments come back with it, and onCreateView takes the host activity.
     */
    public PrivateWindow() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The branch is empty. The arguments are read later in onCreateView, and that method does
        // not check them for null.
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned only after the selected user's avatar has been downloaded below, so
        // creating the view waits for that network call.
        View view = inflater.inflate(R.layout.fragment_private, container, false);
        activity = getActivity();
        // A window the system re-created has no host from the constructor, or an old one.
        indexActivity = activity;
        System.out.println("########################## OO "+activity.getClass().getSimpleName());
        //prekini dohvat i refresh poruka u index aktivityu jer ne treba dohvaćati nične iz sobe
        NonreadMessagesStyling.InterruptRefreshNonreadMessages();
        NonreadMessagesStyling.RefreshNonreadMessages(activity, 1000 * 60); //obnavljaj svakih 60 sekundi

        // Cached so that the static clearSelectedImage can restore the button without resources of
        // its own.
        selectImage = getResources().getDrawable(R.drawable.btn_add_image);

        txtPrivateTitle = view.findViewById(R.id.txt_private_title);
        ll = view.findViewById(R.id.private_messages_layout);
        // The chip holder belongs to the host activity, not to this fragment's view. Bringing it
        // to the front keeps minimised chips drawn above other content.
        pvtWindowHolder = indexActivity.findViewById(R.id.pvt_fragments_holder);
        pvtWindowHolder.bringToFront();
        flpvtuserimage = view.findViewById(R.id.pvt_img_holder);
        // getArguments() is used without a null check, so a window created without arguments
        // throws here. The keys read are nickname, selecteduserid, selecteduserimage, spol and
        // usercolor. A missing key gives null from getString and 0 from getInt.
        selectedUsername = getArguments().getString("nickname");
        txtPrivateTitle.setText(selectedUsername);
        selectedUserId = getArguments().getString("selecteduserid");
        selectedUserImage = getArguments().getString("selecteduserimage");
        selectedUserSpol = getArguments().getString("spol");
        // getInt returns 0 when usercolor is missing, and 0 as a colour int is fully transparent,
        // so the avatar strokes would not show.
        userColor = getArguments().getInt("usercolor");

        nvs = view.findViewById(R.id.privatemessagesscroll);
        additional_post_options_private_container = view.findViewById(R.id.additional_post_options_private_container);
        btn_record_private_voice = view.findViewById(R.id.btn_record_private_voice);
        btn_additional_private_options = view.findViewById(R.id.btn_additional_private_options);

        Repo repo = new Repo();
        lastmsgid = "0"; //pri otvaranju inicijalizira se i u shared preferences
        // The preference is reset as well as the field because GetPrivateData reads lastrow from
        // the preference. Without the reset, the first fetch would send the id left over from a
        // previous conversation.
        repo.saveSharedPreferences(indexActivity, "lastprivatemsgid", "0");

        ivpvtuser = new AppCompatImageView(activity);
        // The avatar is 60 by 60, and the same 60 is the size passed to GetUserImageAsync below.
        ivpvtuser.setLayoutParams(repo.getLayoutParams(60, 60, Gravity.LEFT, 5, 5, 5, 5));

        // The download runs on its own thread, but join() makes onCreateView wait for it, so the
        // bitmap is ready for setImageBitmap a few lines down. If the wait is interrupted, the
        // stack trace is printed and the avatar gets whatever the static image field holds at that
        // moment.
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + selectedUserImage, activity, 60);
                image = gui.getImage();
            }
        });

        t1.start();
        try {
            t1.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ivpvtuser.setImageBitmap(image);
        flpvtuserimage.addView(ivpvtuser);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        privateActivity = getActivity();
        // The spinner stays visible until inflatePrivateMessages hides it through privateActivity,
        // which is set just above.
        Repo.showSpinner(getActivity(), true);
        final Repo r = new Repo();
        TextView txtClosePrivate = view.findViewById(R.id.txt_close_private);
        TextView txtMinimizePrivate = view.findViewById(R.id.txt_minimize_private);

        txtClosePrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh is stopped before the fragment is removed. Any exception from that
                // step is printed, and the removal still happens.
                try {
                    PrivateWindow.InterruptRefreshPrivateMessages();
                } catch (Exception ex) {
                    System.out.println("Greška! " + ex.getMessage());
                }
                IndexActivity.removeFragment(PrivateWindow.this);
            }
        });

        txtMinimizePrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PrivateWindow.InterruptRefreshPrivateMessages();
                } catch (Exception ex) {
                    System.out.println("Greška! " + ex.getMessage());
                }
                // Minimising hides the fragment instead of removing it, with the refresh already
                // stopped, and then adds a chip that can reopen the conversation.
                Repo.hidePrivateFragment(indexActivity, PrivateWindow.this);
                try {
                    // If the wait for the chip's avatar is interrupted, addPvtWindowToPvtHolder
                    // throws before it adds any view. The window is then hidden and no chip
                    // appears.
                    addPvtWindowToPvtHolder(PrivateWindow.this.getActivity(), selectedUsername, selectedUserId, selectedUserImage);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // Starts the refresh loop with a 3000 ms sleep time, before the send controls below are
        // bound.
        RefreshPrivateMessages(3000);
        sendPrivateMsgSpinner = view.findViewById(R.id.sendPrivateMsgSpinner);
        btn_smiley_private = view.findViewById(R.id.btn_add_smiley_private);
        btn_smiley_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //prikazi odnosno sakrij smajlije
                togglePrivateSmilies();
            }
        });

        smiley_container_private = view.findViewById(R.id.smilies_container_private);
        editTextPrivateMessage = view.findViewById(R.id.editTextPrivateMessage);
        btnPrivateMessage = view.findViewById(R.id.btn_send_msg_private);

        //dodaj mogućnost snimanja glase - ovo je slušalac na snimanje
        mFileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // The clip is written to the public DCIM directory, and that is why recording checks
        // WRITE_EXTERNAL_STORAGE along with RECORD_AUDIO.
        String currmilliseconds = String.valueOf(System.currentTimeMillis());
        // The name is msg_ followed by the first 6 characters of a random UUID in lower case and 5
        // digits of the current milliseconds, with the last digit dropped. For example, a UUID
        // starting a1b2c3 and milliseconds ending 876543 give msg_a1b2c387654.mp4. The path is
        // built once per onViewCreated, so every recording in that view writes to the same file.
        mFileName += "/msg_" + UUID.randomUUID().toString().substring(0, 6).toLowerCase() + currmilliseconds.substring(currmilliseconds.length() - 6, currmilliseconds.length() - 1) + ".mp4";
        btn_record_private_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                System.out.println("Kliknuto na snimanje!");
                // Both permissions must be granted. Otherwise the long press only asks for them,
                // and the user has to long-press again to start a recording.
                if (CheckPrivateVoicePermissions(activity)) {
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
                    // start() follows a successful prepare() only, because a failed prepare
                    // returns early.
                    mRecorder.start();
                    // The active drawable marks a running recording until the finger is lifted and
                    // the touch listener swaps it for the X.
                    btn_record_private_voice.setBackground(PrivateWindow.this.getResources().getDrawable(R.drawable.btn_record_voice_active_image));
                    Toast.makeText(activity.getApplicationContext(), "Pokrenuto snimanje!", Toast.LENGTH_SHORT).show();

                    //ako je već bila slika odabrana resetiraj
                    PrivateWindow.this.IS_PRIVATE_IMAGE_SELECTED = false;
                    // A recording and a picked image exclude each other. Starting a recording
                    // drops the selection and restores the add-image drawable, and
                    // IS_PRIVATE_VOICE_RECORDED stays false until the finger is lifted.
                    btn_add_image_private.setBackground(PrivateWindow.this.getResources().getDrawable(R.drawable.btn_add_image));
                    odabranaPrivatnaSlika = null;
                    IS_PRIVATE_VOICE_RECORDED = false; //na početku nema snimljene
                } else {
                    RequestPrivateVoicePermissions(activity);
                }
                return false;
            }
        });

        //dodaj mogućnost snimanja glase - ovo je slušalac na zaustavljanje snimanja glase
        btn_record_private_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only finger release is handled. With no clip recorded and a live recorder,
                // release stops the recording and keeps the clip. With a clip already recorded,
                // release clears the flag and restores the record icon, so a tap on the X works as
                // a discard. With no clip and no recorder, as after a denied permission, release
                // does nothing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (IS_PRIVATE_VOICE_RECORDED == false) {
                        if (mRecorder != null) {
                            System.out.println("Prekinutosnimanje!");
                            try {
                                // Both flags are set before stop(), so they stay true even when
                                // stop() throws and the short clip is deleted below.
                                IS_PRIVATE_VOICE_RECORDED = true;
                                IS_NEW_PRIVATE_RECORD = true; //znači da je novo snimanje
                                try {
                                    mRecorder.stop();
                                } catch (RuntimeException rex) {
                                    //ako je prekratko snimanje pojavi se iznimka i onda obriši snimljenu datoteku
                                    File fdelete = new File(mFileName);
                                    if (fdelete.exists()) {
                                        if (fdelete.delete()) {
                                            System.out.println("file Deleted :" + mFileName);
                                        } else {
                                            System.out.println("file not Deleted :" + mFileName);
                                        }
                                    }
                                } finally {
                                    // release() in finally frees the recorder whether or not
                                    // stop() succeeded, and null marks that no recording is
                                    // running.
                                    mRecorder.release();
                                    mRecorder = null;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn_record_private_voice.setBackground(PrivateWindow.this.getResources().getDrawable(R.drawable.iks));
                                    }
                                });
                                Toast.makeText(activity.getApplicationContext(), "Prekinuto snimanje!", Toast.LENGTH_SHORT).show();
                            } catch (Exception ex) {
                               ex.printStackTrace();
                            }
                        }
                    } else {
                        //vraćanje u stanje da je moguće snimiti novi zvuk
                        IS_PRIVATE_VOICE_RECORDED = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_record_private_voice.setBackground(PrivateWindow.this.getResources().getDrawable(R.drawable.btn_record_voice_image));
                            }
                        });
                        IS_NEW_PRIVATE_RECORD = false;
                    }
                }
                // Returning false passes the touch on to the view's own handling, which is where
                // the long press is detected.
                return false;
            }
        });

        //slušalac na dodatne postavke i opcije
        btn_additional_private_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateWindow.this.toogleAdditionalPrivateOptions();
            }
        });


        editTextPrivateMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL, which the Enter key reports, is left to the key listener below. GO and
                // SEND send the text, clear the field and consume the action.
                if (actionId == EditorInfo.IME_NULL) {
                } else if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEND) {
                    try {
                        SendPrivateMessage(activity, editTextPrivateMessage.getText().toString());
                        editTextPrivateMessage.setText("");
                        return true;
                    } catch (IOException | InterruptedException e) {
                        // When the send throws, the text stays in the field and the action is not
                        // consumed.
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // The button sends the field as it is. An empty field goes out as an empty message,
        // because SendPrivateMessage does not check the text.
        btnPrivateMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SendPrivateMessage(activity, editTextPrivateMessage.getText().toString());
                    editTextPrivateMessage.setText("");
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        editTextPrivateMessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every key event, not only Enter, hides the rooms list and the smiley panel.
                // Enter sends on ACTION_UP only, so one press sends once. The listener always
                // returns false, so the key still reaches the EditText.
                activity.findViewById(R.id.roomslistlayout).setVisibility(View.INVISIBLE);
                smiley_container_private.setVisibility(View.INVISIBLE);
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    try {
                        SendPrivateMessage(activity, editTextPrivateMessage.getText().toString());
                        editTextPrivateMessage.setText("");
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                return false;
            }
        });

        // Gaining focus hides the same two panels that typing hides.
        editTextPrivateMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true) {
                    activity.findViewById(R.id.roomslistlayout).setVisibility(View.INVISIBLE);
                    smiley_container_private.setVisibility(View.INVISIBLE);
                }
            }
        });

        btn_add_image_private = view.findViewById(R.id.btn_add_image_private);
        btn_add_image_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without read access, the click only asks for the permission and does not open
                // the gallery.
                if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_STORAGE_PERMISSION);
                } else {
                    toggleSelectedPrivateImage();
                }
            }
        });

        // Binds the 32 smiley views. Each listener below appends its token with a leading space;
        // for example, the text hi followed by taps on s1 and s31 becomes hi (smile) (thumbup).
        s1 = view.findViewById(R.id.s1);
        s2 = view.findViewById(R.id.s2);
        s3 = view.findViewById(R.id.s3);
        s4 = view.findViewById(R.id.s4);
        s5 = view.findViewById(R.id.s5);
        s6 = view.findViewById(R.id.s6);
        s7 = view.findViewById(R.id.s7);
        s8 = view.findViewById(R.id.s8);
        s9 = view.findViewById(R.id.s9);
        s10 = view.findViewById(R.id.s10);
        s11 = view.findViewById(R.id.s11);
        s12 = view.findViewById(R.id.s12);
        s13 = view.findViewById(R.id.s13);
        s14 = view.findViewById(R.id.s14);
        s15 = view.findViewById(R.id.s15);
        s16 = view.findViewById(R.id.s16);
        s17 = view.findViewById(R.id.s17);
        s18 = view.findViewById(R.id.s18);
        s19 = view.findViewById(R.id.s19);
        s20 = view.findViewById(R.id.s20);
        s21 = view.findViewById(R.id.s21);
        s22 = view.findViewById(R.id.s22);
        s23 = view.findViewById(R.id.s23);
        s24 = view.findViewById(R.id.s24);
        s25 = view.findViewById(R.id.s25);
        s26 = view.findViewById(R.id.s26);
        s27 = view.findViewById(R.id.s27);
        s28 = view.findViewById(R.id.s28);
        s29 = view.findViewById(R.id.s29);
        s30 = view.findViewById(R.id.s30);
        s31 = view.findViewById(R.id.s31);
        s32 = view.findViewById(R.id.s32);

        s1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (smile)");
            }
        });

        s2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (sad)");
            }
        });

        s3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (wink)");
            }
        });

        s4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (bigsmile)");
            }
        });

        s5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (cry)");
            }
        });

        s6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (ble)");
            }
        });

        s7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (sick)");
            }
        });

        s8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (silly)");
            }
        });

        s9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (cutie)");
            }
        });

        s10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (angry)");
            }
        });

        s11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (btm)");
            }
        });

        s12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (cake)");
            }
        });

        s13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (clown)");
            }
        });

        s14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (cool)");
            }
        });

        s15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (dvl)");
            }
        });

        s16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (annyd)");
            }
        });

        s17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (rose)");
            }
        });

        s18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (zoop)");
            }
        });

        s19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (dreamer)");
            }
        });

        s20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (hypno)");
            }
        });

        s21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (love)");
            }
        });

        s22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (kiss)");
            }
        });

        s23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (kissed)");
            }
        });

        s24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (high)");
            }
        });

        s25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (pty)");
            }
        });

        s26.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (wise)");
            }
        });

        s27.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (hmm)");
            }
        });

        s28.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (sleep)");
            }
        });

        s29.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (wut)");
            }
        });

        s30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (termi)");
            }
        });

        s31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (thumbup)");
            }
        });

        s32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextPrivateMessage.append(" (thumbdown)");
            }
        });

        //CRL - ako je razina veća od 4, snimanje glasa u privatnim razgovorima nije dostupno
        int crl = Integer.parseInt(r.getSharedPreferences(PrivateWindow.this.getActivity(), "crl"));
        // Integer.parseInt throws when the stored crl value is not a number. That stops the rest
        // of onViewCreated, including the language setup below.
        if (crl > 4) {
            btn_record_private_voice.setVisibility(View.GONE);
        }


        // The language defaults to hr when it was never stored, so the read below finds a value on
        // first use.
        if (!Repo.checkIfSharedPreferenceExist(PrivateWindow.this.getActivity(), "lang")) {
            r.saveSharedPreferences(PrivateWindow.this.getActivity(), "lang", "hr");
        }

        //prijevod
        String lang = r.getSharedPreferences(PrivateWindow.this.getActivity(), "lang");
        translatePrivateWindow(PrivateWindow.this.getActivity(), lang);
    } //onViewCreated

    /**
     * Only hr and en change the hint. Any other value leaves the hint set in the layout. The
     * change runs on the given activity's UI thread.
     */
    private void translatePrivateWindow(Activity activity, String lang) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (lang.equals("hr")) {
                    editTextPrivateMessage.setHint(R.string.txtPrivateEdittextHint);
                } else if (lang.equals("en")) {
                    editTextPrivateMessage.setHint(R.string.txtPrivateEdittextHint_en);
                }
            }
        });
    }

    /**
     * True only when both permissions are granted; one missing permission is enough to give false.
     */
    public boolean CheckPrivateVoicePermissions(Activity activity) {
        int writeResult = ContextCompat.checkSelfPermission(activity.getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int recordResult = ContextCompat.checkSelfPermission(activity.getApplicationContext(), RECORD_AUDIO);
        return writeResult == PackageManager.PERMISSION_GRANTED && recordResult == PackageManager.PERMISSION_GRANTED;
    }

    private void RequestPrivateVoicePermissions(Activity activity) {
        // Both permissions are requested together under REQUEST_AUDIO_PERMISSION_CODE, and the
        // answer goes to the host activity's permission callback.
        ActivityCompat.requestPermissions(activity, new String[]{RECORD_AUDIO, WRITE_EXTERNAL_STORAGE}, REQUEST_AUDIO_PERMISSION_CODE);
    }

    //prikaži odnosno sakrij dodatne opcije za slanje postova
    private void toogleAdditionalPrivateOptions() {
        // VISIBLE becomes GONE with the plus drawable, and GONE or INVISIBLE becomes VISIBLE with
        // the X drawable.
        if (additional_post_options_private_container.getVisibility() == View.VISIBLE) {
            //mijenja izgled slike od X na +
            btn_additional_private_options.setBackground(this.getResources().getDrawable(R.drawable.btn_additional_options_plus));
            additional_post_options_private_container.setVisibility(View.GONE);

        } else {
            btn_additional_private_options.setBackground(this.getResources().getDrawable(R.drawable.btn_additional_options_iks));
            additional_post_options_private_container.setVisibility(View.VISIBLE); //prikazuj dodatne opcije slanja
        }
        btn_additional_private_options.requestLayout();
    }

    /**
     * Builds the minimised chip: a vertical container with a row holding the avatar and a close
     * icon, and the nickname below it. The three layouts take the user id as view id, so a
     * non-numeric selectedUserId throws NumberFormatException before anything is added. The chip
     * views are kept in instance fields that the listeners read when clicked, so they act on the
     * chip from the latest call on this instance.
     */
    private void addPvtWindowToPvtHolder(final Activity activity, final String nickName, final String selectedUserId, final String selectedUserImage) throws InterruptedException {
        Repo repo = new Repo();
        final LinearLayout llcontainer = new LinearLayout(activity);
        final LinearLayout llimageholder = new LinearLayout(activity);
        final LinearLayout llcloseholder = new LinearLayout(activity);
        ViewGroup.LayoutParams params = repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0, 0, 0);
        llcontainer.setLayoutParams(params);
        llcontainer.setId(Integer.parseInt(selectedUserId));
        llcontainer.setOrientation(LinearLayout.VERTICAL);
        llcontainer.setPadding(20, 20, 20, 0);

        params = repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0, 0, 0);
        llimageholder.setLayoutParams(params);
        llimageholder.setId(Integer.parseInt(selectedUserId));
        llimageholder.setOrientation(LinearLayout.HORIZONTAL);

        params = repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0, 0, 0);
        llcloseholder.setLayoutParams(params);
        llcloseholder.setId(Integer.parseInt(selectedUserId));
        llcloseholder.setOrientation(LinearLayout.HORIZONTAL);

        ivHiddenPrivateUser = new AppCompatImageView(activity);
        txtHiddenPrivateUser = new TextView(activity);
        ivClosePrivateUser = new AppCompatImageView(activity);

        // The text comes from the static selectedUsername, not from the nickName parameter. The
        // minimise handler passes the same value for both.
        txtHiddenPrivateUser = repo.getTextView(activity, selectedUsername, Integer.parseInt(selectedUserId), R.color.pvt_txt_color);
        txtHiddenPrivateUser.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 0, 0, 0, 0));
        ivClosePrivateUser.setLayoutParams(repo.getLayoutParams(20, 20, Gravity.TOP, 0, 0, 0, 0));
        ivClosePrivateUser.setBackgroundResource(R.drawable.closeprivate);
        // Closing a chip stops the refresh. It then takes the chip apart on the UI thread,
        // innermost views first, and finally removes the container from the holder.
        ivClosePrivateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PrivateWindow.InterruptRefreshPrivateMessages();
                } catch (Exception ex) {
                    System.out.println("Greška! " + ex.getMessage());
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        llimageholder.removeView(ivHiddenPrivateUser);
                        llcloseholder.removeView(ivClosePrivateUser);
                        llimageholder.removeView(llcloseholder);
                        llcontainer.removeView(llimageholder);
                        llcontainer.removeView(txtHiddenPrivateUser);
                        pvtWindowHolder.removeView(llcontainer);
                        llcontainer.requestLayout();
                        pvtWindowHolder.requestLayout();
                    }
                });
            }
        });

        ivHiddenPrivateUser.setLayoutParams(repo.getLayoutParams(60, 60, Gravity.LEFT, 0, 0, 0, 5));

        // Blocking load, as in onCreateView. If the wait is interrupted, the exception reaches the
        // caller before any view is attached.
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + selectedUserImage, activity, 60);
                image = gui.getImage();
            }
        });

        t1.start();
        t1.join();

        ivHiddenPrivateUser.setImageBitmap(image);
        // Reopening goes through Repo.openPrivateFragment with the chip's user and the static
        // userColor. The chip then removes itself in the same way as the close icon does.
        ivHiddenPrivateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //otvori privatni fragment a ovaj sakrij
                Repo.openPrivateFragment(activity, nickName, selectedUserId, selectedUserImage, PrivateWindow.userColor);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        llimageholder.removeView(ivHiddenPrivateUser);
                        llcloseholder.removeView(ivClosePrivateUser);
                        llimageholder.removeView(llcloseholder);
                        llcontainer.removeView(llimageholder);
                        llcontainer.removeView(txtHiddenPrivateUser);
                        pvtWindowHolder.removeView(llcontainer);
                        llcontainer.requestLayout();
                        pvtWindowHolder.requestLayout();
                    }
                });
            }
        });

        llimageholder.addView(ivHiddenPrivateUser);
        llcloseholder.addView(ivClosePrivateUser);
        llimageholder.addView(llcloseholder);
        llcontainer.addView(llimageholder);
        llcontainer.addView(txtHiddenPrivateUser);

        // Nothing checks for an existing chip with the same id, so minimising the same
        // conversation twice adds two chips.
        pvtWindowHolder.addView(llcontainer);
        llcontainer.requestLayout();
        pvtWindowHolder.requestLayout();
    }

    //opcija sleepTime u milisekundama
    public static boolean RefreshPrivateMessages(int sleepTime) {
        // The flag is raised before the task starts. A new task is created on each call, and the
        // previous one is not cancelled here, so callers such as SendPrivateMessage stop it first.
        // Any exception is printed and reported as false.
        try {
            ApiCall.privateMessageRefreshFlag = true;
            rm = new RRefreshPrivateMessages(sleepTime);
            rm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } catch (Exception ex) {
            System.out.println("Refresh private messages error "+ex.getMessage());
            return false;
        }
    }

    public static boolean InterruptRefreshPrivateMessages() {
        try {
            // Lowers the shared flag first and then cancels the task with interruption allowed.
            // When no task was ever started, rm is null and the call throws; the exception is
            // printed and false comes back, but the flag is already false.
            ApiCall.privateMessageRefreshFlag = false;
            rm.cancel(true);
            return true;
        } catch (Exception ex) {
            System.out.println("Refresh private messages interrupt error "+ex.getMessage());
            return false;
        }
    }

    /**
     * Acts only while an image is selected. It restores the button drawable cached in onCreateView
     * and clears the selection.
     */
    public static void clearSelectedImage(Activity activity) {
        // The flag is checked on the calling thread. The reset of the drawable and of the
        // selection happens later, on the UI thread.
        if (PrivateWindow.IS_PRIVATE_IMAGE_SELECTED == true) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btn_add_image_private.setBackground(null);
                    btn_add_image_private.setBackground(selectImage);
                    odabranaPrivatnaSlika = null;
                    IS_PRIVATE_IMAGE_SELECTED = false;
                }
            });
        }
    }

    public static void toggleVoiceRecordBtnImage(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the record icon only. IS_PRIVATE_VOICE_RECORDED and
                // IS_NEW_PRIVATE_RECORD keep their values.
                btn_record_private_voice.setBackground(activity.getResources().getDrawable(R.drawable.btn_record_voice_image));
            }
        });
    }

    public void toggleSelectedPrivateImage() {
        //ako nije odabrana slika otvara galeriju za odabir slike
        if (IS_PRIVATE_IMAGE_SELECTED == false) {
            // While an image is selected, the call does nothing, so a tap on the X drawable does
            // not clear the selection here; clearSelectedImage does that.
            openPrivateGallery();
        }
    }

    private void openPrivateGallery() {
        // ACTION_PICK on the external images collection, and the result comes back to
        // onActivityResult with PICK_IMAGE. The request Intent is stored first, so after a cancel
        // odabranaPrivatnaSlika still holds it while IS_PRIVATE_IMAGE_SELECTED stays false.
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        odabranaPrivatnaSlika = gallery;
        startActivityForResult(gallery, PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a null Intent or another request code leaves the selection as it was.
        // A successful pick stores the result Intent, shows the X drawable and sets the flag.
        if (requestCode == PICK_IMAGE && data != null && resultCode == Activity.RESULT_OK) {
            odabranaPrivatnaSlika = data;
            btn_add_image_private.setBackground(null);
            btn_add_image_private.setBackground(this.getResources().getDrawable(R.drawable.iks));
            IS_PRIVATE_IMAGE_SELECTED = true;
        }
    }

    private void togglePrivateSmilies() {
        // Only INVISIBLE switches to VISIBLE, and VISIBLE or GONE switches to INVISIBLE. A panel
        // that starts as GONE therefore needs two taps to appear.
        if (smiley_container_private.getVisibility() == View.INVISIBLE) {
            smiley_container_private.setVisibility(View.VISIBLE); //prikazuj smajlije
        } else {
            smiley_container_private.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The refresh is stopped before sending. The send goes to the thread pool, then the refresh
     * starts again, and its first pass fetches the conversation at once on the thread pool, not on
     * the calling thread. The options panel is collapsed the same way as in
     * toogleAdditionalPrivateOptions, so keep the two in step.
     */
    public boolean SendPrivateMessage(Activity activity, String msg) throws IOException, InterruptedException {
        PrivateWindow.InterruptRefreshPrivateMessages();
        ApiCall.privateMessageRefreshFlag = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (additional_post_options_private_container.getVisibility() == View.VISIBLE) {
                        btn_additional_private_options.setBackground(PrivateWindow.this.getResources().getDrawable(R.drawable.btn_additional_options_plus));
                        additional_post_options_private_container.setVisibility(View.GONE); //makni opcije ako su prikazane
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        Repo r = new Repo();
        // The base params come from Repo.getParams for this activity. msg and id are added to
        // them, and id is the static selectedUserId.
        List<NameValuePair> params = r.getParams(activity);
        params.add(new BasicNameValuePair("msg", msg));
        params.add(new BasicNameValuePair("id", selectedUserId));

        RSendMessage sendmessage = new RSendMessage(ApiCall.hostUrl + ApiCall.sendPrivateMessage, params, activity);
        // The send runs on the thread pool, and the method returns true at once without waiting
        // for it, so true only means the task was queued.
        sendmessage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        RefreshPrivateMessages(3000);
        return true;
    }

    //popuni ekran razgovorom za one koji nisu pribavljeni
    private static void inflatePrivateMessages(ArrayList<UserPrivateMessage> privateMessagesList) throws InterruptedException {
        // Appends one row per message in list order. Views are created on the calling thread, and
        // each row is posted to indexActivity's UI thread, so the method can run on a worker
        // thread. An empty list adds nothing but still scrolls, checks the refresh loop and hides
        // the spinner. An InterruptedException from a join ends the loop and skips everything
        // after it.
        final int backcolorme = R.color.pvt_msg_me_background;
        final int backcoloryou = R.color.pvt_msg_you_background;
        final Repo repo = new Repo();

        // counter always equals i + 1, so counter == size marks the last message of the batch.
        int counter = 0;
        for (int i = 0; i < privateMessagesList.size(); i++) {
            counter++;
            final UserPrivateMessage m = privateMessagesList.get(i);

            AppCompatImageView ivuser = new AppCompatImageView(PrivateWindow.activity);
            TextView tmsg = new TextView(PrivateWindow.activity);
            AppCompatImageView ivmessage = new AppCompatImageView(PrivateWindow.activity);

            int currColor = 0;
            int gravity = 0;

            //ako je poruka upućena trenutnom korisniku poravnata je desno
            if (m.getIDToUser().equals(repo.getSharedPreferences(PrivateWindow.activity, "cid"))) {
                currColor = backcolorme;
                gravity = Gravity.RIGHT;
            } else {
                currColor = backcoloryou;
                gravity = Gravity.LEFT;
            }

            // Avatars in rows are 100 by 100 and are requested at size 100, compared with 60 for
            // the title avatar and the chip.
            ivuser.setLayoutParams(repo.getLayoutParams(100, 100, Gravity.LEFT, 5, 5, 5, 5));
            // Same blocking pattern as in onCreateView, once per message. A batch of ten messages
            // that all carry images waits for twenty downloads in a row before returning.
            Thread t1 = new Thread(new Runnable() {
                public void run() {
                    GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + m.getProfileImage(), PrivateWindow.activity, 100);
                    image = gui.getImage();
                }
            });
            t1.start();
            t1.join();

            ivuser.setImageBitmap(image);
            // Corners rounded at 50 and a stroke 8 wide in userColor. Every avatar in the list, on
            // either side, gets the same userColor.
            final ShapeAppearanceModel shapeAppearanceModel =
                    new ShapeAppearanceModel()
                            .toBuilder()
                            .setAllCorners(CornerFamily.ROUNDED, 50)
                            .build();

            MaterialShapeDrawable msd = new MaterialShapeDrawable(shapeAppearanceModel);
            msd.setStroke(8, userColor); //color
            msd.setPadding(4, 4, 4, 4);
            ivuser.setBackground(msd);

            // The click acts only on rows addressed to the current user, where cid equals
            // IDToUser. It stops the refresh, removes Repo.managementWindow and opens the selected
            // user's fragment with this message's profile image. If the stop or the removal fails,
            // GENERAL_ERROR is shown and the fragment still opens.
            ivuser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Kliknuta slika: " + m.getProfileImage());
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (repo.getSharedPreferences(PrivateWindow.activity, "cid").equals(m.getIDToUser())) {
                                try {
                                    PrivateWindow.InterruptRefreshPrivateMessages();
                                    IndexActivity.removeFragment(Repo.managementWindow);
                                } catch (Exception ex) {
                                    repo.showToast(PrivateWindow.activity, ApiCall.GENERAL_ERROR);
                                }
                                Repo.openFragment(PrivateWindow.activity, PrivateWindow.selectedUsername, PrivateWindow.selectedUserId, m.getProfileImage(), PrivateWindow.selectedUserSpol, userColor);
                            }
                        }
                    });
                }
            });

            // Only a non-empty ImagePath gets a loaded image, layout params and a click listener.
            // Otherwise ivmessage stays an empty view, which getPrivateMessageRow still adds and
            // gives the message id.
            if (!m.getImagePath().equals("")) {
                ivmessage.setLayoutParams(repo.getLayoutParams(160, 160, Gravity.LEFT, 5, 5, 5, 5));
                t1 = new Thread(new Runnable() {
                    public void run() {
                        GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + m.getImagePath(), PrivateWindow.activity, 10);
                        image = gui.getImage();
                    }
                });
                t1.start();
                t1.join();

                ivmessage.setImageBitmap(image);
                ivmessage.setId(Integer.parseInt(m.getId()));
                ivmessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //pretvori url od thumb do original
                        String originalImg =  m.getImagePath().replace("thumb", "original");
                        // String.replace changes every occurrence, so a path such as
                        // img/thumb/a_thumb.jpg becomes img/original/a_original.jpg.
                        IndexActivity.toggleImage(PrivateWindow.activity, originalImg);
                    }
                });
            }


            String msg = m.getMessage();
            // Stays empty unless the text contains the literal <span><iframe. In that case no
            // YouTube link is added to the row.
            String youtubeUrl = "";

            //ubaci YouTube video u poruku ako postoji
            if(msg.contains("<span><iframe")==true) {
                // The exact iframe markup around the extracted video id is stripped from the text,
                // and the id is kept for the separate "YouTube video" link in the row.
                youtubeUrl = repo.getYoutubeUrl(msg);
                msg = msg.replace("</span><span><iframe width=\"160\" height=\"120\" src=\"https://www.youtube.com/embed/" + youtubeUrl + "\" allowfullscreen=\"allowfullscreen\"></iframe></span><span>", "");
                // If iframe markup is still there after the exact replace, for example from a
                // second video or other attributes, the whole text is blanked. youtubeUrl keeps
                // the id that getYoutubeUrl returned.
                if (msg.contains("<span><iframe") == true) {
                    msg = "";
                }
            }

            // The text passes through checkStringForEmojis before it becomes a TextView with the
            // message id. Integer.parseInt throws for a non-numeric id, and no handler in this
            // class catches that exception.
            tmsg = repo.getTextView(activity, repo.checkStringForEmojis(activity, msg), Integer.parseInt(m.getId()), R.color.pvt_txt_color);


            tmsg.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT, 5, 5, 5, 5));

            // m.getDateTime() goes to getTextView unchanged and is shown at text size 8,
            // right-aligned, with side margins of 15.
            TextView tDate = repo.getTextView(activity, m.getDateTime(), Integer.parseInt(m.getId()), R.color.pvt_txt_color);
            tDate.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 15, 5, 15, 5));
            tDate.setTextSize(8);
            tDate.setGravity(Gravity.CENTER_HORIZONTAL);

            RelativeLayout mr = getPrivateMessageRow(activity, ivuser, tmsg, m.getVoicePath(), tDate, currColor, m.getId(), ivmessage, gravity, m.getIDUserUsername(), m.getProfileImage(), youtubeUrl);
            // ll.addView appends at the bottom, and runnables posted to the UI thread run in the
            // order they were posted, so rows appear in list order.
            indexActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ll.addView(mr);
                    ll.requestLayout();
                }
            });

            //tonedialer zvukovni signal ako stignu nove poruke i opcija je da korisnik to ima postavljeno
            repo.saveSharedPreferences(activity, "lastprivatemsgid", m.getId());
            // lastprivatemsgid is saved on every pass, so after the loop it holds the last
            // message's id, which GetPrivateData sends next as lastrow. The tone plays at most
            // once per batch: only on the last message, only if that message is addressed to cid,
            // and only if privatenotification is "1". In a batch of three where only the second
            // message is addressed to the user, no tone plays.
            if (m.getIDToUser().equals(repo.getSharedPreferences(PrivateWindow.activity, "cid")) && counter == privateMessagesList.size()) {
                if (repo.getSharedPreferences(PrivateWindow.activity, "privatenotification").equals("1")) {
                    toneGen1.startTone(ToneGenerator.TONE_CDMA_PIP, 150);
                }
            }
        }

        // The view scrolls once per batch, after all rows are queued, not after each row.
        repo.scrollView(activity, R.id.privatemessagesscroll, nvs);

        //ako je null objekt refresha dohvati poruke iznova
        // A stopped refresh loop is not restarted here: opening the window and SendPrivateMessage
        // start it, so a loop that close, minimise or logout stopped stays stopped. When it is
        // running, nothing is started, so only one loop is kept.
        if(ApiCall.privateMessageRefreshFlag){
            if (rm == null) {
                RefreshPrivateMessages(3000);
            }
        }
        //sakrij spinner
        Repo.hideSpinner(privateActivity);
    }

    //dohvati redak sa porukom
    private static RelativeLayout getPrivateMessageRow(final Activity activity, AppCompatImageView usrIco, TextView tMessage, String voiceMsg, TextView tDate, int backColor, String mid, AppCompatImageView messageimage, int gravity, final String username, final String userimage, final String youtubeUrl) {
        // Builds one row: a RelativeLayout wrapping a horizontal container that holds the avatar
        // and a vertical bubble with the date on top and a content line below. Right-aligned rows
        // put the bubble before the avatar and use the me border; left-aligned rows put the avatar
        // first and use the you border. All five layouts take the message id as view id, so
        // findViewById with that id finds the first of them in tree order.
        LinearLayout lldatum = new LinearLayout(activity);
        LinearLayout llcontainer = new LinearLayout(activity);
        LinearLayout userslikamsgslikaporuka = new LinearLayout(activity);
        RelativeLayout relativelayout = new RelativeLayout(activity);
        LinearLayout lldatemsg = new LinearLayout(activity);

        Repo repo = new Repo();
        ViewGroup.LayoutParams params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity, 0, 0, 0, 0);
        lldatum.setLayoutParams(params);
        lldatum.setId(Integer.parseInt(mid));
        lldatum.setOrientation(LinearLayout.HORIZONTAL);
        lldatum.setHorizontalGravity(gravity);

        //tekst poruke i slika poruke
        params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity, 0, 0, 0, 0);
        userslikamsgslikaporuka.setLayoutParams(params);
        userslikamsgslikaporuka.setId(Integer.parseInt(mid));
        userslikamsgslikaporuka.setOrientation(LinearLayout.HORIZONTAL);

        //datum i poruka
        params = repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity, 0, 0, 0, 0);
        lldatemsg.setLayoutParams(params);
        lldatemsg.setPadding(5, 5, 5, 5);
        lldatemsg.setId(Integer.parseInt(mid));
        lldatemsg.setOrientation(LinearLayout.VERTICAL);

        params = repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity, 0, 0, 0, 0);
        relativelayout.setLayoutParams(params);
        relativelayout.setId(Integer.parseInt(mid));

        params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity, 0, 0, 0, 5);
        llcontainer.setLayoutParams(params);

        llcontainer.setId(Integer.parseInt(mid));
        llcontainer.setOrientation(LinearLayout.HORIZONTAL);
        llcontainer.setHorizontalGravity(gravity);

        lldatum.addView(tDate);

        //dodaj link "glasovna poruka" (otvara novi fragment sa playerom)
        if (!voiceMsg.equals("")) {
            // A non-empty voice path adds an underlined link at the start of the content line. Its
            // click opens the audio fragment with the path appended to hostUrl and imagesUrl.
            TextView tVoiceMsg = repo.getTextView(activity, "", Integer.parseInt(mid), R.color.orange);
            SpannableString content = new SpannableString("Glasovna poruka ► ");
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            tVoiceMsg.setText(content);
            tVoiceMsg.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));
            tVoiceMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Repo.openAudioFragment(activity, ApiCall.hostUrl + ApiCall.imagesUrl + voiceMsg, username, userimage);
                }
            });
            userslikamsgslikaporuka.addView(tVoiceMsg);
        }

        /*tekst i slika  */
        //ako je gravity=RIGHT širina je širina roditelja umanjena za 150px
        if (gravity == Gravity.RIGHT) {
            // The order depends on the side. Right gives the voice link, text, YouTube link and
            // image; left gives the voice link, image, YouTube link and text. The width is ll's
            // measured width at call time minus 150, so a list 1080 px wide gives a 930 px content
            // line.
            final int parentW = ll.getWidth();
            params = repo.getLayoutParams(parentW - 150, ViewGroup.LayoutParams.WRAP_CONTENT, gravity, 0, 0, 0, 0);
            userslikamsgslikaporuka.setLayoutParams(params);
            userslikamsgslikaporuka.setId(Integer.parseInt(mid));
            userslikamsgslikaporuka.setOrientation(LinearLayout.HORIZONTAL);
            userslikamsgslikaporuka.addView(tMessage);

            //dohvati youtube video ako postoji
            if (!youtubeUrl.equals("")) {
                // The link is built inside a try, so a failure here only drops the link, and the
                // row is still returned.
                try {
                    TextView tYouTube = repo.getTextView(activity, "", Integer.parseInt(mid), R.color.blu);
                    SpannableString content = new SpannableString("YouTube video ► ");
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    tYouTube.setText(content);
                    tYouTube.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));
                    tYouTube.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Repo.openYoutubeFragment(activity, youtubeUrl, username, userimage);
                        }
                    });
                    userslikamsgslikaporuka.addView(tYouTube);
                } catch (Exception ex) {
                    System.out.println("Greška YT " + ex.getMessage());
                }
            }

            userslikamsgslikaporuka.addView(messageimage);
        } else {
            params = repo.getLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity, 0, 0, 0, 0);
            userslikamsgslikaporuka.setLayoutParams(params);
            userslikamsgslikaporuka.setId(Integer.parseInt(mid));
            userslikamsgslikaporuka.setOrientation(LinearLayout.HORIZONTAL);
            userslikamsgslikaporuka.addView(messageimage);

            //dohvati youtube video ako postoji
            if (!youtubeUrl.equals("")) {
                try {
                    TextView tYouTube = repo.getTextView(activity, "", Integer.parseInt(mid), R.color.blu);
                    SpannableString content = new SpannableString("YouTube video ► ");
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    tYouTube.setText(content);
                    tYouTube.setLayoutParams(repo.getLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 5, 5, 5, 5));
                    tYouTube.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Repo.openYoutubeFragment(activity, youtubeUrl, username, userimage);
                        }
                    });
                    userslikamsgslikaporuka.addView(tYouTube);
                } catch (Exception ex) {
                    System.out.println("Greška YT " + ex.getMessage());
                }
            }

            userslikamsgslikaporuka.addView(tMessage);
        }

        //ako slika poruke nema sadržaja, daj joj identifikator poruke
        if (messageimage.getDrawable() == null) {
            messageimage.setId(Integer.parseInt(mid));
        }

        //ako korisnik klikne na poruku sakrij listu soba ako je bila na ekranu
        llcontainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row hides the host's rooms list, the same panel that typing in the
                // field hides.
                activity.findViewById(R.id.roomslistlayout).setVisibility(View.INVISIBLE);
            }
        });

        lldatemsg.addView(lldatum);
        lldatemsg.addView(userslikamsgslikaporuka);
        lldatemsg.requestLayout();


        //ako je gravity=RIGHT poruka je slijeva a ikona korisnika zdesna, inače je ikona korisnika slijeva a poruka zdesna
        if (gravity == Gravity.RIGHT) {
            lldatemsg.setBackgroundResource(R.drawable.pvt_msg_me_border);
            llcontainer.addView(lldatemsg);
            llcontainer.addView(usrIco);
        } else {
            lldatemsg.setBackgroundResource(R.drawable.pvt_msg_you_border);

            llcontainer.addView(usrIco);
            llcontainer.addView(lldatemsg);
        }

        relativelayout.addView(llcontainer);
        relativelayout.requestLayout();

        return relativelayout;
    }

    /**
     * Reads lastrow from the preference, not from the static field. It then runs RGetPrivateData
     * with run() on the calling thread, so the method returns only after that runnable finishes,
     * and it returns true whenever it does not throw.
     */
    public static boolean GetPrivateData() throws IOException, InterruptedException {
        Repo r = new Repo();
        List<NameValuePair> params = r.getParams(activity);
        lastmsgid = r.getSharedPreferences(activity, "lastprivatemsgid"); //zadnja poruka koju za ovu sobu od ovog usera imam
        params.add(new BasicNameValuePair("selecteduser", selectedUserId));
        params.add(new BasicNameValuePair("lastrow", lastmsgid));
        Runnable getdata = new RGetPrivateData(ApiCall.hostUrl + ApiCall.privateMessagesUrl, params, activity);
        getdata.run();
        return true;
    }

    /**
     * Synchronized on the class, so concurrent callers handle their responses one at a time and
     * rows from two responses are not interleaved in ll. ParseException and JSONException are
     * printed, and true is still returned. A null list from GetPvtData skips inflation, and with
     * it the hideSpinner call at its end.
     */
    public static synchronized boolean CallPrivateApi(String hostUrl, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {
        Repo r = new Repo();
        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        try {
            JsonArray ja = r.jsonToJsonArray(responseString);
            ArrayList<UserPrivateMessage> privateMessagesList = GetPvtData(ja);
            if (privateMessagesList != null) {
                inflatePrivateMessages(privateMessagesList); // popuni redke sa porukama
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * A null array gives an empty list, which inflatePrivateMessages accepts. Any exception while
     * reading an element returns null and drops the messages parsed before it. Each
     * UserPrivateMessage gets twelve values, read by name through getValueFromJsonObject and
     * passed in the order they are read.
     */
    public static ArrayList<UserPrivateMessage> GetPvtData(JsonArray ja) throws JSONException, ParseException {
        Repo r = new Repo();
        ArrayList<UserPrivateMessage> privateMessagesList = new ArrayList<UserPrivateMessage>();
        if (ja != null) {
            String ID, Message, DateTime, ImagePath, Quoted, IDUserUsername, IDToUser, IDToUserUsername, IsSeen, ProfileImage, Spol, VoicePath = "";
            try {
                for (int i = 0; i < ja.size(); i++) {
                    // getAsJsonObject throws for an element that is not a JSON object, and the
                    // catch below then ends the whole parse.
                    JsonObject messageJson = ja.get(i).getAsJsonObject();
                    ID = r.getValueFromJsonObject(messageJson, "ID");
                    Message = r.getValueFromJsonObject(messageJson, "Message");
                    DateTime = r.getValueFromJsonObject(messageJson, "DateTime");
                    ImagePath = r.getValueFromJsonObject(messageJson, "ImagePath");
                    Quoted = r.getValueFromJsonObject(messageJson, "Quoted");
                    IDUserUsername = r.getValueFromJsonObject(messageJson, "IDUserUsername");
                    IDToUser = r.getValueFromJsonObject(messageJson, "IDToUser");
                    IDToUserUsername = r.getValueFromJsonObject(messageJson, "IDToUserUsername");
                    IsSeen = r.getValueFromJsonObject(messageJson, "IsSeen");
                    ProfileImage = r.getValueFromJsonObject(messageJson, "ProfileImage");
                    Spol = r.getValueFromJsonObject(messageJson, "Spol");
                    VoicePath = r.getValueFromJsonObject(messageJson, "VoicePath");
                    UserPrivateMessage m = new UserPrivateMessage(ID, Message, DateTime, ImagePath, Quoted, IDUserUsername, IDToUser, IDToUserUsername, IsSeen, ProfileImage, Spol, VoicePath);
                    privateMessagesList.add(m);
                }
            } catch (Exception ex) {
                System.out.println(ApiCall.GENERAL_ERROR + " - " + ex.getMessage());
                return null;
            }
        }
        return privateMessagesList;
    }

}
