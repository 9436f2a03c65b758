package com.telravio.hr;

import ApiCalls.ApiCall;

import Repository.Repo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;

/**
 * Login screen: username and password, links to registration and password recovery, and the hr/en
 * switch kept in the "lang" preference. A stored login ("usr", "pwd") logs in by itself.
 */
public class MainActivity extends AppCompatActivity {

    private EditText loginUserEditText;
    private EditText loginPassEditText;
    private AppCompatButton btnLogin;
    private TextView textViewRegister;
    private TextView textViewForgottenPass;
    private AppCompatImageView translateHR;
    private AppCompatImageView translateEN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Repo r = new Repo();

        translateHR = findViewById(R.id.translate_cro_shared);
        translateEN = findViewById(R.id.translate_en_shared);
        loginUserEditText = findViewById(R.id.editTextLoginUsername);
        loginUserEditText.setCompoundDrawablesWithIntrinsicBounds(Repo.getEditTextIcon(this, R.drawable.userlogin, 60, 60), null, null, null);
        loginPassEditText = findViewById(R.id.editTextLoginPass);
        loginPassEditText.setCompoundDrawablesWithIntrinsicBounds(Repo.getEditTextIcon(this, R.drawable.passlogin, 60, 60), null, null, null);
        ImageView ivLogo = findViewById(R.id.ivLogo);
        ivLogo.setImageResource(R.drawable.logo);
        btnLogin = findViewById(R.id.btnLogin);
        textViewRegister = findViewById(R.id.textViewRegister);
        textViewForgottenPass = findViewById(R.id.textViewForgottenPass);
        textViewRegister.setPaintFlags(textViewRegister.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewForgottenPass.setPaintFlags(textViewForgottenPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        translateHR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r.saveSharedPreferences(MainActivity.this, "lang", "hr");
                translateLogin(MainActivity.this, r.getSharedPreferences(MainActivity.this, "lang"));
            }
        });
        translateEN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                r.saveSharedPreferences(MainActivity.this, "lang", "en");
                translateLogin(MainActivity.this, r.getSharedPreferences(MainActivity.this, "lang"));
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        textViewRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, RegisterActivity.class));
            }
        });
        textViewForgottenPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ForgottenPassActivity.class));
            }
        });

        if (!Repo.checkIfSharedPreferenceExist(this, "lang")) {
            r.saveSharedPreferences(this, "lang", "hr");
        }
        translateLogin(this, r.getSharedPreferences(this, "lang"));

        //SPREMLJENA PRIJAVA
        if (Repo.checkIfSharedPreferenceExist(this, "usr") && Repo.checkIfSharedPreferenceExist(this, "pwd")) {
            loginUserEditText.setText(r.getSharedPreferences(this, "usr"));
            loginPassEditText.setText(r.getSharedPreferences(this, "pwd"));
            login();
        }
    }

    private void login() {
        Repo.showSpinner(this, false);
        try {
            new ApiCall().Login(this);
        } catch (IOException | InterruptedException e) {
            Repo.hideSpinner(this);
            e.printStackTrace();
        }
    }

    private void translateLogin(Activity activity, final String lang) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lang.equals("hr")) {
                    loginUserEditText.setHint(R.string.txtUsernamePlaceHolder);
                    loginPassEditText.setHint(R.string.txtPassPlaceHolder);
                    btnLogin.setText(R.string.txtLogin);
                    textViewRegister.setText(R.string.txtRegisterInfo);
                    textViewForgottenPass.setText(R.string.txtForgottenPass);
                    translateEN.setBackground(null);
                    translateHR.setBackground(activity.getResources().getDrawable(R.drawable.selected_language));
                } else if (lang.equals("en")) {
                    loginUserEditText.setHint(R.string.txtUsernamePlaceHolder_en);
                    loginPassEditText.setHint(R.string.txtPassPlaceHolder_en);
                    btnLogin.setText(R.string.txtLogin_en);
                    textViewRegister.setText(R.string.txtRegisterInfo_en);
                    textViewForgottenPass.setText(R.string.txtForgottenPass_en);
                    translateHR.setBackground(null);
                    translateEN.setBackground(activity.getResources().getDrawable(R.drawable.selected_language));
                }
            }
        });
    }
}
