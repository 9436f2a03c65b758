package com.telravio.hr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ApiCalls.ApiCall;
import ReCaptcha.ReCaptcha_2;
import Repository.Repo;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.RuntimeEnvironment;

import chatserver.ChatServer;

import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.HttpMultipartMode;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as a user does: from MainActivity, against the chat server stand-in started on a
 * free port for each test. Each test ends logged out, with the refresh loops stopped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ChatServer server;
    /** What the app's background threads threw and did not catch during the test. */
    protected final List<Throwable> thrown = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler handler;
    /** The slow network of holdImages, or null. */
    private HttpServer proxy;
    private final CountDownLatch imagesHeld = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        server = ChatServer.start(0);
        ApiCall.hostUrl = "http://localhost:" + server.port();
        ReCaptcha_2.verifyUrl = ApiCall.hostUrl + "/recaptcha/api/siteverify";
        // a new process would start with these; statics outlive the screens of earlier tests
        IndexActivity.doShowTheme = false;
        ApiCall.lastDeletedArray = new ArrayList<>();
        ApiCall.rm = null;
        Repo.managementWindow = null;
        Repo.privateWindow = null;
        Repo.audioWindow = null;
        Repo.youtubeWindow = null;
        YouTubeFragment.mYoutubePlayerFragment = null;
        IndexActivity.IS_IMAGE_SELECTED = false;
        IndexActivity.IS_VOICE_RECORDED = false;
        PrivateWindow.IS_PRIVATE_IMAGE_SELECTED = false;
        PrivateWindow.IS_PRIVATE_VOICE_RECORDED = false;
        ProfileActivity.IS_PROFILE_IMAGE_SELECTED = false;
    }

    @After
    public void stopAll() {
        ApiCall.InterruptRefreshMessages();
        PrivateWindow.InterruptRefreshPrivateMessages();
        NonreadMessagesStyling.InterruptRefreshNonreadMessages();
        FriendRequestsStyling.InterruptRefreshFriendRequests();
        if (proxy != null) {
            imagesHeld.countDown();
            proxy.stop(0);
            ((ExecutorService) proxy.getExecutor()).shutdownNow();
        }
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Lets the main looper run until the condition holds (background work may post to it). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            pause();
        }
        fail("timed out waiting for " + what);
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, waited for and started in turn. */
    protected static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil("a " + type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && !type.getName().equals(i.getComponent().getClassName())) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        ActivityController<T> c = Robolectric.buildActivity(type, started[0]);
        return c.setup().get();
    }

    /** Turns the phone: Android builds the screen anew from its saved state. Returns the new screen. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T turn(T activity) {
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a.getClass() == activity.getClass() && a != activity).findFirst().orElseThrow();
    }

    /** Logs in through the login screen and returns the chat screen once its room has loaded. */
    protected IndexActivity login(String username, String password) {
        MainActivity main = startApp();
        type(main, R.id.editTextLoginUsername, username);
        type(main, R.id.editTextLoginPass, password);
        click(main, R.id.btnLogin);
        IndexActivity index = next(IndexActivity.class);
        waitUntil("the room", () -> ((ViewGroup) index.findViewById(R.id.main_messages_layout)).getChildCount() > 0);
        return index;
    }

    /**
     * Logs out with the chat screen's button and destroys the finished chat screen as Android would
     * (Robolectric leaves that to the test).
     */
    protected static void logout(IndexActivity index) {
        click(index, R.id.btn_logout);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(index);
        instrumentation.callActivityOnStop(index);
        instrumentation.callActivityOnDestroy(index);
    }

    /** Whether some thread is running the named method of the app. */
    protected static boolean running(String method) {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> in(stack, method));
    }

    /** Whether the stack is inside the named method. */
    private static boolean in(StackTraceElement[] stack, String method) {
        return Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals(method));
    }

    /** Taps the own image on the chat screen, which opens the own profile. */
    protected static void tapOwnImage(IndexActivity index) {
        ((ViewGroup) index.findViewById(R.id.owner_image_holder)).getChildAt(0).performClick();
    }

    /**
     * Taps at the moment a server answer is being handed to the screen: the main thread's queue is
     * held, so the thread that runs the named method waits there with its answer and goes on only
     * after the tap. An answer of another refresh that comes first is let through at once, as it
     * may keep the wanted call from the server (CallApi lets one call run at a time).
     */
    protected static void tapWhileAnAnswerArrives(String method, Runnable tap) {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            List<Thread> ahead;
            synchronized (queue) {
                do {
                    if (!posting(method).isEmpty()) {
                        tap.run();
                        return;
                    }
                    ahead = posting(null);
                    pause();
                } while (ahead.isEmpty() && System.currentTimeMillis() < end);
            }
            while (ahead.stream().anyMatch(thread -> in(thread.getStackTrace(), "enqueueMessage"))
                    && System.currentTimeMillis() < end) {
                Thread.onSpinWait();
            }
        }
        fail("no answer came through " + method);
    }

    /** The threads that wait to hand something to the main thread, in the named method (any if null). */
    private static List<Thread> posting(String method) {
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> thread.getKey().getState() == Thread.State.BLOCKED
                && in(thread.getValue(), "enqueueMessage")
                && (method == null || in(thread.getValue(), method)))
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /**
     * A slow network for images: from now on the app reaches the server through a proxy that holds
     * each image answer (a path under ApiCall.imagesUrl) until releaseImages, or for 5 s at most,
     * and passes every other call straight on.
     */
    protected void holdImages() throws IOException {
        String target = ApiCall.hostUrl;
        proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.createContext("/", ex -> {
            try {
                if (ex.getRequestURI().getPath().startsWith(ApiCall.imagesUrl)) {
                    imagesHeld.await(5, TimeUnit.SECONDS);
                }
                HttpURLConnection c = (HttpURLConnection) new URL(target + ex.getRequestURI()).openConnection();
                c.setRequestMethod(ex.getRequestMethod());
                byte[] body = ex.getRequestBody().readAllBytes();
                if (body.length > 0) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                    c.getOutputStream().write(body);
                }
                int status = c.getResponseCode();
                InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
                byte[] answer = in == null ? new byte[0] : in.readAllBytes();
                ex.getResponseHeaders().set("Content-Type", String.valueOf(c.getContentType()));
                ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                ex.getResponseBody().write(answer);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                ex.close();
            }
        });
        proxy.start();
        ApiCall.hostUrl = "http://localhost:" + proxy.getAddress().getPort();
    }

    /** Lets the image answers held by holdImages through, and the later ones at once. */
    protected void releaseImages() {
        imagesHeld.countDown();
    }

    /** The first TextView under root (root included) whose text is exactly the given one, or null. */
    protected static TextView findTextView(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findTextView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs another user in straight at the server, as a second client would: {cid, cse}. */
    protected static String[] session(String user, String pass) throws IOException {
        String value = JsonParser.parseString(api(ApiCall.login, null, "username", user, "password", pass))
                .getAsJsonObject().get("Value").getAsString();
        return Arrays.copyOf(value.split(","), 2);
    }

    /**
     * One call straight to the server (call: an ApiCall path such as ApiCall.sendMainMessage), sent
     * as multipart/form-data like the app sends it: the session's cid and cse unless session is
     * null, then the fields, given as name, value pairs. Returns the server's answer.
     */
    protected static String api(String call, String[] session, String... fields) throws IOException {
        MultipartEntityBuilder form = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        ContentType text = ContentType.create("text/plain", "UTF-8");
        if (session != null) {
            form.addTextBody("cid", session[0], text);
            form.addTextBody("cse", session[1], text);
        }
        for (int i = 0; i < fields.length; i += 2) {
            form.addTextBody(fields[i], fields[i + 1], text);
        }
        HttpPost post = new HttpPost(ApiCall.hostUrl + call);
        post.setEntity(form.build());
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T> T notNull(T t) {
        assertNotNull(t);
        return t;
    }
}
