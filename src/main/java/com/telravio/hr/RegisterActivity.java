/*
 * Builds the registration screen: it gives the username, both password and email fields a left
 * icon, underlines the login and forgotten-password links, and wires every button. The register
 * button hands control to an RVerifyCaptcha built with this activity. The two flag images store
 * "hr" or "en" under the "lang" shared preference, read it back and relabel every view through
 * translateRegistration. That method needs every view field to be assigned first, which onCreate
 * does before its last step. On the first start, when no "lang" key exists yet, "hr" is stored as
 * the default.
 */
package com.telravio.hr;

import Repository.Repo;

import Runnables.RVerifyCaptcha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.RequestQueue;
import com.androidnetworking.AndroidNetworking;

public class RegisterActivity extends AppCompatActivity {
    AppCompatButton btnRegister;
    private EditText registerUserEditText;
    private EditText registerPassEditText;
    private EditText registerPass2EditText;
    private EditText registerEmailEditText;
    private String tokenResult = "";
    TextView textRegisterInfo;
    TextView textViewLogin,textViewForgottenPass;
    RequestQueue queue;
    AppCompatImageView translateHR;
    AppCompatImageView translateEN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        Repo r = new Repo();
        translateHR = findViewById(R.id.translate_cro_shared);
        translateEN = findViewById(R.id.translate_en_shared);
        textRegisterInfo = findViewById(R.id.textRegisterInfo);
        textViewLogin = findViewById(R.id.textViewLogin);
        textViewForgottenPass = findViewById(R.id.textViewForgottenPass2);
        // Each flag handler saves the preference first and then reads it back, so the labels
        // always follow the stored value rather than the literal passed in.
        translateHR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                r.saveSharedPreferences(RegisterActivity.this,"lang","hr");
                translateRegistration(RegisterActivity.this,r.getSharedPreferences(RegisterActivity.this,"lang"));
            }
        });
        translateEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                r.saveSharedPreferences(RegisterActivity.this,"lang","en");
                translateRegistration(RegisterActivity.this,r.getSharedPreferences(RegisterActivity.this,"lang"));
            }
        });
        registerUserEditText = findViewById(R.id.editTextRegisterUsername);
        // Each icon is scaled to 60 by 60 and placed in the left compound-drawable slot; the same
        // variable d is reused for all four fields.
        BitmapDrawable d = Repo.getEditTextIcon(this,R.drawable.userlogin,60,60);
        registerUserEditText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        registerPassEditText = findViewById(R.id.editTextRegisterPass1);
         d = Repo.getEditTextIcon(this,R.drawable.passlogin,60,60);
        registerPassEditText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        registerPass2EditText = findViewById(R.id.editTextRegisterPass2);
        d = Repo.getEditTextIcon(this,R.drawable.passlogin,60,60);
        registerPass2EditText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        registerEmailEditText = findViewById(R.id.editTextEmail);
        d = Repo.getEditTextIcon(this,R.drawable.emailicon,60,60);
        registerEmailEditText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        // Initialises the AndroidNetworking library with this activity's context before any button
        // on this screen can be pressed.
        AndroidNetworking.initialize(this);
        ImageView iv = findViewById(R.id.ivLogo);
        iv.setImageResource(R.drawable.logo);
        // OR-ing UNDERLINE_TEXT_FLAG into the current flags adds underlining and keeps whatever
        // paint flags the view already had.
        textViewLogin.setPaintFlags(textViewLogin.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
        textViewForgottenPass.setPaintFlags(textViewForgottenPass.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
        btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // run() is called directly, so the captcha runnable runs on the UI thread inside
                // this click handler and no new thread is started.
                Runnable verifycaptcha = new RVerifyCaptcha(RegisterActivity.this);
                verifycaptcha.run();

            }
        });
        textViewLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               openMainActivity();
            }
        });
        textViewForgottenPass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openForgottenPassActivity();
            }
        });

        // The default "hr" is written only when the key is absent, so a language picked earlier
        // survives a restart; the call below then applies whichever value is stored.
        if(!Repo.checkIfSharedPreferenceExist(this,"lang")){
            r.saveSharedPreferences(this,"lang","hr");
        }
        translateRegistration(RegisterActivity.this,r.getSharedPreferences(RegisterActivity.this,"lang"));

    }
    /**
     * Posts the relabelling to the UI thread. Only "hr" and "en" change anything; any other value
     * leaves the texts and flag highlights as they are, and a null lang throws at lang.equals.
     */
    private void translateRegistration(Activity activity, final String lang){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(lang.equals("hr")){
                    btnRegister.setText(R.string.txtBtnRegistration);
                    registerUserEditText.setHint(R.string.txtUsernamePlaceHolder);
                    registerPassEditText.setHint(R.string.txtPassPlaceHolder);
                    registerPass2EditText.setHint(R.string.txtPassAgainPlaceHolder);
                    registerEmailEditText.setHint(R.string.txtEmailPlaceHolder);
                    textRegisterInfo.setText(R.string.txtRegisterInfo);
                    textViewLogin.setText(R.string.txtLogin);
                    textViewForgottenPass.setText(R.string.txtForgottenPass);
                    // The flags are highlighted as a pair: the other flag's background is cleared
                    // and the chosen one gets the selected_language drawable.
                    translateEN.setBackground(null);
                    translateHR.setBackground(getApplicationContext().getResources().getDrawable(R.drawable.selected_language));
                }
                  else if(lang.equals("en")){
                    translateHR.setBackground(null);
                    translateEN.setBackground(activity.getResources().getDrawable(R.drawable.selected_language));
                    btnRegister.setText(R.string.txtBtnRegistration_en);
                    registerUserEditText.setHint(R.string.txtUsernamePlaceHolder_en);
                    registerPassEditText.setHint(R.string.txtPassPlaceHolder_en);
                    registerPass2EditText.setHint(R.string.txtPassAgainPlaceHolder_en);
                    registerEmailEditText.setHint(R.string.txtEmailPlaceHolder_en);
                    textRegisterInfo.setText(R.string.txtRegisterInfo_en);
                    textViewLogin.setText(R.string.txtLogin_en);
                    textViewForgottenPass.setText(R.string.txtForgottenPass_en);
                }
            }
        });
    }
    /**
     * Starts the activity without calling finish(), so this screen stays on the back stack beneath
     * it; openForgottenPassActivity works the same way.
     */
    public void openMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    public void openForgottenPassActivity(){
        Intent intent = new Intent(this, ForgottenPassActivity.class);
        startActivity(intent);
    }

}
