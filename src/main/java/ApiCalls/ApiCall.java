package ApiCalls;

import Interfaces.IApiCalls;

import Model.Message;
import Model.Room;
import Model.User;

import Repository.Repo;

import Runnables.RGetData;
import Runnables.RLogin;
import Runnables.RRefreshMessages;
import Runnables.RRegister;
import Runnables.RResetPass;
import Runnables.RSendMessage;
import Runnables.RSendResetEmail;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.EditText;

import com.telravio.hr.IndexActivity;
import com.telravio.hr.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Adrese, poruke i postavke chat servera te pozivi koje koriste ekrani za prijavu, registraciju,
 * zaboravljenu lozinku i glavnu sobu.
 */
public class ApiCall extends CallApi implements IApiCalls {

    //ADRESA SERVERA: POSTAVKA "telravio.hostUrl", ZADANO SERVER NA OVOM RACUNALU
    public static String hostUrl = System.getProperty("telravio.hostUrl", "http://localhost:8080");
    public static final String imagesUrl = "/files/";
    public static final String defaultUserImage = "users/default.png";

    public static final String login = "/api/login";
    public static final String register = "/api/register";
    public static final String sendResetEmail = "/api/sendResetEmail";
    public static final String resetPass = "/api/resetPass";
    public static final String mainRoomDataUrl = "/api/mainRoomDataUrl";
    public static final String sendMainMessage = "/api/sendMainMessage";
    public static final String getTheme = "/api/getTheme";
    public static final String privateMessagesUrl = "/api/privateMessagesUrl";
    public static final String sendPrivateMessage = "/api/sendPrivateMessage";
    public static final String getNonreadMessages = "/api/getNonreadMessages";
    public static final String getAllFriendRequests = "/api/getAllFriendRequests";
    public static final String sendFriendRequest = "/api/sendFriendRequest";
    public static final String acceptFriendRequest = "/api/acceptFriendRequest";
    public static final String refuseFriendRequest = "/api/refuseFriendRequest";
    public static final String getAllFriends = "/api/getAllFriends";
    public static final String removeFriend = "/api/removeFriend";
    public static final String sendContactMessage = "/api/sendContactMessage";
    public static final String getAllBannedUsers = "/api/getAllBannedUsers";
    public static final String deleteMessage = "/api/deleteMessage";
    public static final String addRole = "/api/addRole";
    public static final String kickSilenceBanUser = "/api/kickSilenceBanUser";
    public static final String lockChat = "/api/lockChat";
    public static final String unlockChat = "/api/unlockChat";
    public static final String getIsLockedChat = "/api/getIsLockedChat";
    public static final String getIsLockedPrivate = "/api/getIsLockedPrivate";
    public static final String lockPrivate = "/api/lockPrivate";
    public static final String unlockPrivate = "/api/unlockPrivate";
    public static final String getIsIgnored = "/api/getIsIgnored";
    public static final String ignoreUser = "/api/ignoreUser";
    public static final String unignoreUser = "/api/unignoreUser";
    public static final String getProfileDetails = "/api/getProfileDetails";
    public static final String updateProfile = "/api/updateProfile";
    public static final String deleteProfile = "/api/deleteProfile";

    public static final String YOUTUBE_PLAYER_API_KEY = "telravio-youtube-player";

    public static final String GENERAL_ERROR = "Greška!";
    public static final String INTERNAL_ERROR_1 = "Greška prilikom slanja podataka.";
    public static final String INTERNAL_ERROR_2 = "Greška prilikom obrade odgovora servera.";
    public static final String INTERNAL_ERROR_3 = "Greška prilikom spajanja na server.";
    public static final String INTERNAL_ERROR_4 = "Greška prilikom prikaza poruka. ";
    public static final String INTERNAL_ERROR_5 = "Greška sigurne veze.";
    public static final String INTERNAL_ERROR_7 = "Greška u parametrima zahtjeva.";
    public static final String ALL_FIELDS_ARE_REQUIRED = "Sva polja su obavezna.";
    public static final String DELETE_PROFILE_SECURE_QUESTION = "Jeste li sigurni da želite obrisati profil?";
    public static final String DELETE_PROFILE_SECURE_QUESTION_EN = "Are you sure you want to delete your profile?";

    //SNIMANJE GLASOVNIH PORUKA
    public static final int MAX_SAMPLING_RATE = 44100;
    public static final int MAX_BIT_RATE = 96000;
    public static final int MAX_AUDIO_DURATION = 60000;

    //ZASTAVICE OSVJEZAVANJA
    public static boolean messageRefreshFlag = false;
    public static boolean privateMessageRefreshFlag = false;
    public static boolean nonReadMessagesRefreshFlag = false;
    public static boolean friendRequestsRefreshFlag = false;

    public static int activeUsersCountdown = 0;
    public static ArrayList<String> lastDeletedArray = new ArrayList<String>();
    public static RRefreshMessages rm;

    @Override
    public boolean Login(Activity activity) throws IOException, InterruptedException {
        Repo r = new Repo();
        String usr = ((EditText) activity.findViewById(R.id.editTextLoginUsername)).getText().toString();
        String pwd = ((EditText) activity.findViewById(R.id.editTextLoginPass)).getText().toString();
        //PRIJAVA SE PAMTI DOK SE KORISNIK NE ODJAVI
        r.saveSharedPreferences(activity, "usr", usr);
        r.saveSharedPreferences(activity, "pwd", pwd);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", usr));
        params.add(new BasicNameValuePair("password", pwd));
        new RLogin(hostUrl + login, params, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    public boolean RegisterUser(Activity activity, String token) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", fieldText(activity, R.id.editTextRegisterUsername)));
        params.add(new BasicNameValuePair("password", fieldText(activity, R.id.editTextRegisterPass1)));
        params.add(new BasicNameValuePair("password2", fieldText(activity, R.id.editTextRegisterPass2)));
        params.add(new BasicNameValuePair("email", fieldText(activity, R.id.editTextEmail)));
        params.add(new BasicNameValuePair("token", token));
        new RRegister(hostUrl + register, params, activity).run();
        return true;
    }

    @Override
    public boolean ResetPass(Activity activity) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", fieldText(activity, R.id.editTextForgottenPassEmail)));
        params.add(new BasicNameValuePair("code", fieldText(activity, R.id.editTextForgottenPassResetCode)));
        params.add(new BasicNameValuePair("password", fieldText(activity, R.id.editTextForgottenPassPassword)));
        params.add(new BasicNameValuePair("password2", fieldText(activity, R.id.editTextForgottenPassPassword2)));
        new RResetPass(hostUrl + resetPass, params, activity).run();
        return true;
    }

    @Override
    public boolean SendResetEmail(Activity activity) throws IOException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("email", fieldText(activity, R.id.editTextForgottenPassEmail)));
        new RSendResetEmail(hostUrl + sendResetEmail, params, activity).run();
        return true;
    }

    /**
     * apiPath je putanja na serveru, roomId soba koja se sprema kao "roomid", activeUsers "1" kada se
     * traže i sobe s aktivnim korisnicima.
     */
    @Override
    public boolean GetData(Activity activity, String apiPath, String roomId, String activeUsers) throws IOException, InterruptedException {
        Repo r = new Repo();
        r.saveSharedPreferences(activity, "roomid", roomId);
        List<NameValuePair> params = r.getParams(activity);
        params.add(new BasicNameValuePair("roomid", roomId));
        params.add(new BasicNameValuePair("lastmsgid", r.getSharedPreferences(activity, "lastmsgid")));
        params.add(new BasicNameValuePair("activeusers", activeUsers));
        params.add(new BasicNameValuePair("deleted", String.join(",", lastDeletedArray)));
        new RGetData(hostUrl + apiPath, params, activity).run();
        return true;
    }

    @Override
    public boolean SendMainMessage(Activity activity, String message) throws IOException, InterruptedException {
        Repo r = new Repo();
        List<NameValuePair> params = r.getParams(activity);
        params.add(new BasicNameValuePair("msg", message));
        params.add(new BasicNameValuePair("roomid", r.getSharedPreferences(activity, "roomid")));
        params.add(new BasicNameValuePair("qtd", r.getSharedPreferences(activity, "qtd")));
        new RSendMessage(hostUrl + sendMainMessage, params, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        IndexActivity.removeReplyTo(activity);
        return true;
    }

    /**
     * Niz je [sobe, aktivni korisnici, poruke]; poruka je {"Key": autor, "Value": poruka}. Odgovor
     * koji nije niz (null) ne prikazuje nista.
     */
    @Override
    public boolean GetIndexData(JsonArray array, Activity activity) throws IOException, JSONException, ParseException {
        if (array == null) {
            return false;
        }
        Repo r = new Repo();
        ArrayList<Room> rooms = new ArrayList<Room>();
        ArrayList<User> activeUsers = new ArrayList<User>();
        ArrayList<User> authors = new ArrayList<User>();
        ArrayList<Message> messages = new ArrayList<Message>();
        for (int i = 0; i < array.get(0).getAsJsonArray().size(); i++) {
            JsonObject o = array.get(0).getAsJsonArray().get(i).getAsJsonObject();
            rooms.add(new Room(r.getValueFromJsonObject(o, "IDRoom"), r.getValueFromJsonObject(o, "RoomName"), r.getValueFromJsonObject(o, "ForRoles")));
        }
        for (int i = 0; i < array.get(1).getAsJsonArray().size(); i++) {
            JsonObject o = array.get(1).getAsJsonArray().get(i).getAsJsonObject();
            activeUsers.add(new User(r.getValueFromJsonObject(o, "ID"), r.getValueFromJsonObject(o, "ProfileImage"), r.getValueFromJsonObject(o, "Spol"),
                    r.getValueFromJsonObject(o, "RoomID"), r.getValueFromJsonObject(o, "Username"), "", "", "", r.getValueFromJsonObject(o, "Role"),
                    "", "", r.getValueFromJsonObject(o, "BlockedPvt"), ""));
        }
        JsonArray ja = array.get(2).getAsJsonArray();
        for (int i = 0; i < ja.size(); i++) {
            authors.add(new User(r.getValueFromJsonArray(ja, i, "Key", "ID"), r.getValueFromJsonArray(ja, i, "Key", "ProfileImage"), r.getValueFromJsonArray(ja, i, "Key", "Spol"),
                    "", r.getValueFromJsonArray(ja, i, "Key", "Username"), "", "", "", "", r.getValueFromJsonArray(ja, i, "Key", "HexColor"),
                    r.getValueFromJsonArray(ja, i, "Key", "NicknameHexColor"), "", ""));
            messages.add(new Message(r.getValueFromJsonArray(ja, i, "Value", "ID"), r.getValueFromJsonArray(ja, i, "Value", "Message"), r.getValueFromJsonArray(ja, i, "Value", "DateTime"),
                    r.getValueFromJsonArray(ja, i, "Value", "ImagePath"), r.getValueFromJsonArray(ja, i, "Value", "IsDeleted"), r.getValueFromJsonArray(ja, i, "Value", "Quoted"),
                    r.getValueFromJsonArray(ja, i, "Value", "RoomID"), r.getValueFromJsonArray(ja, i, "Value", "VoicePath")));
        }
        try {
            ((IndexActivity) activity).runRoomList(activity, rooms, activeUsers, authors, messages);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    //opcija sleepTime u milisekundama
    public static boolean RefreshMessages(Activity activity, int sleepTime) {
        try {
            messageRefreshFlag = true;
            rm = new RRefreshMessages(activity, mainRoomDataUrl, sleepTime);
            rm.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } catch (Exception ex) {
            System.out.println("Refresh messages error " + ex.getMessage());
            return false;
        }
    }

    public static boolean InterruptRefreshMessages() {
        try {
            messageRefreshFlag = false;
            rm.cancel(true);
            return true;
        } catch (Exception ex) {
            System.out.println("Refresh messages interrupt error " + ex.getMessage());
            return false;
        }
    }

    private static String fieldText(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
