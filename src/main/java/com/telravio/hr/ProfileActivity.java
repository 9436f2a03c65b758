/*
 * Profile screen for one user, chosen by the "selectedUserId" intent extra. It loads that user's
 * details from the server, fills the views, and lets the user edit gender, the about-me text, the
 * profile image and two three-stop colour gradients, one for the nickname and one for message
 * text, each set with nine RGB sliders. The views and colour values live in static fields. Slider
 * listeners and setProfileSettings write them, and changeTextColor and SendUpdateProfile read
 * them. onCreate must bind every view and listener before GetProfileData runs, because the
 * response path fills those static views. The screen also stores two sound switches in shared
 * preferences and can delete the account, after which it clears local settings and opens
 * MainActivity.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Model.ProfileDetails;

import Repository.Repo;

import Runnables.RDeleteProfile;
import Runnables.RGetProfileDetails;
import Runnables.RUpdateProfile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.slider.Slider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ProfileActivity extends AppCompatActivity  {

    private Toolbar toolbar;
    /**
     * Read-only label showing "Nickname: " plus the loaded username; setProfileSettings fills it
     * from a static context, which is why it is static.
     */
    private static TextView txtNickname;
    private static TextView textProfileNickname;
    private static TextView textProfileSex;
    private static TextView textProfileNaslovOmeni;
    private static TextView textBojaNicka;
    private static TextView textBojaTexta;
    private static TextView textPrimjerTextaNickname;
    private static TextView textPrimjerTextaText;
    private static TextView txt_profile_title;

    private static TextView textSoundMainMsg;
    private static TextView textSoundPrivateMsg;
    private static SwitchCompat soundMainMessages;
    private static SwitchCompat soundPrivateMessages;
    private static EditText etOmeni;
    private static AppCompatImageView ivprofileimage;
    private static AppCompatButton btnSelectProfileImage;
    private static AppCompatButton btnProfileSave;
    private static LinearLayout profile_save_holder;

    //nickname
    private static Slider nicknameColorRed1;
    private static Slider nicknameColorGreen1;
    private static Slider nicknameColorBlue1;
    private static Slider nicknameColorRed2;
    private static Slider nicknameColorGreen2;
    private static Slider nicknameColorBlue2;
    private static Slider nicknameColorRed3;
    private static Slider nicknameColorGreen3;
    private static Slider nicknameColorBlue3;
    private TextView txtNicknameExample;
    /**
     * Last value seen from each nickname slider, kept as a raw float. changeTextColor and
     * SendUpdateProfile round it to an int, so 127.6 becomes 128. All nine stay 0 until a slider
     * fires.
     */
    private static float nColorRed1 = 0;
    private static float nColorGreen1 = 0;
    private static float nColorBlue1 = 0;
    private static float nColorRed2 = 0;
    private static float nColorGreen2 = 0;
    private static float nColorBlue2 = 0;
    private static float nColorRed3 = 0;
    private static float nColorGreen3 = 0;
    private static float nColorBlue3 = 0;

    //text
    private static Slider textColorRed1;
    private static Slider textColorGreen1;
    private static Slider textColorBlue1;
    private static Slider textColorRed2;
    private static Slider textColorGreen2;
    private static Slider textColorBlue2;
    private static Slider textColorRed3;
    private static Slider textColorGreen3;
    private static Slider textColorBlue3;
    private TextView txtTextExample;
    /**
     * Same as the nickname values, but for the message-text gradient; written only by the
     * textColor slider listeners.
     */
    private static float tColorRed1 = 0;
    private static float tColorGreen1 = 0;
    private static float tColorBlue1 = 0;
    private static float tColorRed2 = 0;
    private static float tColorGreen2 = 0;
    private static float tColorBlue2 = 0;
    private static float tColorRed3 = 0;
    private static float tColorGreen3 = 0;
    private static float tColorBlue3 = 0;

    //btn settings
    private AppCompatButton btnProfileSettingsBasic;
    private AppCompatButton btnProfileSettingsAdvanced;
    private LinearLayout basicSettingsWrapper;
    private LinearLayout advancedSettingsWrapper;
    private TextView txtDeleteProfile;
    /**
     * Static because the static GetProfileData reads it to build the "id" request parameter;
     * onCreate sets it from the intent before the request is made.
     */
    private static String selectedUserId;



    public static final int REQUEST_CODE_READ_STORAGE_PERMISSION = 1;
    public static final int REQUEST_CODE_WRITE_STORAGE_PERMISSION = 2;
    public static final int PICK_IMAGE = 3;

    /**
     * Holds the gallery request intent after openGallery, then the returned result intent after a
     * successful pick, and null after the image is removed again.
     */
    public static Intent odabranaSlika;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // One Repo instance backs every preference read and write in onCreate and is captured by
        // the listeners below.
        Repo r = new Repo();
        selectedUserId = getIntent().getStringExtra("selectedUserId");


        toolbar = findViewById(R.id.profile_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.btnback);


        // Fixed toolbar height of 80 with a width matching the parent, applied before the toolbar
        // becomes the support action bar.
        ConstraintLayout.LayoutParams params = r.getConstraintLayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 80,  0, 0, 0, 0);
        toolbar.setLayoutParams(params);

        setSupportActionBar(toolbar);
        // Turns on the up arrow; its taps reach onOptionsItemSelected and close the screen there.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        textProfileNickname = findViewById(R.id.textProfileNickname);
        textProfileSex = findViewById(R.id.textProfileSex);
        textProfileNaslovOmeni = findViewById(R.id.textProfileNaslovOmeni);
        textBojaNicka = findViewById(R.id.textBojaNicka);
        textBojaTexta = findViewById(R.id.textBojaTexta);
        textPrimjerTextaNickname = findViewById(R.id.textPrimjerTextaNickname);
        textPrimjerTextaText = findViewById(R.id.textPrimjerTextaText);
        txt_profile_title = findViewById(R.id.txt_profile_title);
        textSoundMainMsg = findViewById(R.id.textSoundMainMsg);
        textSoundPrivateMsg = findViewById(R.id.textSoundPrivateMsg);

        basicSettingsWrapper = findViewById(R.id.basicSettingsWrapper);
        advancedSettingsWrapper = findViewById(R.id.advancedSettingsWrapper);
        // The basic tab shows first, and the advanced wrapper stays hidden until its button is
        // pressed.
        advancedSettingsWrapper.setVisibility(View.GONE);

        btnProfileSettingsBasic = findViewById(R.id.btnProfileSettingsBasic);
        btnProfileSettingsBasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectSettingsContainer(true);
            }
        });

        btnProfileSettingsAdvanced = findViewById(R.id.btnProfileSettingsAdvanced);
        btnProfileSettingsAdvanced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectSettingsContainer(false);
            }
        });

        // A refresh that has just logged the user out (kicked, banned, no answer) leaves no
        // "crl": the screen closes, as the chat screen behind it does.
        if (r.getSharedPreferences(ProfileActivity.this, "crl") == null) {
            finish();
            return;
        }

        // The stored "crl" value is parsed as an integer. Above 4, for example 5, both tab buttons
        // are hidden, so only the basic settings stay reachable, since the advanced wrapper was
        // already hidden above. A non-numeric value would throw NumberFormatException here.
        if(Integer.parseInt(r.getSharedPreferences(ProfileActivity.this, "crl")) > 4){
            btnProfileSettingsAdvanced.setVisibility(View.GONE);
            btnProfileSettingsBasic.setVisibility(View.GONE);
        }

        soundMainMessages = findViewById(R.id.soundMainMessages);
        // The switch is on only when the stored value is exactly "1"; any other value shows it
        // off.
        if(r.getSharedPreferences(ProfileActivity.this, "mainnotification").equals("1")){
            soundMainMessages.setChecked(true);
        }else{
            soundMainMessages.setChecked(false);
        }
        // Each toggle writes "1" or "0" straight away, so the setting persists even without
        // pressing save.
        soundMainMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    r.saveSharedPreferences(ProfileActivity.this, "mainnotification", "1");
                }else{
                    r.saveSharedPreferences(ProfileActivity.this, "mainnotification", "0");
                }
            }
        });

        // Private-message sound, stored under "privatenotification" in the same "1"/"0" form as
        // the main-message switch.
        soundPrivateMessages = findViewById(R.id.soundPrivateMessages);
        if(r.getSharedPreferences(ProfileActivity.this, "privatenotification").equals("1")){
            soundPrivateMessages.setChecked(true);
        }else{
            soundPrivateMessages.setChecked(false);
        }
        soundPrivateMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    r.saveSharedPreferences(ProfileActivity.this, "privatenotification", "1");
                }else{
                    r.saveSharedPreferences(ProfileActivity.this, "privatenotification", "0");
                }
            }
        });

        spolDropdown = findViewById(R.id.spolDropdown);
        // The five entries, in order, are the select prompt, female, male, other and unknown.
        // Their positions 0 to 4 double as the gender codes sent to and read from the server. Only
        // "hr" and "en" fill the array.
        String[] items = null;

        if(r.getSharedPreferences(ProfileActivity.this, "lang").equals("hr")) {
            items = new String[]{getResources().getString(R.string.txtSelectGender), getResources().getString(R.string.txtFemale), getResources().getString(R.string.txtMale), getResources().getString(R.string.txtOther), getResources().getString(R.string.txtUnknown)};
        } else if(r.getSharedPreferences(ProfileActivity.this, "lang").equals("en")) {
            items = new String[]{getResources().getString(R.string.txtSelectGender_en), getResources().getString(R.string.txtFemale_en), getResources().getString(R.string.txtMale_en), getResources().getString(R.string.txtOther_en), getResources().getString(R.string.txtUnknown_en)};
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items);
        spolDropdown.setAdapter(adapter);

        spolDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedspolid = parent.getSelectedItemPosition();
                // the placeholder entry at position 0 is stored as "unknown" (4)
                selectedspolid = selectedspolid == 0 ? 4 : selectedspolid;

                selectedSex = String.valueOf(selectedspolid);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Default also applies when the spinner reports no selection, matching the field's
                // initial "4".
                selectedSex = "4";
            }
        });

        txtDeleteProfile = findViewById(R.id.textDeleteProfile);
        txtDeleteProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener handles both dialog buttons. Only the positive button triggers
                // deletion; the negative button only logs, and the dialog closes either way.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                try {
                                    DeleteProfile(ProfileActivity.this);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                System.out.println("Profil nije obrisan!");
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);  //CALLING ACTIVITY
                // The confirmation text and button labels follow the stored language, and the
                // dialog is shown only for "hr" or "en".
                if(r.getSharedPreferences(ProfileActivity.this, "lang").equals("hr")) {
                    builder.setMessage(ApiCall.DELETE_PROFILE_SECURE_QUESTION).setPositiveButton("Da", dialogClickListener).setNegativeButton("Ne", dialogClickListener).show();
                } else if(r.getSharedPreferences(ProfileActivity.this, "lang").equals("en")) {
                    builder.setMessage(ApiCall.DELETE_PROFILE_SECURE_QUESTION_EN).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
                }
            }
        });

        profile_save_holder = findViewById(R.id.profile_save_holder);
        ivprofileimage = findViewById(R.id.profile_selected_image);
        btnSelectProfileImage = findViewById(R.id.btnProfileSelectImage);

        // Its own view below the textProfileNickname label, which translateProfileWindow sets.
        txtNickname = findViewById(R.id.textProfileUsername);
        etOmeni = findViewById(R.id.textProfileOmeni);
        nicknameColorRed1 = findViewById(R.id.sliderNicknameRed1);
        nicknameColorGreen1 = findViewById(R.id.sliderNicknameGreen1);
        nicknameColorBlue1 = findViewById(R.id.sliderNicknameBlue1);
        nicknameColorRed2 = findViewById(R.id.sliderNicknameRed2);
        nicknameColorGreen2 = findViewById(R.id.sliderNicknameGreen2);
        nicknameColorBlue2 = findViewById(R.id.sliderNicknameBlue2);
        nicknameColorRed3 = findViewById(R.id.sliderNicknameRed3);
        nicknameColorGreen3 = findViewById(R.id.sliderNicknameGreen3);
        nicknameColorBlue3 = findViewById(R.id.sliderNicknameBlue3);
        txtNicknameExample = findViewById(R.id.textPrimjerTextaNickname);
        textColorRed1 = findViewById(R.id.sliderTextRed1);
        textColorGreen1 = findViewById(R.id.sliderTextGreen1);
        textColorBlue1 = findViewById(R.id.sliderTextBlue1);
        textColorRed2 = findViewById(R.id.sliderTextRed2);
        textColorGreen2 = findViewById(R.id.sliderTextGreen2);
        textColorBlue2 = findViewById(R.id.sliderTextBlue2);
        textColorRed3 = findViewById(R.id.sliderTextRed3);
        textColorGreen3 = findViewById(R.id.sliderTextGreen3);
        textColorBlue3 = findViewById(R.id.sliderTextBlue3);
        txtTextExample = findViewById(R.id.textPrimjerTextaText);
        btnProfileSave = findViewById(R.id.btnProfileSave);

        // Saving sends gender, about-me text, image path and both gradients in one request.
        // saveChanges starts it on a background executor, so the click returns before the server
        // answers.
        btnProfileSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Repo.showSpinner(ProfileActivity.this, false);
                    saveChanges(ProfileActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        btnSelectProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery opens only when read access is already granted. Otherwise the
                // permission is requested with REQUEST_CODE_READ_STORAGE_PERMISSION and nothing
                // else happens on this tap.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_STORAGE_PERMISSION);
                }else{
                    toggleSelectProfileImage();
                }
            }
        });

        // All eighteen slider listeners follow one pattern. Each stores the new value in its
        // matching static field and redraws the matching preview, and they fire for user drags as
        // well as for programmatic setValue calls from setProfileSettings.
        nicknameColorRed1.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                nColorRed1 = value;
                changeTextColor(txtNicknameExample, true);
            }
        });

        nicknameColorGreen1.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                nColorGreen1 = value;
                changeTextColor(txtNicknameExample, true);
            }
        });

        nicknameColorBlue1.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                nColorBlue1 = value;
                changeTextColor(txtNicknameExample, true);
            }
        });

        nicknameColorRed2.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                nColorRed2 = value;
                changeTextColor(txtNicknameExample, true);
            }
        });

        nicknameColorGreen2.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                nColorGreen2 = value;
                changeTextColor(txtNicknameExample, true);
            }
        });

        nicknameColorBlue2.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                nColorBlue2 = value;
                changeTextColor(txtNicknameExample, true);
            }
        });

        nicknameColorRed3.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                nColorRed3 = value;
                changeTextColor(txtNicknameExample, true);
            }
        });

        nicknameColorGreen3.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                nColorGreen3 = value;
                changeTextColor(txtNicknameExample, true);
            }
        });

        nicknameColorBlue3.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                nColorBlue3 = value;
                changeTextColor(txtNicknameExample, true);
            }
        });

        // The text sliders write the tColor fields and redraw txtTextExample with isNickname
        // false.
        textColorRed1.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                tColorRed1 = value;
                changeTextColor(txtTextExample, false);
            }
        });

        textColorGreen1.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                tColorGreen1 = value;
                changeTextColor(txtTextExample, false);
            }
        });

        textColorBlue1.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                tColorBlue1 = value;
                changeTextColor(txtTextExample, false);
            }
        });

        textColorRed2.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                tColorRed2 = value;
                changeTextColor(txtTextExample, false);
            }
        });

        textColorGreen2.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                tColorGreen2 = value;
                changeTextColor(txtTextExample, false);
            }
        });

        textColorBlue2.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                tColorBlue2 = value;
                changeTextColor(txtTextExample, false);
            }
        });

        textColorRed3.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                tColorRed3 = value;
                changeTextColor(txtTextExample, false);
            }
        });

        textColorGreen3.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                tColorGreen3 = value;
                changeTextColor(txtTextExample, false);
            }
        });

        textColorBlue3.addOnChangeListener(new Slider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                tColorBlue3 = value;
                changeTextColor(txtTextExample, false);
            }
        });

        // The profile request runs last, after every view and slider listener exists, because its
        // response writes into these static views. The slider listeners also turn the loaded
        // colours into preview gradients and stored values.
        try {
            GetProfileData(ProfileActivity.this);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // A missing "lang" defaults to "hr" so translateProfileWindow has a value to compare.
        if(!Repo.checkIfSharedPreferenceExist(ProfileActivity.this, "lang")) {
            r.saveSharedPreferences(ProfileActivity.this, "lang", "hr");
        }

        translateProfileWindow(ProfileActivity.this, r.getSharedPreferences(ProfileActivity.this, "lang"));
    }

    /**
     * Relabels every static caption for "hr" or "en" on the UI thread; any other language leaves
     * the texts from the layout as they are.
     */
    private void translateProfileWindow(Activity activity, String lang){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(lang.equals("hr")){
                    txt_profile_title.setText(R.string.txtProfil);
                    txtDeleteProfile.setText(R.string.txtDeleteProfil);
                    btnSelectProfileImage.setText(R.string.txtSelectImage);
                    btnProfileSettingsBasic.setText(R.string.txtProfileSettingsBasic);
                    btnProfileSettingsAdvanced.setText(R.string.txtProfileSettingsAdvanced);
                    textSoundMainMsg.setText(R.string.txtSoundMainMsg);
                    textSoundPrivateMsg.setText(R.string.txtSoundPrivateMsg);
                    textProfileNickname.setText(R.string.txtNickname);
                    textProfileSex.setText(R.string.txtGender);
                    textProfileNaslovOmeni.setText(R.string.txtProfileNaslovOmeni);
                    textBojaNicka.setText(R.string.txtBojaNicka);
                    textBojaTexta.setText(R.string.txtBojaTexta);
                    textPrimjerTextaNickname.setText(R.string.txtPrimjerNadimka);
                    textPrimjerTextaText.setText(R.string.txtPrimjerTexta);
                    btnProfileSave.setText(R.string.txtProfileSave);
                } else if(lang.equals("en")){
                    txt_profile_title.setText(R.string.txtProfil_en);
                    txtDeleteProfile.setText(R.string.txtDeleteProfil_en);
                    btnSelectProfileImage.setText(R.string.txtSelectImage_en);
                    btnProfileSettingsBasic.setText(R.string.txtProfileSettingsBasic_en);
                    btnProfileSettingsAdvanced.setText(R.string.txtProfileSettingsAdvanced_en);
                    textSoundMainMsg.setText(R.string.txtSoundMainMsg_en);
                    textSoundPrivateMsg.setText(R.string.txtSoundPrivateMsg_en);
                    textProfileNickname.setText(R.string.txtNickname_en);
                    textProfileSex.setText(R.string.txtGender_en);
                    textProfileNaslovOmeni.setText(R.string.txtProfileNaslovOmeni_en);
                    textBojaNicka.setText(R.string.txtBojaNicka_en);
                    textBojaTexta.setText(R.string.txtBojaTexta_en);
                    textPrimjerTextaNickname.setText(R.string.txtPrimjerNadimka_en);
                    textPrimjerTextaText.setText(R.string.txtPrimjerTexta_en);
                    btnProfileSave.setText(R.string.txtProfileSave_en);
                }
            }
        });
    }

    /**
     * Shows one settings wrapper and hides the other. The active tab button gets a white
     * background and the inactive one grey, and both keep text size 12.
     */
    private void toggleSelectSettingsContainer(boolean isBasic){
        if(isBasic){
            advancedSettingsWrapper.setVisibility(View.GONE);
            basicSettingsWrapper.setVisibility(View.VISIBLE);
            btnProfileSettingsBasic.setTextSize(12);
            btnProfileSettingsAdvanced.setTextSize(12);

            btnProfileSettingsAdvanced.setBackgroundColor(Color.parseColor("#b7b9bb"));
            btnProfileSettingsBasic.setBackgroundColor(Color.parseColor("#ffffff"));
        }else{
            advancedSettingsWrapper.setVisibility(View.VISIBLE);
            basicSettingsWrapper.setVisibility(View.GONE);
            btnProfileSettingsBasic.setTextSize(12);
            btnProfileSettingsAdvanced.setTextSize(12);

            btnProfileSettingsAdvanced.setBackgroundColor(Color.parseColor("#ffffff"));
            btnProfileSettingsBasic.setBackgroundColor(Color.parseColor("#b7b9bb"));
        }
    }

    /**
     * Read by setProfileSettings, which selects the position equal to the server's gender code.
     */
    private static Spinner spolDropdown;
    /**
     * Gender code sent on save, "1" to "4"; it starts at "4" and is rewritten by the spinner
     * listener.
     */
    private static String selectedSex = "4";

    /**
     * Reads the about-me text at click time and passes it on with the current gender code. It
     * always returns true, because the request result arrives asynchronously.
     */
    private boolean saveChanges(Activity activity) throws IOException, InterruptedException {
        String omeni = etOmeni.getText().toString();

        SendUpdateProfile(activity, selectedSex, omeni);

        return true;
    }

    /**
     * ownerImagePath is the server image from the loaded profile. currentImagePath is what save
     * sends as "cip": the server path while no new image is picked, and "" after a gallery pick.
     */
    private static String ownerImagePath;
    /**
     * Public static flag for whether a gallery image replaces the server one. Both exits from the
     * screen reset it, since a static field would otherwise carry it into the next visit.
     */
    public static boolean IS_PROFILE_IMAGE_SELECTED = false;
    private static String currentImagePath = "";
    public void toggleSelectProfileImage(){
        // With a picked image, the button removes it. The server image is reloaded from
        // ownerImagePath, "cip" again points at it, and it is written to the "ownerimg"
        // preference. Without a picked image, the button opens the gallery.
        if(IS_PROFILE_IMAGE_SELECTED){
            btnSelectProfileImage.setText("ODABERI SLIKU");
            odabranaSlika = null;
            IS_PROFILE_IMAGE_SELECTED = false;
            ivprofileimage.setImageBitmap(null);
            currentImagePath = ownerImagePath;
            Repo r = new Repo();
            Bitmap bit = r.getBitmapFromUrl(ProfileActivity.this, currentImagePath);
            ivprofileimage.setImageBitmap(bit);
            r.saveSharedPreferences(ProfileActivity.this, "ownerimg", currentImagePath);
        }else{
            openGallery();
        }
    }

    private void openGallery() {
        // ACTION_PICK on the external image store returns the chosen image's content URI in the
        // result intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        odabranaSlika = intent;
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful PICK_IMAGE result with data counts. A cancelled pick leaves the image,
        // flag and button label unchanged.
        if (requestCode == PICK_IMAGE && data != null && resultCode == RESULT_OK) {
            odabranaSlika = data;
            btnSelectProfileImage.setText("UKLONI SLIKU");
            IS_PROFILE_IMAGE_SELECTED = true;
            Repo repo = new Repo();
            Bitmap bitmap = null;
            try {
                // If the URI cannot be opened, bitmap stays null and the image view is cleared,
                // yet the flag is still set and the path still emptied.
                bitmap = repo.createBitmapFromUri(ProfileActivity.this, odabranaSlika.getData());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            ivprofileimage.setImageBitmap(bitmap);
            // An empty path tells the save request that the image is no longer the stored server
            // one.
            currentImagePath = "";
        }
    }

    /**
     * Rounds the nine stored floats of the chosen set to ints and builds three opaque colours. A
     * linear shader then runs from the text's top-left corner to the point (text width, text
     * size). Passing null positions spaces the colours evenly, start, middle and end. Example: for
     * a text 200 px wide and 40 px tall, the gradient runs from (0,0) to (200,40), and REPEAT
     * tiles it past that.
     */
    private void changeTextColor(TextView txtView, boolean isNickname){
        int Red1, Green1, Blue1, Red2, Green2, Blue2, Red3, Green3, Blue3;

        if(isNickname){
            Red1 = Math.round(nColorRed1);
            Green1 = Math.round(nColorGreen1);
            Blue1 = Math.round(nColorBlue1);
            Red2 = Math.round(nColorRed2);
            Green2 = Math.round(nColorGreen2);
            Blue2 = Math.round(nColorBlue2);
            Red3 = Math.round(nColorRed3);
            Green3 = Math.round(nColorGreen3);
            Blue3 = Math.round(nColorBlue3);
        }else{
            Red1 = Math.round(tColorRed1);
            Green1 = Math.round(tColorGreen1);
            Blue1 = Math.round(tColorBlue1);
            Red2 = Math.round(tColorRed2);
            Green2 = Math.round(tColorGreen2);
            Blue2 = Math.round(tColorBlue2);
            Red3 = Math.round(tColorRed3);
            Green3 = Math.round(tColorGreen3);
            Blue3 = Math.round(tColorBlue3);
        }

        int RGB1 = Color.argb(255, Red1, Green1, Blue1);
        int RGB2 = Color.argb(255, Red2, Green2, Blue2);
        int RGB3 = Color.argb(255, Red3, Green3, Blue3);

        TextPaint paint = txtView.getPaint();
        // Width is measured from the current text, so the gradient spans exactly the visible
        // string; changing the text later keeps the old span until a slider moves again.
        float width = paint.measureText(txtView.getText().toString());

        Shader textShader=new LinearGradient(0, 0, width, txtView.getTextSize(),
        new int[]{RGB1, RGB2, RGB3},
        null, Shader.TileMode.REPEAT);

        // Setting the shader on the UI thread and requesting layout makes the view redraw with the
        // new gradient.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtView.getPaint().setShader(textShader);
                txtView.requestLayout();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        IS_PROFILE_IMAGE_SELECTED = false;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up button has no menu group, so its group id is 0 and it closes the
        // screen. Items in any other group are only logged before normal handling.
        switch(item.getGroupId()){
            case 0:
                finish();
                IS_PROFILE_IMAGE_SELECTED = false;
                return true;
            default:
                System.out.println("ODABRAN " + String.valueOf(item.getGroupId()));
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads the current user's "cid" from preferences and adds it as "id" to the common
     * parameters. RDeleteProfile's run() is called directly, so the request executes on the
     * calling thread, here the dialog's click handler.
     */
    public static boolean DeleteProfile(Activity activity) throws IOException, InterruptedException {
        Repo r = new Repo();
        String cid = r.getSharedPreferences(activity, "cid");

        List<NameValuePair> params = new ArrayList<>();
        params = r.getParams(activity);
        params.add(new BasicNameValuePair("id", cid));

        Runnable deleteprofile = new RDeleteProfile(ApiCall.hostUrl + ApiCall.deleteProfile, params, activity);
	    deleteprofile.run();

        return true;
    }


    /**
     * Builds the update request and runs RUpdateProfile on AsyncTask's thread pool, so several
     * saves can run at once. Each colour stop is sent as a CSS-like string built from the rounded
     * slider values, for example "display: block; background-color: rgb(255, 128, 0); color:
     * rgb(0, 0, 0);".
     */
    public boolean SendUpdateProfile(Activity activity, String spol, String omeni) throws IOException, InterruptedException {
        Repo r = new Repo();
        List<NameValuePair> params = new ArrayList<>();
        params = r.getParams(activity);
        params.add(new BasicNameValuePair("spol", spol));
        params.add(new BasicNameValuePair("omeni", omeni));
        // "cip" is the server image path while no new image is picked and "" after a pick.
        params.add(new BasicNameValuePair("cip", currentImagePath));

        params.add(new BasicNameValuePair("nickcolor1", "display: block; background-color: rgb("+ String.valueOf(Math.round(nColorRed1)) + ", " + String.valueOf(Math.round(nColorGreen1)) + ", " + String.valueOf(Math.round(nColorBlue1)) +"); color: rgb(0, 0, 0);"));
        params.add(new BasicNameValuePair("nickcolor2", "display: block; background-color: rgb("+ String.valueOf(Math.round(nColorRed2)) + ", " + String.valueOf(Math.round(nColorGreen2)) + ", " + String.valueOf(Math.round(nColorBlue2)) +"); color: rgb(0, 0, 0);"));
        params.add(new BasicNameValuePair("nickcolor3", "display: block; background-color: rgb("+ String.valueOf(Math.round(nColorRed3)) + ", " + String.valueOf(Math.round(nColorGreen3)) + ", " + String.valueOf(Math.round(nColorBlue3)) +"); color: rgb(0, 0, 0);"));
        params.add(new BasicNameValuePair("textcolor1", "display: block; background-color: rgb("+ String.valueOf(Math.round(tColorRed1)) + ", " + String.valueOf(Math.round(tColorGreen1)) + ", " + String.valueOf(Math.round(tColorBlue1)) +"); color: rgb(0, 0, 0);"));
        params.add(new BasicNameValuePair("textcolor2", "display: block; background-color: rgb("+ String.valueOf(Math.round(tColorRed2)) + ", " + String.valueOf(Math.round(tColorGreen2)) + ", " + String.valueOf(Math.round(tColorBlue2)) +"); color: rgb(0, 0, 0);"));
        params.add(new BasicNameValuePair("textcolor3", "display: block; background-color: rgb("+ String.valueOf(Math.round(tColorRed3)) + ", " + String.valueOf(Math.round(tColorGreen3)) + ", " + String.valueOf(Math.round(tColorBlue3)) +"); color: rgb(0, 0, 0);"));

        RUpdateProfile updateprofile = new RUpdateProfile(ApiCall.hostUrl + ApiCall.updateProfile, params, activity);
	    updateprofile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        return true;
    }

    /**
     * Requests details for the user from the intent. RGetProfileDetails' run() is called directly,
     * so the request is made on the calling thread, which is the UI thread when onCreate calls it.
     */
    public static boolean GetProfileData(Activity activity) throws IOException, InterruptedException {
        Repo r = new Repo();
        List<NameValuePair> params = new ArrayList<>();
        params = r.getParams(activity);
        // Uses the static selectedUserId, so onCreate must set it before this runs.
        params.add(new BasicNameValuePair("id", selectedUserId));

        Runnable getdata = new RGetProfileDetails(ApiCall.hostUrl + ApiCall.getProfileDetails, params, activity, false);
	    getdata.run();

        return true;
    }

    /**
     * Fills the screen from the first profile entry on the UI thread. The nickname and text colour
     * strings must each hold three comma-separated colours that Color.parseColor accepts. For
     * example, "#ff0000, #00ff00, #0000ff" sets the red1, green2 and blue3 sliders to 255 and the
     * others to 0. Fewer parts, or an unparsable colour, throws inside the runnable.
     */
    private static void setProfileSettings(Activity activity, ArrayList<ProfileDetails> profileDetailsList){
        Repo r = new Repo();
        // Only the first entry is used; the caller hands on no null or empty list.
        ProfileDetails pd = profileDetailsList.get(0);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtNickname.setText("Nickname: " + pd.getUsername());
                Bitmap bit = r.getBitmapFromUrl(activity, pd.getProfileImage());
                ivprofileimage.setImageBitmap(bit);
                ownerImagePath = pd.getProfileImage();
                // The current path starts equal to the owner's, so saving without picking an image
                // sends the existing image path back as "cip".
                currentImagePath = ownerImagePath;
                etOmeni.setText(pd.getAboutMe());
                String nColorRed, nColorGreen, nColorBlue;
                int colorInt, colorInt1, colorInt2;
                String nColor = pd.getNicknameHexColor().split(",")[0];

                colorInt = Color.parseColor(nColor.trim());
                nColorRed = String.valueOf(Color.red(colorInt));
                nColorGreen = String.valueOf(Color.green(colorInt));
                nColorBlue = String.valueOf(Color.blue(colorInt));

                // Setting a slider value calls its change listener, which stores the value in
                // nColorRed1 and redraws the nickname preview. The loaded colours become both the
                // preview and the values a later save sends.
                nicknameColorRed1.setValue(Float.valueOf(nColorRed));
                nicknameColorGreen1.setValue(Float.valueOf(nColorGreen));
                nicknameColorBlue1.setValue(Float.valueOf(nColorBlue));

                colorInt = Color.parseColor(pd.getNicknameHexColor().split(",")[1].trim());
                nColorRed = String.valueOf(Color.red(colorInt));
                nColorGreen = String.valueOf(Color.green(colorInt));
                nColorBlue = String.valueOf(Color.blue(colorInt));

                nicknameColorRed2.setValue(Float.valueOf(nColorRed));
                nicknameColorGreen2.setValue(Float.valueOf(nColorGreen));
                nicknameColorBlue2.setValue(Float.valueOf(nColorBlue));

                colorInt = Color.parseColor(pd.getNicknameHexColor().split(",")[2].trim());
                nColorRed = String.valueOf(Color.red(colorInt));
                nColorGreen = String.valueOf(Color.green(colorInt));
                nColorBlue = String.valueOf(Color.blue(colorInt));

                nicknameColorRed3.setValue(Float.valueOf(nColorRed));
                nicknameColorGreen3.setValue(Float.valueOf(nColorGreen));
                nicknameColorBlue3.setValue(Float.valueOf(nColorBlue));

                colorInt1 = Color.parseColor(pd.getHexColor().split(",")[0].trim());
                String tColorRed = String.valueOf(Color.red(colorInt1));
                String tColorGreen = String.valueOf(Color.green(colorInt1));
                String tColorBlue = String.valueOf(Color.blue(colorInt1));

                textColorRed1.setValue(Float.valueOf(tColorRed));
                textColorGreen1.setValue(Float.valueOf(tColorGreen));
                textColorBlue1.setValue(Float.valueOf(tColorBlue));

                colorInt1 = Color.parseColor(pd.getHexColor().split(",")[1].trim());
                tColorRed = String.valueOf(Color.red(colorInt1));
                tColorGreen = String.valueOf(Color.green(colorInt1));
                tColorBlue = String.valueOf(Color.blue(colorInt1));

                textColorRed2.setValue(Float.valueOf(tColorRed));
                textColorGreen2.setValue(Float.valueOf(tColorGreen));
                textColorBlue2.setValue(Float.valueOf(tColorBlue));

                colorInt2 = Color.parseColor(pd.getHexColor().split(",")[2].trim());
                tColorRed = String.valueOf(Color.red(colorInt2));
                tColorGreen = String.valueOf(Color.green(colorInt2));
                tColorBlue = String.valueOf(Color.blue(colorInt2));

                textColorRed3.setValue(Float.valueOf(tColorRed));
                textColorGreen3.setValue(Float.valueOf(tColorGreen));
                textColorBlue3.setValue(Float.valueOf(tColorBlue));

                // The gender code is parsed as a spinner position, for example "2" selects the
                // third entry; a non-numeric code throws.
                spolDropdown.setSelection(Integer.parseInt(pd.getSpol()));
            }
        });
    }

    /**
     * Sends the delete request and ignores its response. It then, on the calling thread (run(),
     * not start(), is invoked), stops both message refreshes, clears every default shared
     * preference including "crl" and "lang", finishes this screen and opens MainActivity. Being
     * static synchronized, it cannot overlap the details call on the same class lock.
     */
    public static synchronized boolean CallDeleteProfileApi(String hostUrl, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {
        CallApi.GeneralCallApi(hostUrl, params, activity);

        // stop message refreshing, wipe local settings and return to the main screen
        Thread t2 = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    ApiCall.InterruptRefreshMessages();
                    // The private-window refresh is stopped in its own try, so any failure there
                    // is swallowed and the preferences are still cleared and the screen still
                    // left.
                    try{
                        PrivateWindow.InterruptRefreshPrivateMessages();
                    }catch(Exception e){
                    }
                    PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().clear().apply();

                    activity.finish();

                    Repo repo = new Repo();
                    // The MainActivity instance serves only to get its class for the intent and
                    // for Repo.openActivity.
                    Activity a = new MainActivity();
                    Intent intent = new Intent(activity, a.getClass());
                    repo.openActivity(activity, a, intent);
                }catch(Exception ex){
                    System.out.println("Greška! " + ex.getMessage());
                }
            }
        });
        t2.run();

        return true;
    }

    /**
     * Posts the details request, converts the response to a JSON array and then to ProfileDetails.
     * The screen is filled only when at least one entry parsed. Parse errors are printed and the
     * method still returns true.
     */
    public static synchronized boolean CallProfileDetailsApi(String hostUrl, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {
        Repo repo = new Repo();
        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);

        try{
            JsonArray ja = repo.jsonToJsonArray(responseString);
            ArrayList<ProfileDetails> profileDetailsList = new ArrayList<>();
            profileDetailsList = GetProfileDataArray(ja);
            // null means parsing failed partway through; an empty list (no answer) shows nothing.
            if(profileDetailsList != null && profileDetailsList.size() > 0){
                setProfileSettings(activity, profileDetailsList);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Turns each array element into a ProfileDetails, reading nine named fields through Repo. A
     * null array gives an empty list, while any exception inside the loop, such as an element that
     * is not an object, discards everything parsed so far and returns null.
     */
    public static ArrayList<ProfileDetails> GetProfileDataArray(JsonArray ja) throws JSONException, ParseException {
        Repo repo = new Repo();
        ArrayList<ProfileDetails> profileDetailsList = new ArrayList<>();

        if(ja != null){
            try{
                for (int i = 0; i < ja.size(); i++) {
                    JsonObject profileJson = ja.get(i).getAsJsonObject();
                    String ID = repo.getValueFromJsonObject(profileJson, "ID");
                    String IDUser = repo.getValueFromJsonObject(profileJson, "IDUser");
                    String Username = repo.getValueFromJsonObject(profileJson, "Username");
                    String AboutMe = repo.getValueFromJsonObject(profileJson, "AboutMe");
                    String ProfileImage = repo.getValueFromJsonObject(profileJson, "ProfileImage");
                    String Spol = repo.getValueFromJsonObject(profileJson, "Spol");
                    String SpolNaziv = repo.getValueFromJsonObject(profileJson, "SpolNaziv");
                    String HexColor = repo.getValueFromJsonObject(profileJson, "HexColor");
                    String NicknameHexColor = repo.getValueFromJsonObject(profileJson, "NicknameHexColor");
                    ProfileDetails pd = new ProfileDetails(ID, IDUser, Username, AboutMe, ProfileImage, Spol, SpolNaziv, HexColor, NicknameHexColor);
                    profileDetailsList.add(pd);
                }
            }catch(Exception e){
                System.out.println(ApiCall.GENERAL_ERROR + " - " + e.getMessage());
                // null, unlike an empty list, tells CallProfileDetailsApi that parsing failed; it
                // skips setProfileSettings in both cases.
                profileDetailsList = null;
            }
        }
        return profileDetailsList;
    }

}
