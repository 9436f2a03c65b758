package ReCaptcha;

import ApiCalls.ApiCall;

import Interfaces.IReCaptcha;

import Repository.Repo;

import android.app.Activity;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Captcha prije registracije: klijent daje token, servis za provjeru ga potvrđuje i tek tada se
 * korisnik registrira.
 */
public class ReCaptcha_2 implements IReCaptcha {

    public static final String SITE_KEY = "telravio-site-key";
    public static final String SECRET_KEY = "telravio-secret-key";
    //ADRESA SERVISA ZA PROVJERU: POSTAVKA "telravio.captchaUrl", ZADANO SERVER NA OVOM RACUNALU
    public static String verifyUrl = System.getProperty("telravio.captchaUrl", "http://localhost:8080/recaptcha/api/siteverify");

    private String tokenResult = "";

    @Override
    public void verifyGoogleReCAPTCHA(Activity activity) {
        SafetyNet.getClient(activity).verifyWithRecaptcha(SITE_KEY)
                .addOnSuccessListener(activity, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                        tokenResult = response.getTokenResult();
                        if (!tokenResult.isEmpty()) {
                            handleVerification(SECRET_KEY, activity);
                        }
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        new Repo().showToast(activity, ApiCall.GENERAL_ERROR + " " + e.getMessage());
                    }
                });
    }

    @Override
    public boolean handleVerification(final String secretkey, Activity activity) {
        Repo repo = new Repo();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("secret", secretkey));
        params.add(new BasicNameValuePair("response", tokenResult));
        try {
            JsonObject answer = new Gson().fromJson(repo.httpPost(verifyUrl, params, activity), JsonObject.class);
            if (answer.get("success").getAsBoolean()) {
                return new ApiCall().RegisterUser(activity, tokenResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        repo.showToast(activity, ApiCall.GENERAL_ERROR);
        return false;
    }
}
