/*
 * Declares the operations an implementation must provide. Every one takes the caller's Activity
 * and returns a boolean outcome, and I/O and other checked exceptions pass up to the caller.
 */
package Interfaces;

import android.app.Activity;

import com.google.gson.JsonArray;

import java.io.IOException;
import java.text.ParseException;

import org.json.JSONException;

public interface IApiCalls {

    public boolean Login(Activity activity) throws IOException, InterruptedException;
    public boolean RegisterUser(Activity activity, String token) throws IOException;
    public boolean ResetPass(Activity activity) throws IOException;
    public boolean SendResetEmail(Activity activity) throws IOException;
    /**
     * apiPath, roomId and activeUsers all arrive as plain strings, and any format they need is
     * left to the implementation.
     */
    public boolean GetData(Activity activity, String apiPath, String roomId, String activeUsers) throws IOException, InterruptedException;
    public boolean SendMainMessage(Activity activity, String message) throws IOException, InterruptedException;

    boolean GetIndexData(JsonArray array, Activity activity) throws IOException, JSONException, ParseException;
}
