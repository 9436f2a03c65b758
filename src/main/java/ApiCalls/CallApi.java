/*
 * Sends multipart POST requests to a server and acts on the answers. Both entry points get a
 * client from getTrustHttpClient, which wraps the SSL context from trustCerts. Each then adds
 * every name-value pair as a UTF-8 text part, runs the request on a new thread and joins it, so
 * the caller blocks until the answer has been handled. CallApi also adds an "img" part chosen from
 * static selection and recording flags on the activity classes, then acts on the answer according
 * to opt. GeneralCallApi only hands back the raw answer, passed through the static responseString
 * field.
 */
package ApiCalls;

import Repository.Repo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.telravio.hr.IndexActivity;
import com.telravio.hr.MainActivity;
import com.telravio.hr.PrivateWindow;
import com.telravio.hr.ProfileActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.JSONException;

/**
 * The class is abstract and holds only static members, so it is used without creating instances.
 */
public abstract class CallApi {

    /**
     * Cleared at the start of each GeneralCallApi call, written by its worker thread and read after
     * join(), which guarantees the write is visible. Both methods are static synchronized, so only
     * one call runs at a time.
     */
    private static String responseString;

    //SSL KONTEKST SA SISTEMSKIM POUZDANIM CERTIFIKATIMA
    public static SSLContext trustCerts(final Activity activity) {

        final Repo r = new Repo();
        try {

            // Passing null key managers and null trust managers to init makes the JSSE provider
            // use its default managers, so server certificates are checked against the platform's
            // installed trust roots.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());

            return sc;

        } catch (Exception e1) {
            // The caller receives null after the toast is shown.
            r.showToast(activity, ApiCall.INTERNAL_ERROR_5);
            return null;
        }

    }

    public static CloseableHttpClient getTrustHttpClient(final Activity activity) {

        final Repo r = new Repo();

        try {
            SSLContext sslcontext = trustCerts(activity);
            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                    sslcontext);
            return HttpClients.custom().setSSLSocketFactory(sslsf).build();
        } catch (Exception e) {
            e.printStackTrace();
            r.showToast(activity, ApiCall.INTERNAL_ERROR_5 + " " + e.getMessage());
            // If building the custom client fails, callers get the library's default client
            // instead of an exception.
            return HttpClients.createDefault();
        }

    }

    //CALLAPI KORISTIMO ZA SLANJE PORUKA I SLANJE VOICE RECORDA
    public synchronized static boolean CallApi(final String hostUrl, final List<NameValuePair> params, final Activity activity, final int opt, final String wantedKey) throws InterruptedException, IOException {

        // opt selects both the "img" part and how the answer is handled: 2 may attach a picked
        // image or a recorded voice file, 1 loads index data, and any other value treats the
        // answer as a login reply read under wantedKey.
        final Repo repo = new Repo();
        final CloseableHttpClient client = getTrustHttpClient(activity);
        final HttpPost httpPost = new HttpPost(hostUrl);
        httpPost.addHeader("Accept-Encoding", "gzip, deflate");
        final MultipartEntityBuilder meb = MultipartEntityBuilder.create();
        meb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        final HttpContext localContext = new BasicHttpContext();

        try {

            if(opt == 2) {

                final String mFileName;
                final FileBody cbFile;
                final File file;

                // The image checks run in a fixed order: an IndexActivity image wins over a
                // ProfileActivity image, which wins over a PrivateWindow image. For example, with
                // the index and private flags both set, only the index image is sent.
                if (IndexActivity.IS_IMAGE_SELECTED || PrivateWindow.IS_PRIVATE_IMAGE_SELECTED || ProfileActivity.IS_PROFILE_IMAGE_SELECTED) {

                    final Bitmap bitmap;

                    if (IndexActivity.IS_IMAGE_SELECTED) {
                        bitmap = repo.createBitmapFromUri(activity, IndexActivity.odabranaSlika.getData());
                    } else if (ProfileActivity.IS_PROFILE_IMAGE_SELECTED) {
                        bitmap = repo.createBitmapFromUri(activity, ProfileActivity.odabranaSlika.getData());
                    } else {
                        bitmap = repo.createBitmapFromUri(activity, PrivateWindow.odabranaPrivatnaSlika.getData());
                    }

                    // A random UUID file name keeps each upload from overwriting an earlier file,
                    // and the server receives the same name as the part's file name.
                    final File f = repo.bitmapToFile(activity, bitmap, UUID.randomUUID().toString() + ".png");
                    meb.addPart("img", new FileBody(f, ContentType.DEFAULT_BINARY, f.getName()));
                } else {

                    // With no image selected, a recording from IndexActivity is checked before one
                    // from PrivateWindow. The recording is read from the path stored in the static
                    // mFileName.
                    if (IndexActivity.IS_VOICE_RECORDED) {
                        System.out.println("FILE PATH " + IndexActivity.mFileName);
                        mFileName = IndexActivity.mFileName;
                        file = new File(mFileName);
                        cbFile = new FileBody(file);
                        meb.addPart("img", cbFile);

                        // Clearing the flag keeps the next opt 2 call from attaching the same
                        // recording again.
                        IndexActivity.IS_VOICE_RECORDED = false;
                        IndexActivity.toggleVoiceRecordBtnImage(activity);

                    } else if (PrivateWindow.IS_PRIVATE_VOICE_RECORDED) {

                        System.out.println("FILE PATH " + PrivateWindow.mFileName);
                        mFileName = PrivateWindow.mFileName;
                        file = new File(mFileName);
                        cbFile = new FileBody(file);
                        meb.addPart("img", cbFile);

                        PrivateWindow.IS_PRIVATE_VOICE_RECORDED = false;
                        PrivateWindow.toggleVoiceRecordBtnImage(activity);


                    }else {

                        // When nothing is selected or recorded, an empty text "img" part is still
                        // sent.
                        meb.addTextBody("img", "", ContentType.create("text/plain", Consts.UTF_8));
                    }
                }

            }else {

                meb.addTextBody("img", "", ContentType.create("text/plain", Consts.UTF_8));
            }


            // A pair that fails to add is logged and skipped, and the remaining pairs are still
            // added.
            int i = 0;
            while (i < params.size()) {

                try {
                    //DODAVANJE POSTA ZA TEXT ILI BUFF SA SLIKOM
                    meb.addTextBody(params.get(i).getName(), params.get(i).getValue(), ContentType.create("text/plain", Consts.UTF_8));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                i++;
            }

        } catch (Exception e) {
            // After this toast the request is still built and sent with whatever parts were added
            // before the failure.
            repo.showToast(activity, ApiCall.INTERNAL_ERROR_1);
        }


        // The entity is built on the calling thread, and the worker thread only executes the
        // finished request.
        final HttpEntity entity = meb.build();
        httpPost.setEntity(entity);

        Runnable sendRequest = new Runnable() {
            @Override
            public synchronized void run() {

                try {
                    //UPISUJEMO PODATKE U POST
                    CloseableHttpResponse response = client.execute(httpPost, localContext);
                    // This local variable shadows the static field, so CallApi never changes what
                    // GeneralCallApi returns.
                    final String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

                    System.out.println("RESP " + responseString);
                    try {

                        switch (opt) {

                            case 1:

                                // The substring test only decides whether to try parsing the
                                // answer as a single JSON string. For example, a body of "kicked"
                                // in quotes parses to kicked and logs the user out. An array that
                                // merely contains the word makes fromJson throw, which leaves odg
                                // empty, and the answer is then loaded as index data.
                                if(responseString.contains("kicked") || responseString.contains("banned")) {

                                    String odg = "";

                                    try {

                                        Gson gson = new Gson();
                                        odg = gson.fromJson(responseString, String.class);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // A non-empty string other than kicked or banned matches
                                    // neither branch, so the answer is dropped without any action.
                                    if (!odg.equals("")) {
                                        if (odg.equals("kicked") || odg.equals("banned")) {
                                            // logoutUser opens the login screen, so it runs on the UI thread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    IndexActivity.logoutUser(activity);
                                                }
                                            });
                                        }
                                    } else {

                                        //UZMEMO PODATKE U RESPONSEU I PRETVORIMO GA U JSONARRAY
                                        JsonArray ja = repo.jsonToJsonArray(responseString);

                                        //KREIRAMO NOVI OBJEKT APICALL
                                        ApiCall ac = new ApiCall();

                                        //POZIVAMO FUNKCIJU U API CALLU
                                        ac.GetIndexData(ja, activity);
                                    }
                                }else {

                                    //UZMEMO PODATKE U RESPONSEU I PRETVORIMO GA U JSONARRAY
                                    JsonArray ja = repo.jsonToJsonArray(responseString);

                                    //KREIRAMO NOVI OBJEKT APICALL
                                    ApiCall ac = new ApiCall();

                                    //POZIVAMO FUNKCIJU U API CALLU
                                    ac.GetIndexData(ja, activity);
                                }

                                break;

                            case 2:

                                // The answer body is not inspected here. Only ProfileActivity
                                // hides its spinner and shows a toast, and any other activity gets
                                // no visible result.
                                if (activity.getClass().getSimpleName().equals("ProfileActivity")) {

                                    Repo.hideSpinner(activity);
                                    repo.showToast(activity, "Ažurirano.");
                                }
                                break;

                            default:

                                //UZMEMO VRIJEDNOST TRAZENOG KLJUCA IZ RESPONSEA
                                final String jsonStr = repo.jsonToString(responseString, wantedKey);
                                // The value under wantedKey must hold exactly four comma-separated
                                // fields, stored in order as cid, cse, crl and ownerimg. For
                                // example, "7,x,y,z.png" gives four fields and a login. A message
                                // with no comma gives one field, which leads to the logout branch,
                                // where the message is shown as a toast.
                                final String[] resp = jsonStr.split(",");

                                if (resp.length == 4) {

                                    //SPREMIMO CID I SE U STATIC PREF
                                    if (!Repo.checkIfSharedPreferenceExist(activity, "cid")) {

                                        // These values are stored only when no cid exists yet, so
                                        // an earlier identity and its gst and qtd values survive a
                                        // repeated login. The casts require the default branch to
                                        // be called with a MainActivity.
                                        repo.saveSharedPreferences((MainActivity) activity, "cid", resp[0]);
                                        repo.saveSharedPreferences((MainActivity) activity, "cse", resp[1]);
                                        repo.saveSharedPreferences((MainActivity) activity, "crl", resp[2]);
                                        repo.saveSharedPreferences((MainActivity) activity, "ownerimg", resp[3]);
                                        repo.saveSharedPreferences((MainActivity) activity, "gst", "0");
                                        repo.saveSharedPreferences((MainActivity) activity, "qtd", "");
                                    }

                                    //UPISUJEMO U STATIC PREF MO ROOM ID
                                    repo.saveSharedPreferences((MainActivity) activity, "roomid", "1");
                                    // The room and last-message ids are reset on every successful
                                    // login, whether or not a cid already existed.
                                    repo.saveSharedPreferences((MainActivity) activity, "lastmsgid", "0");
                                    repo.saveSharedPreferences((MainActivity) activity, "lastprivatemsgid", "0");

                                    if (!Repo.checkIfSharedPreferenceExist(activity, "mainnotification")) {

                                        // The notification settings are written only when absent,
                                        // so values already stored are kept.
                                        repo.saveSharedPreferences((MainActivity) activity, "mainnotification", "0");
                                        repo.saveSharedPreferences((MainActivity) activity, "privatenotification", "0");
                                    }

                                    if (!Repo.checkIfSharedPreferenceExist(activity, "lang")) {
                                        //SPREMAMO TRENUTNI USER JEZIK NA PHONE
                                        repo.saveSharedPreferences((MainActivity) activity, "lang", "hr");
                                    }


                                    try {
                                        // The activity start is posted to the UI thread because
                                        // the surrounding code runs on the worker thread.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // The instance gives the Intent its class, and
                                                // openActivity posts the start through it.
                                                final Activity indexActivity = new IndexActivity();
                                                final Intent intent = new Intent(activity, indexActivity.getClass());
                                                repo.openActivity(activity, indexActivity, intent);
                                            }
                                        });
                                    } catch (Exception e) {
                                        System.out.println("Greška prilikom logina. " + e.getMessage());
                                    }

                                } else {

                                    // Any field count other than four logs the user out and shows
                                    // the raw value on the UI thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            IndexActivity.logoutUser(activity);
                                            Toast.makeText(activity.getBaseContext(), jsonStr, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                break;
                        }

                    } catch (final IOException | ParseException e) {

                        // A failure while parsing the answer ends the session. A JSONException,
                        // caught below, is only logged and leaves the user logged in.
                        IndexActivity.logoutUser(activity);
                        repo.showToast(activity, ApiCall.INTERNAL_ERROR_2 + " " + e.getMessage());
                        System.out.println(e.getMessage());
                        e.printStackTrace();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {

                    // A failure to execute the request or to read the response body also logs the
                    // user out.
                    IndexActivity.logoutUser(activity);
                    repo.showToast(activity, ApiCall.INTERNAL_ERROR_3+ " " +e.getMessage());
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                } finally {
                    // The client is closed whether the request succeeded or not.
                    try {
                        client.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        };

        // Android throws NetworkOnMainThreadException for network I/O on the main thread, so the
        // request runs on a new thread while join() still blocks the caller. If the caller is the
        // UI thread, anything the worker posts with runOnUiThread runs only after this method
        // returns.
        final Thread t = new Thread(sendRequest);
        t.start();
        t.join();

        // The result is always true once the worker finishes. Outcomes reach the app through
        // toasts, preferences and activity changes, not through the return value.
        return true;
    }

    //SALJE PARAMETRE I VRACA ODGOVOR SERVERA KAO STRING
    public synchronized static String GeneralCallApi(final String hostUrl, final List<NameValuePair> params, final Activity activity) throws InterruptedException, IOException {

        // Unlike CallApi, this method attaches no "img" part and takes no action on the answer.
        final Repo repo = new Repo();
        final CloseableHttpClient client = getTrustHttpClient(activity);
        final HttpPost httpPost = new HttpPost(hostUrl);
        httpPost.addHeader("Accept-Encoding", "gzip, deflate");
        final MultipartEntityBuilder meb = MultipartEntityBuilder.create();
        meb.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        final HttpContext localContext = new BasicHttpContext();


        int i = 0;
        while (i < params.size()) {
            try {

                meb.addTextBody(params.get(i).getName(), params.get(i).getValue(), ContentType.create("text/plain", Consts.UTF_8));

            } catch (Exception e) {
                e.printStackTrace();
                // The first pair that fails to add stops the call completely: the four refresh
                // flags are cleared, the user is logged out, the client is closed and null is
                // returned before any request is sent.
                ApiCall.messageRefreshFlag = false;
                ApiCall.privateMessageRefreshFlag = false;
                ApiCall.nonReadMessagesRefreshFlag = false;
                ApiCall.friendRequestsRefreshFlag = false;

                IndexActivity.logoutUser(activity);
                repo.showToast(activity, ApiCall.INTERNAL_ERROR_7);
                client.close();
                return null;
            }
            i++;

        }

        final HttpEntity entity = meb.build();
        httpPost.setEntity(entity);

        // A failed call returns null, never the answer of an earlier call.
        responseString = null;
        Thread t = new Thread(new Runnable() {
            @Override
            public synchronized void run() {

                try {
                    //UPISUJEMO PODATKE U POST
                    CloseableHttpResponse response = client.execute(httpPost, localContext);
                    // This writes the static field, which the calling thread reads after join().
                    responseString = EntityUtils.toString(response.getEntity(), "UTF-8");

                    System.out.println("RESPONSE MSG " + responseString);

                } catch (IOException e) {

                    // A network failure is only logged here. The caller gets null, as after a
                    // parameter that fails to add.
                    e.printStackTrace();
                } finally {
                    // The client is closed whether the request succeeded or not.
                    try {

                        client.close();


                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }

            }
        });
        t.start();
        t.join();

        // The field is read while the class lock is still held, so no other GeneralCallApi call
        // can overwrite it between join() and this return.
        return responseString;
    }
}
