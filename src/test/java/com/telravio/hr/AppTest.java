package com.telravio.hr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ApiCalls.ApiCall;
import ReCaptcha.ReCaptcha_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import chatserver.ChatServer;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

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

    @Before
    public void startServer() throws Exception {
        server = ChatServer.start(0);
        ApiCall.hostUrl = "http://localhost:" + server.port();
        ReCaptcha_2.verifyUrl = ApiCall.hostUrl + "/recaptcha/api/siteverify";
        // a new process would start with these
        IndexActivity.doShowTheme = false;
        ApiCall.lastDeletedArray = new ArrayList<>();
        ApiCall.rm = null;
    }

    @After
    public void stopAll() {
        ApiCall.InterruptRefreshMessages();
        PrivateWindow.InterruptRefreshPrivateMessages();
        NonreadMessagesStyling.InterruptRefreshNonreadMessages();
        FriendRequestsStyling.InterruptRefreshFriendRequests();
        server.stop();
    }

    /** Lets the main looper run until the condition holds (background work may post to it). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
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
