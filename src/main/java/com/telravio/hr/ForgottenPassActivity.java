/*
 * Shows a password-reset screen with two actions: one button asks the server to send a reset code,
 * and the other submits the reset. Two underlined links open the login or register screen.
 * onCreate finds the views, gives each input field an icon and attaches every click handler. It
 * then makes sure a "lang" preference exists, defaulting to "hr", before calling
 * translateForgottenPass to relabel the screen. The two flag images store a new "lang" value and
 * immediately redraw the labels from the stored value. Both ApiCall methods receive only this
 * activity, with no field values passed here.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;

import Repository.Repo;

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

import java.io.IOException;

public class ForgottenPassActivity extends AppCompatActivity {

    //Variables
    TextView textForgottenPassInfo;
    TextView textViewLogin2;
    TextView textViewRegister2;
    AppCompatImageView translateEN;
    AppCompatImageView translateHR;

    AppCompatButton btnSendResetCode;
    AppCompatButton btnResetPass;

    private EditText forgottenEmailEditText;
    private EditText forgottenCodeEditText;
    private EditText forgottenPassEditText;
    private EditText forgottenPass2EditText;

    /**
     * Assigned only by the reset-password handler; the send-code handler builds its own local
     * ApiCall instead.
     */
    private ApiCall apiCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten_pass);

        // Both flag listeners below capture this single Repo instance, so it must remain
        // effectively final.
        Repo repo = new Repo();

        textForgottenPassInfo = findViewById(R.id.textForgottenPassInfo);

        textViewLogin2 = findViewById(R.id.textViewLogin2);
        textViewRegister2 = findViewById(R.id.textViewRegister2);

        translateHR = findViewById(R.id.translate_cro_shared);
        translateEN = findViewById(R.id.translate_en_shared);

        translateHR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label language is read back from preferences rather than passed directly, so
                // what is shown always matches what was stored.
                repo.saveSharedPreferences(ForgottenPassActivity.this,"lang", "hr");
                translateForgottenPass(ForgottenPassActivity.this, repo.getSharedPreferences(ForgottenPassActivity.this,"lang"));
            }
        });

        translateEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repo.saveSharedPreferences(ForgottenPassActivity.this,"lang", "en");
                translateForgottenPass(ForgottenPassActivity.this, repo.getSharedPreferences(ForgottenPassActivity.this,"lang"));
            }
        });


        forgottenCodeEditText = findViewById(R.id.editTextForgottenPassResetCode);
        // Each field gets a 60 by 60 icon in the left slot of its compound drawables, with no top,
        // right or bottom drawable. The image variable is reused for all four fields.
        BitmapDrawable image = Repo.getEditTextIcon(this, R.drawable.recoverycode, 60, 60);
        forgottenCodeEditText.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

        forgottenPassEditText = findViewById(R.id.editTextForgottenPassPassword);
        image = Repo.getEditTextIcon(this, R.drawable.passlogin, 60, 60);
        forgottenPassEditText.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

        forgottenPass2EditText = findViewById(R.id.editTextForgottenPassPassword2);
        image = Repo.getEditTextIcon(this, R.drawable.passlogin, 60, 60);
        forgottenPass2EditText.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

        forgottenEmailEditText = findViewById(R.id.editTextForgottenPassEmail);
        image = Repo.getEditTextIcon(this, R.drawable.emailicon, 60, 60);
        forgottenEmailEditText.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);


        ImageView ivLogo = findViewById(R.id.ivLogo);
        ivLogo.setImageResource(R.drawable.logo);

        // OR-ing in UNDERLINE_TEXT_FLAG keeps the link text's existing paint flags and adds the
        // underline.
        textViewLogin2.setPaintFlags(textViewLogin2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewRegister2.setPaintFlags(textViewRegister2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        btnSendResetCode = findViewById(R.id.btnSendResetCode);
        btnResetPass = findViewById(R.id.btnResetPass);

        btnSendResetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiCall apiCall = new ApiCall();
                try {
                    // An IOException is only printed to the stack trace, so this handler gives the
                    // user no feedback on failure.
                    apiCall.SendResetEmail(ForgottenPassActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        btnResetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiCall = new ApiCall();
                try {
                    apiCall.ResetPass(ForgottenPassActivity.this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        textViewRegister2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegisterActivity();
            }
        });

        textViewLogin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainActivity();
            }
        });


        // A "lang" value must be stored before translateForgottenPass reads it. On first launch
        // this stores "hr", so the screen opens with the "hr" labels.
        if(!Repo.checkIfSharedPreferenceExist(this, "lang")) {
            repo.saveSharedPreferences(this, "lang", "hr");
        }


        //TRANSLATE
        translateForgottenPass(this, repo.getSharedPreferences(this,"lang"));

    }


    /**
     * Posts the relabelling to the UI thread, so it may be called from any thread. Only "hr" and
     * "en" change anything; any other value leaves all texts and flag highlights as they are. The
     * chosen flag gets the selected_language background, and the other flag's background is
     * cleared to null.
     */
    private void translateForgottenPass(Activity activity, final String lang) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // lang must not be null, because equals is called on it.
                if(lang.equals("hr")) {
                    btnSendResetCode.setText(R.string.txtForgottenPassResetCodeButton);
                    btnResetPass.setText(R.string.txtForgottenPassResetPassButton);
                    forgottenCodeEditText.setHint(R.string.txtForgottenPassResetCodePlaceHolder);
                    forgottenPassEditText.setHint(R.string.txtPassPlaceHolder);
                    forgottenPass2EditText.setHint(R.string.txtPassAgainPlaceHolder);
                    forgottenEmailEditText.setHint(R.string.txtEmailPlaceHolder);
                    textForgottenPassInfo.setText(R.string.txtForgottenPassInfo);
                    textViewLogin2.setText(R.string.txtLogin);
                    textViewRegister2.setText(R.string.txtRegisterInfo);
                    translateEN.setBackground(null);
                    translateHR.setBackground(activity.getResources().getDrawable(R.drawable.selected_language));
                } else if(lang.equals("en")) {
                    translateHR.setBackground(null);
                    translateEN.setBackground(activity.getResources().getDrawable(R.drawable.selected_language));
                    btnSendResetCode.setText(R.string.txtForgottenPassResetCodeButton_en);
                    btnResetPass.setText(R.string.txtForgottenPassResetPassButton_en);
                    forgottenCodeEditText.setHint(R.string.txtForgottenPassResetCodePlaceHolder_en);
                    forgottenPassEditText.setHint(R.string.txtPassPlaceHolder_en);
                    forgottenPass2EditText.setHint(R.string.txtPassAgainPlaceHolder_en);
                    forgottenEmailEditText.setHint(R.string.txtEmailPlaceHolder_en);
                    textForgottenPassInfo.setText(R.string.txtForgottenPassInfo_en);
                    textViewLogin2.setText(R.string.txtLogin_en);
                    textViewRegister2.setText(R.string.txtRegisterInfo_en);
                }

            }
        });
    }


    /**
     * Starts the login screen without finishing this one, so the back button returns here.
     */
    public void openMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Like openMainActivity, starts the register screen while this activity stays on the back
     * stack.
     */
    public void openRegisterActivity(){
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

}
