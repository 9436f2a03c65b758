/*
 * Gathers stateless helpers for the app's screens: an HTTP form POST, JSON field extraction with
 * Gson, default SharedPreferences access, date parsing, view and layout-param factories, file and
 * bitmap conversion, and message-text rewriting. Several static methods swap overlay fragments
 * inside IndexActivity's constraintLayoutIndex and track the current ones in the static window
 * fields, so callers on any thread or instance see the same windows. showSpinner stores the
 * spinner views it finds in static fields, and hideSpinner later hides exactly that pair, so the
 * two must be called in that order. Most UI work is posted through runOnUiThread, which lets
 * background request threads call these methods directly.
 */
package Repository;

import ApiCalls.ApiCall;

import Model.UnseenMessages;
import Model.User;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.telravio.hr.AudioPlayerFragment;
import com.telravio.hr.GetUserImageAsync;
import com.telravio.hr.IndexActivity;
import com.telravio.hr.ManagementWindow;
import com.telravio.hr.PrivateWindow;
import com.telravio.hr.R;
import com.telravio.hr.YouTubeFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Instances are cheap and are created ad hoc, even by this class's own static methods; only
 * imageBitmap and mRecorder hold per-instance state.
 */
public class Repo {

    /**
     * Filled by the loader threads in getBitmapFromUrl and createImage and read after join, so
     * both methods on the same instance share this slot.
     */
    private Bitmap imageBitmap;
    /**
     * Seven S letters match the server's seven fractional digits in shape only; getDate trims the
     * fraction to three digits before parsing, because SimpleDateFormat reads S as milliseconds.
     */
    public static final String ISO_8601_24H_FULL_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSXXX";
    //Objekt za snimanje glasovne poruke.
    private MediaRecorder mRecorder;
    //Prozori
    public static AudioPlayerFragment audioWindow;
    /**
     * These window fields are static, so every Repo instance and caller shares the same overlays;
     * the open methods below replace them and remove the previous ones before adding new
     * fragments.
     */
    public static YouTubeFragment youtubeWindow;
    public static PrivateWindow privateWindow;
    public static ManagementWindow managementWindow;
    //Spinneri
    public static RelativeLayout spinnerLayout;
    /**
     * Set by showSpinner from whichever layout it picks and read by hideSpinner, so a hide affects
     * the pair from the most recent show.
     */
    public static ConstraintLayout spinnerWrapper;

    /**
     * Metoda vraća odgovor na HTTP POST zahtjev
     */
    public String httpPost (String url, List<NameValuePair> parameters, Activity activity) throws IOException {
        // Sends the parameters as a form-encoded body; an IOException from execute or from reading
        // the body propagates to the caller, and in that case no toast is shown.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(url);
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters);
        httpPost.setEntity(entity);
        String responseBody;
        //Odgovor i klijent se zatvaraju i kada zahtjev ili čitanje ne uspije.
        try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
            HttpEntity responseEntity = response.getEntity();
            responseBody = EntityUtils.toString(responseEntity);
        } finally {
            httpClient.close();
        }
        // The body is logged, shown briefly as a toast and returned unchanged, so callers still
        // parse it themselves, for example with jsonToString.
        System.out.println(responseBody);
        //Toast na UI threadu, jer se zahtjev može slati iz pozadinskog threada.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, responseBody, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        return responseBody;
    }

    /**
     * Metoda vraća JSON vrijednost kao string
     */
    public String jsonToString (String jsonString, String wantedKey) throws JSONException {
        // Accepts two shapes: a plain object such as {"a":"x"}, or a JSON string whose content is
        // that object, such as "{\"a\":\"x\"}"; both return x for key a. A missing key, a null
        // value or unparsable input falls through to the outer catch and yields
        // ApiCall.GENERAL_ERROR instead of throwing.
        try {
            Gson gson = new GsonBuilder().create();
            JsonElement el = gson.fromJson(jsonString, JsonElement.class);
            String rez = "";
            try {
                //Kada je JSON zapisan kao string
                String jsStr = el.getAsJsonPrimitive().getAsString();
                // getAsJsonPrimitive throws when el is an object, which is what routes a plain
                // object to the catch block below.
                JsonObject jo = gson.fromJson(jsStr, JsonObject.class);
                rez = jo.get(wantedKey).getAsString();
            }
            catch(Exception e){
                //Kada je objekt samo JSON
                JsonObject jo = gson.fromJson(jsonString, JsonObject.class);
                // The fallback reparses the original text as an object; if it fails too, the
                // exception reaches the outer catch.
                rez = jo.get(wantedKey).getAsString();
            }
            return rez;
        }
        catch(Exception e){
            System.out.println(e.getMessage());
        }
        // Reached only after an exception, so callers compare the result with GENERAL_ERROR to
        // detect failure.
        return ApiCall.GENERAL_ERROR;
    }

    /**
     * Metoda vraća iz JSONa JSON array
     */
    public JsonArray jsonToJsonArray (String jsonString) throws JSONException {
        // Returns null on malformed input or on JSON that is not an array; getUsersArray treats a
        // null array as an empty list.
        try {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(jsonString, JsonArray.class);
        }
        catch(Exception e){
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * Metoda za brisanje SharedPreferences
     */
    public boolean removeSharedPreferences (Activity activity, String name){
        // Uses the app-wide default preferences, the same store as saveSharedPreferences,
        // getSharedPreferences, deleteSharedPreferences and checkIfSharedPreferenceExist.
        try{
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(name);
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a following getSharedPreferences already sees the change.
            editor.apply();
            return true;
        }
        catch(Exception e){
            return false;
        }
    }

    /**
     * Metoda za spremanje SharedPreferences
     */
    public boolean saveSharedPreferences (Activity activity, String name, String value){
        // Stores the value as a String; reading it back with another type from elsewhere would
        // throw ClassCastException.
        try{
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(name, value);
            editor.apply();
            return true;
        }
        catch(Exception e){
            return false;
        }
    }

    /**
     * Metoda za dohvat SharedPreferences
     */
    public String getSharedPreferences (Activity activity, String name){
        // Returns null both for a missing key and when getString fails, for example on a
        // non-String value under that name, so null does not tell which case occurred.
        try{
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            return sharedPreferences.getString(name, null);
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Metoda pretvara String u Date (ISO 8601, npr. 2020-05-01T10:15:30.1234567+02:00)
     */
    public Date getDate (String dt){
        // A null or unparsable dt yields null rather than an exception.
        try {
            // Example: "2020-05-01T10:15:30.1234567+02:00" is trimmed to ".123", giving 123 ms;
            // parsed untrimmed, the digits would count as 1234567 ms, shifting the time by about
            // 20.6 minutes. XXX accepts offsets such as +02:00 or Z.
            SimpleDateFormat sdf = new SimpleDateFormat(ISO_8601_24H_FULL_FORMAT);
            //SimpleDateFormat čita S kao milisekunde, pa se razlomak sekunde skraćuje na tri znamenke.
            return sdf.parse(dt.replaceFirst("(\\.\\d{3})\\d+", "$1"));
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Metoda koja iz JSON Arraya dohvaća željenu vrijednosti...
     */
    public String getValueFromJsonArray(JsonArray ja, int elementIndex, String keyorvalue, String childName){
        // Walks array[index].keyorvalue.childName; for [{"value":{"Name":"x"}}] with 0, "value",
        // "Name" it returns "x". An out-of-range index, a missing key or a non-object step makes
        // it return null.
        try {
            return ja.get(elementIndex).getAsJsonObject().get(keyorvalue).getAsJsonObject().get(childName).getAsString();
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Metoda koja iz JSON Objecta dohvaća željenu vrijednosti...
     */
    public String getValueFromJsonObject(JsonObject jo, String childName){
        // A missing key gives null from get, and JSON null or an array makes getAsString throw;
        // all of these end as null, which getUsersArray relies on for absent fields.
        try {
            return jo.get(childName).getAsString();
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Metoda koja iz JSON Arraya dohvaća željenu vrijednosti...
     */
    public String getValueFromJsonArrayKeyOrValue(JsonArray ja, int elementIndex, String keyorvalue){
        // Same as getValueFromJsonArray but one level shallower: array[index].keyorvalue as text,
        // or null on any failure.
        try {
            return ja.get(elementIndex).getAsJsonObject().get(keyorvalue).getAsString();
        }
        catch(Exception e){
            return null;
        }
    }

    /**
     * Metoda koja vraća objekt tipa ListView
     */
    public ListView getListView(Activity activity, int drawable, int lvId){
        // drawable is a resource id resolved against the activity's theme; an unknown id makes
        // getDrawable throw Resources.NotFoundException.
        ListView lv = new ListView(activity);
        lv.setId(lvId);
        lv.setBackground(ContextCompat.getDrawable(activity, drawable));
        return lv;
    }

    /**
     * Metoda koja vraća objekt tipa GridView
     */
    public GridView getGridView(Activity activity, int drawable, int gvId){
        // Same construction as getListView; column count and adapter are left for the caller to
        // set.
        GridView gv = new GridView(activity);
        gv.setId(gvId);
        gv.setBackground(ContextCompat.getDrawable(activity, drawable));
        return gv;
    }

    /**
     * Metoda koja vraća objekt tipa GridLayout
     */
    public GridLayout getGridLayout(Activity activity, int glId){
        // Only the id is set; the caller adds children and layout params.
        GridLayout gl = new GridLayout(activity);
        gl.setId(glId);
        return gl;
    }

    /**
     * Metoda koja vraća objekt tipa TextView
     */
    public TextView getTextView(Activity activity, String txt, int tvId, int color){
        // color is a color resource id, not an ARGB value; passing an int from Color.rgb would be
        // looked up as a resource and fail.
        TextView t = new TextView(activity);
        t.setText(txt);
        t.setId(tvId);
        t.setTextColor(ContextCompat.getColor(activity, color));
        return t;
    }

    /**
     * Metoda koja vraća objekt tipa LinearLayoutCompat.LayoutParams
     */
    public LinearLayoutCompat.LayoutParams getLinearLayoutCompatParams(int width, int height, int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom){
        // width and height accept pixel sizes or MATCH_PARENT and WRAP_CONTENT; margins are in
        // pixels and are not converted from dp.
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(width, height, gravity);
        params.setMargins(marginLeft,marginTop,marginRight,marginBottom);
        return params;
    }

    /**
     * Metoda koja vraća objekt tipa ViewGroup.LayoutParams
     */
    public ViewGroup.LayoutParams getLayoutParams(int width, int height, int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom){
        // Builds FrameLayout params but returns the base type, so gravity and margins take effect
        // only when the parent is a FrameLayout or accepts these params; createImage uses this for
        // its image views.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        params.setMargins(marginLeft,marginTop,marginRight,marginBottom);
        return params;
    }

    /**
     * Metoda koja vraća objekt tipa ConstraintLayout.LayoutParams
     */
    public ConstraintLayout.LayoutParams getConstraintLayoutParams(int width, int height, int marginLeft, int marginTop, int marginRight, int marginBottom){
        // Constraints are not set here; the caller must add them or the child sits at the parent's
        // top-left corner.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(width, height);
        params.setMargins(marginLeft,marginTop,marginRight,marginBottom);
        return params;
    }

    /**
     * Metoda koja vraća objekt tipa TableRow.LayoutParams
     */
    public TableRow.LayoutParams getTableRowLayoutParams(int width, int height, int gravity, int marginLeft, int marginTop, int marginRight, int marginBottom){
        // The third argument is passed to the TableRow constructor's weight parameter, so a value
        // such as Gravity.CENTER becomes a float weight there.
        TableRow.LayoutParams params = new TableRow.LayoutParams(width, height, gravity);
        params.setMargins(marginLeft,marginTop,marginRight,marginBottom);
        return params;
    }

    /**
     * Metoda koja vraća color objekta tipa User...
     */
    public int getUserColor(User u){
        // A null spol throws NullPointerException at the switch rather than reaching default.
        int c;
        // "1" and "2" each map to a fixed opaque color, and any other string gets a third one;
        // getUnseenmessagesUserColor and getColorBySex use the same table, so a color change has
        // to be made in all three.
        switch(u.getSpol()){
            case "1":
                c = Color.rgb(248,190,249);
                break;
            case "2":
                c = Color.rgb(163,221,252);
                break;
            default:
                c = Color.rgb(209,209,209);
                break;
        }
        return c;
    }

    /**
     * Metoda koja vraća color objekta tipa UnseenMessages...
     */
    public int getUnseenmessagesUserColor(UnseenMessages um){
        // Same mapping as getUserColor, keyed on the UnseenMessages spol value.
        int c;
        switch(um.getSpol()){
            case "1":
                c = Color.rgb(248,190,249);
                break;
            case "2":
                c = Color.rgb(163,221,252);
                break;
            default:
                c = Color.rgb(209,209,209);
                break;
        }
        return c;
    }

    /**
     * Metoda koja vraća color za spol...
     */
    public int getColorBySex(String sex){
        // Same mapping as getUserColor for a raw string; null throws NullPointerException at the
        // switch.
        int c;
        switch(sex){
            case "1":
                c = Color.rgb(248,190,249);
                break;
            case "2":
                c = Color.rgb(163,221,252);
                break;
            default:
                c = Color.rgb(209,209,209);
                break;
        }
        return c;
    }

    /**
     * Metoda koja otvara novu Activity...
     */
    public void openActivity (Activity activityContext, Activity activity, Intent intent){
        // The start is posted through activity while the application context of activityContext
        // launches it; an application context has no task of its own, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // addFlags mutates the caller's Intent, so reusing it keeps the flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ContextCompat.startActivity(activityContext.getApplicationContext(), intent, null);
                    }
                }
        );
    }

    /**
     * Metoda odmah scrolla view na kraj...
     */
    public void scrollView(Activity activity, int viewid, NestedScrollView nv){
        // Posting defers the scroll until after the pending layout pass, so content added just
        // before this call is already measured and FOCUS_DOWN reaches the new bottom.
        nv.post(new Runnable() {
            @Override
            public void run() {
                nv.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Metoda koja mijenja tekst u emotikone
     */
    public String checkStringForEmojis (Activity activity, String msg){
        // Each pattern is matched as the full tag, including the closing quote after the file
        // name, so the tag for 1.png cannot match inside the one for 11.png, and replacement order
        // does not matter.
        String s1 = "<img src=\"../../images/emoticons/1.png\" class=\"emo_msg_style\" />";
        String s2 = "<img src=\"../../images/emoticons/2.png\" class=\"emo_msg_style\" />";
        String s3 = "<img src=\"../../images/emoticons/3.png\" class=\"emo_msg_style\" />";
        String s4 = "<img src=\"../../images/emoticons/4.png\" class=\"emo_msg_style\" />";
        String s5 = "<img src=\"../../images/emoticons/5.png\" class=\"emo_msg_style\" />";
        String s6 = "<img src=\"../../images/emoticons/6.png\" class=\"emo_msg_style\" />";
        String s7 = "<img src=\"../../images/emoticons/7.png\" class=\"emo_msg_style\" />";
        String s8 = "<img src=\"../../images/emoticons/8.png\" class=\"emo_msg_style\" />";
        String s9 = "<img src=\"../../images/emoticons/9.png\" class=\"emo_msg_style\" />";
        String s10 = "<img src=\"../../images/emoticons/10.png\" class=\"emo_msg_style\" />";
        String s11 = "<img src=\"../../images/emoticons/11.png\" class=\"emo_msg_style\" />";
        String s12 = "<img src=\"../../images/emoticons/12.png\" class=\"emo_msg_style\" />";
        String s13 = "<img src=\"../../images/emoticons/13.png\" class=\"emo_msg_style\" />";
        String s14 = "<img src=\"../../images/emoticons/14.png\" class=\"emo_msg_style\" />";
        String s15 = "<img src=\"../../images/emoticons/15.png\" class=\"emo_msg_style\" />";
        String s16 = "<img src=\"../../images/emoticons/16.png\" class=\"emo_msg_style\" />";
        String s17 = "<img src=\"../../images/emoticons/17.png\" class=\"emo_msg_style\" />";
        String s18 = "<img src=\"../../images/emoticons/18.png\" class=\"emo_msg_style\" />";
        String s19 = "<img src=\"../../images/emoticons/19.png\" class=\"emo_msg_style\" />";
        String s20 = "<img src=\"../../images/emoticons/20.png\" class=\"emo_msg_style\" />";
        String s21 = "<img src=\"../../images/emoticons/21.png\" class=\"emo_msg_style\" />";
        String s22 = "<img src=\"../../images/emoticons/22.png\" class=\"emo_msg_style\" />";
        String s23 = "<img src=\"../../images/emoticons/23.png\" class=\"emo_msg_style\" />";
        String s24 = "<img src=\"../../images/emoticons/24.png\" class=\"emo_msg_style\" />";
        String s25 = "<img src=\"../../images/emoticons/25.png\" class=\"emo_msg_style\" />";
        String s26 = "<img src=\"../../images/emoticons/26.png\" class=\"emo_msg_style\" />";
        String s27 = "<img src=\"../../images/emoticons/27.png\" class=\"emo_msg_style\" />";
        String s28 = "<img src=\"../../images/emoticons/28.png\" class=\"emo_msg_style\" />";
        String s29 = "<img src=\"../../images/emoticons/29.png\" class=\"emo_msg_style\" />";
        String s30 = "<img src=\"../../images/emoticons/30.png\" class=\"emo_msg_style\" />";
        String s31 = "<img src=\"../../images/emoticons/31.png\" class=\"emo_msg_style\" />";
        String s32 = "<img src=\"../../images/emoticons/32.png\" class=\"emo_msg_style\" />";

        // Each known tag becomes the text of its smiley_sN string resource; tags for other file
        // names or with different attributes stay as HTML.
        if (msg.contains(s1)){
            msg = msg.replace(s1, activity.getResources().getString(R.string.smiley_s1));
        }
        if (msg.contains(s2)){
            msg = msg.replace(s2, activity.getResources().getString(R.string.smiley_s2));
        }
        if (msg.contains(s3)){
            msg = msg.replace(s3, activity.getResources().getString(R.string.smiley_s3));
        }
        if (msg.contains(s4)){
            msg = msg.replace(s4, activity.getResources().getString(R.string.smiley_s4));
        }
        if (msg.contains(s5)){
            msg = msg.replace(s5, activity.getResources().getString(R.string.smiley_s5));
        }
        if (msg.contains(s6)){
            msg = msg.replace(s6, activity.getResources().getString(R.string.smiley_s6));
        }
        if (msg.contains(s7)){
            msg = msg.replace(s7, activity.getResources().getString(R.string.smiley_s7));
        }
        if (msg.contains(s8)){
            msg = msg.replace(s8, activity.getResources().getString(R.string.smiley_s8));
        }
        if (msg.contains(s9)){
            msg = msg.replace(s9, activity.getResources().getString(R.string.smiley_s9));
        }
        if (msg.contains(s10)){
            msg = msg.replace(s10, activity.getResources().getString(R.string.smiley_s10));
        }
        if (msg.contains(s11)){
            msg = msg.replace(s11, activity.getResources().getString(R.string.smiley_s11));
        }
        if (msg.contains(s12)){
            msg = msg.replace(s12, activity.getResources().getString(R.string.smiley_s12));
        }
        if (msg.contains(s13)){
            msg = msg.replace(s13, activity.getResources().getString(R.string.smiley_s13));
        }
        if (msg.contains(s14)){
            msg = msg.replace(s14, activity.getResources().getString(R.string.smiley_s14));
        }
        if (msg.contains(s15)){
            msg = msg.replace(s15, activity.getResources().getString(R.string.smiley_s15));
        }
        if (msg.contains(s16)){
            msg = msg.replace(s16, activity.getResources().getString(R.string.smiley_s16));
        }
        if (msg.contains(s17)){
            msg = msg.replace(s17, activity.getResources().getString(R.string.smiley_s17));
        }
        if (msg.contains(s18)){
            msg = msg.replace(s18, activity.getResources().getString(R.string.smiley_s18));
        }
        if (msg.contains(s19)){
            msg = msg.replace(s19, activity.getResources().getString(R.string.smiley_s19));
        }
        if (msg.contains(s20)){
            msg = msg.replace(s20, activity.getResources().getString(R.string.smiley_s20));
        }
        if (msg.contains(s21)){
            msg = msg.replace(s21, activity.getResources().getString(R.string.smiley_s21));
        }
        if (msg.contains(s22)){
            msg = msg.replace(s22, activity.getResources().getString(R.string.smiley_s22));
        }
        if (msg.contains(s23)){
            msg = msg.replace(s23, activity.getResources().getString(R.string.smiley_s23));
        }
        if (msg.contains(s24)){
            msg = msg.replace(s24, activity.getResources().getString(R.string.smiley_s24));
        }
        if (msg.contains(s25)){
            msg = msg.replace(s25, activity.getResources().getString(R.string.smiley_s25));
        }
        if (msg.contains(s26)){
            msg = msg.replace(s26, activity.getResources().getString(R.string.smiley_s26));
        }
        if (msg.contains(s27)){
            msg = msg.replace(s27, activity.getResources().getString(R.string.smiley_s27));
        }
        if (msg.contains(s28)){
            msg = msg.replace(s28, activity.getResources().getString(R.string.smiley_s28));
        }
        if (msg.contains(s29)){
            msg = msg.replace(s29, activity.getResources().getString(R.string.smiley_s29));
        }
        if (msg.contains(s30)){
            msg = msg.replace(s30, activity.getResources().getString(R.string.smiley_s30));
        }
        if (msg.contains(s31)){
            msg = msg.replace(s31, activity.getResources().getString(R.string.smiley_s31));
        }
        if (msg.contains(s32)){
            msg = msg.replace(s32, activity.getResources().getString(R.string.smiley_s32));
        }
        // Once the sml opening tag is present, every </b> in the message is removed, including
        // ones that close other bold tags.
        if (msg.contains("<b class=\"sml\">")){
            msg = msg.replace("<b class=\"sml\">","").replace("</b>","");
        }
        return msg;
    }

    /**
     * Metoda koja vraća točnu putanju do medijske datoteke
     */
    public String getPath (Activity activity, Uri uri){
        // Resolves a content Uri to the file path in MediaStore's DATA column; the cursor is
        // closed in finally even if reading fails.
        Cursor mediaCursor = null;
        try {
            String[] datapath = {MediaStore.Images.Media.DATA};
            mediaCursor = activity.getContentResolver().query(uri, datapath, null, null, null);
            // A null cursor, from an unknown authority for example, throws NullPointerException
            // here after finally skips the close.
            int column_index = mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The result of moveToFirst is not checked, so an empty result makes getString throw
            // instead of returning null.
            mediaCursor.moveToFirst();
            return mediaCursor.getString(column_index);
        } finally {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }
    }

    /**
     * Metoda koja vraća file iz bitmapa...
     */
    public File bitmapToFile (Activity activity, Bitmap bitmap, String fileNameToSave){
        // Writes into the app cache directory; an existing file with the same name is overwritten.
        File file = null;
        try {
            file = new File(activity.getCacheDir(), fileNameToSave); //Pripremi prazni file.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect and the full image is
            // written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();
            //Napiši data u file.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            return file;
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // After an exception this still returns the File created at the start, which is null only
        // if that constructor failed, so the file on disk may be missing or partial.
        return file;
    }

    /**
     * Metoda koja kreira bitmap iz Uri( datoteke )...
     */
    public Bitmap createBitmapFromUri(Activity activity, Uri filepath) throws FileNotFoundException {
        // Returns null when the Uri cannot be opened or read; BitmapFactory also returns null for
        // data it cannot decode.
        try {
            InputStream inputStream = activity.getContentResolver().openInputStream(filepath);
            Bitmap bitmap  = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        }
        catch(Exception e){
            System.out.println("GREŠKA PRI DOHVATU SLIKE!");
        }
        return null;
    }

    /**
     * Metoda koja pretvara file u byte array...
     */
    public byte[] fileToByteArray (File f) throws IOException {
        // Copies the whole file into memory in 4096-byte chunks; a 10,000-byte file is read as
        // 4096, 4096 and 1808 bytes before read returns -1.
        int read = 0;
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        try {
            baos = new ByteArrayOutputStream();
            is = new FileInputStream(f);
            while ((read = is.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray after
            // finally still returns the collected bytes.
            if (baos != null) { baos.close(); }
            if (is != null) { is.close(); }
        }
        return baos.toByteArray();
    }

    /**
     * Metoda koja pretvara file u base64 String...
     */
    public String fileToBase64String (File f) throws IOException {
        // Same read loop as fileToByteArray; errors are printed and rethrown to the caller.
        int read = 0;
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream baos = null;
        InputStream is = null;
        try {
            baos = new ByteArrayOutputStream();
            is = new FileInputStream(f);
            while ((read = is.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (baos != null) { baos.close(); }
            if (is != null) { is.close(); }
        }
        // Base64.DEFAULT breaks the output into 76-character lines ending in newlines; receivers
        // expecting a single line need Base64.NO_WRAP.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Metoda koja pretvara file u inputstream...
     */
    public InputStream fileToInputStream (File f) throws IOException {
        // The caller owns the returned stream and must close it.
        return new FileInputStream(f);
    }

    /**
     * Metoda koja dodaje ManagementFragment...
     */
    public static void openFragment (Activity activity, String nickname, String userId, String selectedUserImage, String selectedUserSex, int userColor){
        // Removes the private, audio and YouTube overlays, then adds a new ManagementWindow on top
        // of constraintLayoutIndex with a back-stack entry, so Back closes it.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (privateWindow != null){
                            IndexActivity.removeFragment(privateWindow);
                        }
                        if (audioWindow != null){
                            IndexActivity.removeFragment(audioWindow);
                        }
                        if (youtubeWindow != null){
                            IndexActivity.removeFragment(youtubeWindow);
                        }
                        // The static field is replaced with the new window, and
                        // openPrivateFragment later removes this instance through the field.
                        managementWindow = new ManagementWindow();
                        Bundle args = new Bundle();
                        args.putString("nickname", nickname);
                        args.putString("selecteduserid", userId);
                        args.putString("selecteduserimage", selectedUserImage);
                        args.putString("spol", selectedUserSex);
                        args.putInt("usercolor", userColor);
                        // The fragment reads these values by key from its arguments, so renaming a
                        // key here means renaming it where the Bundle is read.
                        managementWindow.setArguments(args);
                        ((IndexActivity)activity).getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.constraintLayoutIndex, managementWindow)
                                .addToBackStack(null)
                                .commit();
                    }
                }
        );
    }


    /**
     * Metoda koja otvara audio player...
     */
    public static void openAudioFragment (Activity activity, String voicePath, String nickname, String selectedUserImage){
        // Only the audio and YouTube overlays are removed here; an open private or management
        // window stays beneath the new player.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (audioWindow != null){
                            IndexActivity.removeFragment(audioWindow);
                        }
                        if (youtubeWindow != null){
                            IndexActivity.removeFragment(youtubeWindow);
                        }
                        // voicePath is passed through as given; the player fragment decides how to
                        // load it.
                        audioWindow = new AudioPlayerFragment();
                        Bundle args = new Bundle();
                        args.putString("voicePath", voicePath);
                        args.putString("nickname", nickname);
                        args.putString("selecteduserimage", selectedUserImage);
                        audioWindow.setArguments(args);
                        ((IndexActivity)activity).getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.constraintLayoutIndex, audioWindow)
                                .addToBackStack(null)
                                .commit();
                    }
                }
        );
    }

    /**
     * Metoda koja otvara youtube plejer...
     */
    public static void openYoutubeFragment (Activity activity, String youtubeUrl, String nickname, String selectedUserImage){
        // The audio overlay and any existing YouTube window are removed before the new player is
        // added, so at most one media overlay stays in the static fields.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (audioWindow != null){
                            IndexActivity.removeFragment(audioWindow);
                        }
                        // The inner YouTube player fragment is removed before its container, so
                        // the player does not outlive the window that holds it.
                        if (youtubeWindow != null){
                            //Ukloni i mYoutubePlayerFragment
                            if (YouTubeFragment.mYoutubePlayerFragment != null){
                                IndexActivity.removeYouTubeFragment(activity, YouTubeFragment.mYoutubePlayerFragment);
                            }
                            IndexActivity.removeFragment(youtubeWindow);
                        }
                        // The new window becomes the static youtubeWindow that the next call to
                        // this method or openAudioFragment removes.
                        youtubeWindow = new YouTubeFragment();
                        Bundle args = new Bundle();
                        args.putString("youtubeUrl", youtubeUrl);
                        args.putString("nickname", nickname);
                        args.putString("selecteduserimage", selectedUserImage);
                        youtubeWindow.setArguments(args);
                        ((IndexActivity)activity).getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.constraintLayoutIndex, youtubeWindow)
                                .addToBackStack(null)
                                .commit();
                    }
                }
        );
    }

    /**
     * Metoda koja dodaje PrivateFragment...
     */
    public static void openPrivateFragment (Activity activity, String nickname, String userId, String selectedUserImage, int userColor){
        // Closes the management window first, so selecting private chat from it replaces that
        // overlay rather than stacking on top of it.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (managementWindow != null){
                            IndexActivity.removeFragment(managementWindow);
                        }
                        // Unlike the other windows, PrivateWindow takes the activity in its
                        // constructor as well as the Bundle arguments.
                        privateWindow = new PrivateWindow(activity);
                        Bundle args = new Bundle();
                        args.putString("nickname", nickname);
                        args.putString("selecteduserid", userId);
                        args.putString("selecteduserimage", selectedUserImage);
                        args.putInt("usercolor", userColor);
                        privateWindow.setArguments(args);
                        ((IndexActivity)activity).getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.constraintLayoutIndex, privateWindow)
                                .addToBackStack(null)
                                .commit();
                    }
                }
        );
    }

    /**
     * Helper metoda koja sakriva PrivateFragment...
     */
    public static void hidePrivateFragment (Activity activity, PrivateWindow pWindow){
        // hide keeps the fragment added with its state and only makes its view invisible;
        // showPrivateFragment reverses this on the same instance.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ((IndexActivity)activity).getSupportFragmentManager()
                                .beginTransaction()
                                .hide(pWindow)
                                .commit();
                    }
                }
        );
    }

    /**
     * Helper metoda koja prikazuje PrivateFragment...
     */
    public static void showPrivateFragment (Activity activity, PrivateWindow pWindow){
        // pWindow must still be added to the manager, for example after hidePrivateFragment, or
        // the transaction has nothing to show.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        ((IndexActivity)activity).getSupportFragmentManager()
                                .beginTransaction()
                                .show(pWindow)
                                .commit();
                    }
                }
        );
    }

    /**
     * Metoda koja dohvaća sliku odnosno bitmap od URLa slike
     */
    public Bitmap getBitmapFromUrl (Activity activity, String imgurl){
        // The image is loaded on a separate thread, but join makes the calling thread wait until
        // it finishes, so the method returns the finished bitmap.
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + imgurl, activity, 0.0F);
                imageBitmap = gui.getImage();
            }
        });
        t1.start();
        try {
            // join also makes the worker's write to imageBitmap visible to this thread; if the
            // wait is interrupted, the field may still hold a bitmap from an earlier call.
            t1.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // May be null when GetUserImageAsync yields no image.
        return imageBitmap;
    }

    /**
     * Metoda koja pretvara bitmap u ImageView...
     */
    public AppCompatImageView createImage (Activity activity, String imgurl, int widthValue, int heightValue, int roundPixels){
        // Builds a fixed-size image view with 5-pixel margins on each side and left gravity, using
        // getLayoutParams.
        AppCompatImageView img = new AppCompatImageView(activity);
        // widthValue and heightValue serve as both layout size and bitmap size, so they must be
        // positive pixel counts; MATCH_PARENT or WRAP_CONTENT would make createScaledBitmap throw
        // IllegalArgumentException.
        img.setLayoutParams(getLayoutParams(widthValue,heightValue,Gravity.LEFT,5,5,5,5));
        //Sliku učitati u pozadinskom threadu...
        Thread t1 = new Thread(new Runnable() {
            public void run() {
                GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + imgurl, activity, roundPixels);
                imageBitmap = gui.getImage();
            }
        });
        // The caller blocks until the loader thread ends; roundPixels is passed to
        // GetUserImageAsync.
        t1.start();
        try {
            t1.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //U ovom threadu... Slika koja se nije mogla dohvatiti (null) ostavlja prazan pogled.
        img.setImageBitmap(imageBitmap == null ? null : Bitmap.createScaledBitmap(imageBitmap, widthValue,heightValue,false));
        // The bitmap is stretched to exactly width by height with filtering off, so aspect ratio
        // is not kept; for example, a 200x100 image becomes a square at 64x64.
        return img;
    }

    /**
     * Metoda koja napravi toast... Odgovor null (neuspjeli poziv servera) prikazuje se kao greška.
     */
    public void showToast (Activity activity, String str){
        // May be called from any thread; the toast is shown on the UI thread for the long
        // duration.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getBaseContext(), str != null ? str : ApiCall.GENERAL_ERROR, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Metoda koja napravi toast statično...
     */
    public static void showToastStatic (Activity activity, String str){
        // Unlike showToast, a null str is passed to Toast.makeText unchanged instead of being
        // replaced with an error text.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getBaseContext(), str, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Metoda koja vraća popis parametara za requeste...
     */
    public List<NameValuePair> getParams (Activity activity){
        // Collects the five stored values into form pairs in a fixed order for httpPost; a key
        // never saved yields a pair with a null value.
        Repo r = new Repo();
        String cid = r.getSharedPreferences(activity, "cid");
        String cse = r.getSharedPreferences(activity, "cse");
        String crl = r.getSharedPreferences(activity, "crl");
        String gst = r.getSharedPreferences(activity, "gst");
        String lang = r.getSharedPreferences(activity, "lang");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cid", cid));
        params.add(new BasicNameValuePair("cse", cse));
        params.add(new BasicNameValuePair("crl", crl));
        params.add(new BasicNameValuePair("gst", gst));
        params.add(new BasicNameValuePair("lang", lang));
        return params;
    }

    /**
     * Metoda vraća tekst iz JSON-a
     */
    public String getTextFromJson (String jsonString){
        // Decodes a JSON string literal into plain text, for example "\"abc\"" to abc; malformed
        // JSON throws JsonSyntaxException to the caller.
        Gson gson = new Gson();
        return gson.fromJson(jsonString, String.class);
    }

    /**
     * Metoda vraća Usere iz JSON Arraya...
     */
    public static ArrayList<User> getUsersArray (JsonArray ja) throws JSONException, ParseException {
        // Three outcomes: an empty list for a null array, a full list when every element is an
        // object, and null as soon as any element fails.
        Repo repo = new Repo();
        ArrayList<User> usersList = new ArrayList<User>();
        int i = 0;
        if (ja != null) {
            try {
                while (i < ja.size()) {
                    JsonObject userJson = ja.get(i).getAsJsonObject();
                    // Missing or JSON-null fields come back as null from getValueFromJsonObject
                    // and go into the User as null rather than stopping the loop.
                    String IDUser = repo.getValueFromJsonObject(userJson, "ID");
                    String Username = repo.getValueFromJsonObject(userJson, "Username");
                    String HexColor = repo.getValueFromJsonObject(userJson, "HexColor");
                    String NicknameHexColor = repo.getValueFromJsonObject(userJson, "NicknameHexColor");
                    String ProfileImage = repo.getValueFromJsonObject(userJson, "ProfileImage");
                    // Only id, profile image, username and the two color fields come from JSON;
                    // all other constructor arguments are empty strings.
                    User u = new User(IDUser, ProfileImage, "", "", Username, "", "", "", "", HexColor,
                            NicknameHexColor, "", "");
                    usersList.add(u);
                    i++;
                }
            }
            catch(Exception e){
                // Any failure, such as a non-object element, discards the users read so far and
                // returns null.
                System.out.println(ApiCall.GENERAL_ERROR + " - " + e.getMessage());
                return null;
            }
        }
        return usersList;
    }

    /**
     * Each argument must be in #RRGGBB form: the first character is skipped and the next six are
     * read as hex pairs, so "#FF8000" gives red 255, green 128, blue 0. A shorter string throws
     * StringIndexOutOfBoundsException and non-hex digits throw NumberFormatException.
     */
    public static ArrayList<Integer> hex2RgbArray(String c1, String c2, String c3) {
        //HEX - > BOJA1.
        int Red1 = Integer.valueOf( c1.substring( 1, 3 ), 16 );
        int Green1 = Integer.valueOf( c1.substring( 3, 5 ), 16 );
        int Blue1 = Integer.valueOf( c1.substring( 5, 7 ), 16 );
        //HEX - > BOJA2.
        int Red2 = Integer.valueOf( c2.substring( 1, 3 ), 16 );
        int Green2 = Integer.valueOf( c2.substring( 3, 5 ), 16 );
        int Blue2 = Integer.valueOf( c2.substring( 5, 7 ), 16 );
        //HEX - > BOJA3.
        int Red3 = Integer.valueOf( c3.substring( 1, 3 ), 16 );
        int Green3 = Integer.valueOf( c3.substring( 3, 5 ), 16 );
        int Blue3 = Integer.valueOf( c3.substring( 5, 7 ), 16 );
        //RGB()
        int RGB1 = Color.argb(255, Red1, Green1, Blue1);
        int RGB2 = Color.argb(255, Red2, Green2, Blue2);
        int RGB3 = Color.argb(255, Red3, Green3, Blue3);
        ArrayList<Integer> lista = new ArrayList<Integer>();
        lista.add(RGB1);
        lista.add(RGB2);
        lista.add(RGB3);
        return lista;
    }

    /**
     * rgbArray must hold at least three colors, as from hex2RgbArray; only the first three are
     * used.
     */
    public static TextView colorTextView (TextView textView, ArrayList<Integer> rgbArray){
        //OBOJANI TEKST.
        TextPaint paint = textView.getPaint();
        // The gradient width comes from the text at call time; if the text changes later, the
        // shader keeps its old width until this is called again.
        float width = paint.measureText(textView.getText().toString());
        // The gradient runs diagonally from the top-left corner to the text's width and size; with
        // null positions the three colors are evenly spaced, and REPEAT tiles them past that span.
        Shader textShader = new LinearGradient(0, 0, width, textView.getTextSize(),
                new int[]{rgbArray.get(0),rgbArray.get(1),rgbArray.get(2)},
                null, Shader.TileMode.REPEAT);
        // The shader is set on the view's own paint, so the view passed in is modified and the
        // same object is returned.
        textView.getPaint().setShader(textShader);
        //Vrati objekt sa obojanim tekstom.
        return textView;
    }

    /**
     * Metoda koja vraća postavljen i spreman objekt za snimanje audio poruke...
     */
    public MediaRecorder getMediaRecorder (String mFileName){
        // The new recorder replaces the one in mRecorder; the caller still has to call prepare and
        // start, then stop and release it.
        mRecorder = new MediaRecorder();
        // Sampling and bit rate may be set in any order relative to the others, but must come
        // before prepare.
        mRecorder.setAudioSamplingRate(ApiCall.MAX_SAMPLING_RATE);
        mRecorder.setAudioEncodingBitRate(ApiCall.MAX_BIT_RATE);
        //Postavi audio source.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //Postavi izlazni format.
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        //Postavi audio enkoder.
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // MediaRecorder requires the audio source before the output format, and the format before
        // the encoder and output file, so the order of these calls must stay.
        mRecorder.setOutputFile(mFileName);
        //Maksimalno trajanje audio datoteke.
        mRecorder.setMaxDuration(ApiCall.MAX_AUDIO_DURATION);
        // When MAX_AUDIO_DURATION is reached, the recorder stops on its own and reports this
        // through its info listener.
        return mRecorder;
    }

    /**
     * Metoda koja vraća WebView objekt s učitanim HTML sadržajem...
     */
    public static WebView getWebViewStatic (String url, WebView wv){
        // url is inserted as markup inside the body, not loaded as an address, so the caller
        // passes an HTML fragment such as an iframe tag.
        String frameVideo = "<html><body style=\"padding:0px;margin:0px;\">" + url + "</body></html>";
        //Postavi postavke.
        wv.getSettings().setJavaScriptEnabled(true);
        //Definiraj parametre za WebView.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(450, 340);
        // Fixed 450x340 pixel view pinned to the top of a RelativeLayout parent; JavaScript is
        // enabled above for embedded players.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        //Ukloni padding.
        wv.setPadding(0, 0, 0, 0);
        //Postavi parametre.
        wv.setLayoutParams(params);
        //Učitaj podatke.
        wv.loadData(frameVideo, "text/html", "utf-8");
        // loadData puts the HTML in a data URI, so relative links in the fragment have no base
        // address to resolve against.
        return wv;
    }

    /**
     * Metoda koja dohvaća youtube url...
     */
    public String getYoutubeUrl (String msg){
        // Takes the src value after the exact iframe marker up to the next quote, then the part
        // after embed/; for src "…/embed/abc123" it returns abc123. A message without the marker
        // or embed/ throws ArrayIndexOutOfBoundsException.
        return msg.split("</span><span><iframe width=\"160\" height=\"120\" src=\"")[1].split("\"")[0].split("embed/")[1];
    }

    /**
     * Metoda koja briše SharedPreferences...
     */
    public static void deleteSharedPreferences (Activity activity, String val){
        // Static counterpart of removeSharedPreferences without the try block, so a failure
        // reaches the caller.
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().remove(val).apply();
    }

    /**
     * Metoda koja provjerava da li postoji SharedPreference...
     */
    public static boolean checkIfSharedPreferenceExist (Activity activity, String val){
        // Checks for the key only; a key stored with a null or empty value still counts as
        // present.
        if (PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).contains(val)){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Metoda koja forsira spinner na viewu...
     */
    public static void showSpinner (Activity activity, boolean isPrivate){
        // Picks the spinner pair from the layout: private IDs when isPrivate, profile IDs for an
        // activity whose class is ProfileActivity, otherwise the default IDs. The chosen views are
        // kept in the static fields for hideSpinner.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!isPrivate) {
                            // The match is on the simple class name, so renaming that activity
                            // class would send it to the default IDs.
                            if (!activity.getClass().getSimpleName().equals("ProfileActivity")) {
                                spinnerLayout = activity.findViewById(R.id.backgroundSpinner);
                                spinnerWrapper = activity.findViewById(R.id.spinnerWrapper);
                            }
                            else{
                                spinnerLayout = activity.findViewById(R.id.profileBackgroundSpinner);
                                spinnerWrapper = activity.findViewById(R.id.profileSpinnerWrapper);
                            }
                        }
                        else{
                            spinnerLayout = activity.findViewById(R.id.privateBackgroundSpinner);
                            spinnerWrapper = activity.findViewById(R.id.privateSpinnerWrapper);
                        }
                        //Postavi spinner ispred ostalih viewova...
                        spinnerLayout.bringToFront();
                        // bringToFront reorders the views only within their own parents, so each
                        // must sit in the container it should cover.
                        spinnerWrapper.bringToFront();
                        //Prikaži spinner
                        spinnerLayout.setVisibility(View.VISIBLE);
                        spinnerWrapper.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * Metoda koja sakriva spinner na viewu...
     */
    public static void hideSpinner (Activity activity){
        // Relies on an earlier showSpinner having set spinnerLayout and spinnerWrapper; both are
        // set to GONE only while the layout is visible.
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Because runOnUiThread queues posted work in order, a hide posted after a
                        // show from the same background thread runs after it.
                        if (spinnerLayout.getVisibility() == View.VISIBLE) {
                            spinnerLayout.setVisibility(View.GONE);
                            spinnerWrapper.setVisibility(View.GONE);
                        }
                    }
                }
        );
    }

    /**
     * Decodes the drawable resource, copies it to a mutable ARGB_8888 bitmap and scales it to w by
     * h pixels for use as an EditText icon.
     */
    public static BitmapDrawable getEditTextIcon (Activity activity, int resource, int w, int h) {
        Bitmap img = BitmapFactory.decodeResource(activity.getResources(), resource);
        // decodeResource may already scale the image for screen density; the final size is still
        // exactly w by h, and w or h at zero or below throws IllegalArgumentException.
        Bitmap output = Bitmap.createScaledBitmap(img.copy(Bitmap.Config.ARGB_8888, true), w, h, false);
        return new BitmapDrawable(activity.getResources(), output);
    }

}
