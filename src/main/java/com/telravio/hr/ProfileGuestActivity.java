package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Model.ProfileDetails;

import Repository.Repo;

import Runnables.RGetProfileDetails;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Another user's profile, read-only: nickname, image, about text and gender of the user given in
 * the "selectedUserId" extra.
 */
public class ProfileGuestActivity extends AppCompatActivity {

    private static TextView txtNickname;
    private static TextView txtOmeni;
    private static TextView txtSex;
    private static AppCompatImageView ivprofileimage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_guest);

        Toolbar toolbar = findViewById(R.id.profile_guest_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.btnback);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Repo r = new Repo();
        TextView title = findViewById(R.id.txt_profile_guest_title);
        txtNickname = findViewById(R.id.textProfileGuestNickname);
        txtOmeni = findViewById(R.id.textProfileGuestOmeni);
        txtSex = findViewById(R.id.textProfileGuestSex);
        ivprofileimage = findViewById(R.id.profile_guest_image);
        title.setText("en".equals(r.getSharedPreferences(this, "lang")) ? R.string.txtProfil_en : R.string.txtProfil);

        List<NameValuePair> params = r.getParams(this);
        params.add(new BasicNameValuePair("id", getIntent().getStringExtra("selectedUserId")));
        new RGetProfileDetails(ApiCall.hostUrl + ApiCall.getProfileDetails, params, this, true).run();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static synchronized boolean CallProfileDetailsApi(String hostUrl, List<NameValuePair> params, Activity activity) throws InterruptedException, IOException {
        Repo repo = new Repo();
        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        try {
            JsonArray ja = repo.jsonToJsonArray(responseString);
            ArrayList<ProfileDetails> profileDetailsList = ProfileActivity.GetProfileDataArray(ja);
            if (profileDetailsList != null && profileDetailsList.size() > 0) {
                ProfileDetails pd = profileDetailsList.get(0);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtNickname.setText("Nickname: " + pd.getUsername());
                        txtOmeni.setText(pd.getAboutMe());
                        txtSex.setText(pd.getSpolNaziv());
                        ivprofileimage.setImageBitmap(repo.getBitmapFromUrl(activity, pd.getProfileImage()));
                    }
                });
            }
        } catch (ParseException | JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
