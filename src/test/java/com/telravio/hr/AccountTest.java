/*
 * Drives the account screens end to end against the chat server that AppTest starts for each test.
 * It covers the language flags on the login, registration, forgotten-password and chat screens,
 * login with a right and a wrong password, automatic login on reopening, logout, registration,
 * password reset by a mailed code and guest access. AppTest's next waits for the activity the app
 * started and builds it, so each test's steps must follow the order in which the app opens
 * screens. Session state is read through Repo's shared preferences, and most tests end with logout
 * so the refresh loops stop.
 */
package com.telravio.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ApiCalls.ApiCall;
import Repository.Repo;
import Runnables.RRefreshMessages;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void flagsSwitchEveryAccountAndChatScreenTextAndTheChoiceIsKept() {
        MainActivity main = startApp();
        assertLogin(main, "Korisničko ime", "Lozinka", "Prijava", "Registracija", "Zaboravljena lozinka?");
        click(main, R.id.translate_en_shared);
        assertLogin(main, "Username", "Password", "Log in", "Registration", "Forgot your password?");

        click(main, R.id.textViewRegister);
        RegisterActivity register = next(RegisterActivity.class);
        assertTexts(register, R.id.btnRegister, "Register", R.id.textRegisterInfo, "Registration",
                R.id.textViewLogin, "Log in", R.id.textViewForgottenPass2, "Forgot your password?");
        assertHints(register, R.id.editTextRegisterUsername, "Username", R.id.editTextRegisterPass1, "Password",
                R.id.editTextRegisterPass2, "Repeat password", R.id.editTextEmail, "E-mail address");
        click(register, R.id.translate_cro_shared);
        assertTexts(register, R.id.btnRegister, "Registriraj se", R.id.textRegisterInfo, "Registracija",
                R.id.textViewLogin, "Prijava", R.id.textViewForgottenPass2, "Zaboravljena lozinka?");
        assertHints(register, R.id.editTextRegisterUsername, "Korisničko ime", R.id.editTextRegisterPass1, "Lozinka",
                R.id.editTextRegisterPass2, "Ponovite lozinku", R.id.editTextEmail, "E-mail adresa");
        // Switching back to English before leaving keeps the next screen's expected texts English;
        // otherwise the forgotten-password checks below would fail.
        click(register, R.id.translate_en_shared);

        click(register, R.id.textViewForgottenPass2);
        ForgottenPassActivity forgotten = next(ForgottenPassActivity.class);
        assertTexts(forgotten, R.id.btnSendResetCode, "Send code", R.id.btnResetPass, "Reset password",
                R.id.textViewLogin2, "Log in", R.id.textViewRegister2, "Registration");
        assertHints(forgotten, R.id.editTextForgottenPassEmail, "E-mail address", R.id.editTextForgottenPassResetCode, "Reset code",
                R.id.editTextForgottenPassPassword, "Password", R.id.editTextForgottenPassPassword2, "Repeat password");
        // Only the start of the info text is compared, so the rest of the sentence may change
        // without breaking the test.
        assertTrue(text(forgotten, R.id.textForgottenPassInfo).startsWith("Enter your e-mail address"));
        click(forgotten, R.id.translate_cro_shared);
        assertTexts(forgotten, R.id.btnSendResetCode, "Pošalji kod", R.id.btnResetPass, "Promijeni lozinku",
                R.id.textViewLogin2, "Prijava", R.id.textViewRegister2, "Registracija");
        assertHints(forgotten, R.id.editTextForgottenPassEmail, "E-mail adresa", R.id.editTextForgottenPassResetCode, "Kod za promjenu lozinke",
                R.id.editTextForgottenPassPassword, "Lozinka", R.id.editTextForgottenPassPassword2, "Ponovite lozinku");
        assertTrue(text(forgotten, R.id.textForgottenPassInfo).startsWith("Upišite svoju e-mail adresu"));
        click(forgotten, R.id.translate_en_shared);

        click(forgotten, R.id.textViewLogin2);
        assertLogin(next(MainActivity.class), "Username", "Password", "Log in", "Registration", "Forgot your password?");

        IndexActivity index = login("marko", "lozinka6");
        assertEquals("Type a message…", index.<TextView>findViewById(R.id.editTextMainMessage).getHint().toString());
        assertTexts(index, R.id.btnSendContactMessage, "Send", R.id.textContactNaslov, "Title", R.id.textPorukaNaslov, "Message");
        // The chat screen has its own flag ids, translate_cro here, rather than the shared ones of
        // the account screens.
        click(index, R.id.translate_cro);
        assertHints(index, R.id.editTextMainMessage, "Upišite poruku…", R.id.editTextContactTitle, "Upišite naslov poruke");
        assertTexts(index, R.id.btnSendContactMessage, "Pošalji", R.id.textContactNaslov, "Naslov", R.id.textPorukaNaslov, "Poruka");
        // The choice is stored under the lang key, and the login screen opened after logout must
        // then show the Croatian texts again.
        assertEquals("hr", new Repo().getSharedPreferences(index, "lang"));
        logout(index);
        assertLogin(next(MainActivity.class), "Korisničko ime", "Lozinka", "Prijava", "Registracija", "Zaboravljena lozinka?");
    }

    @Test
    public void rightPasswordOpensTheChatScreenWithTheSessionStored() {
        // A right login stores the user id (16 for this account), a 32-character session key under
        // cse and the value 5 under crl.
        IndexActivity index = login("marko", "lozinka6");
        Repo r = new Repo();
        assertEquals("16", r.getSharedPreferences(index, "cid"));
        assertEquals(32, r.getSharedPreferences(index, "cse").length());
        assertEquals("5", r.getSharedPreferences(index, "crl"));
        logout(index);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageOnTheLoginScreen() {
        MainActivity main = startApp();
        type(main, R.id.editTextLoginUsername, "marko");
        type(main, R.id.editTextLoginPass, "kriva");
        click(main, R.id.btnLogin);
        // The server's error text must arrive as a toast.
        waitForToast("Pogrešna lozinka.");
        // next drops queued starts of other classes until it finds the relaunched login screen, so
        // the null check below proves that no further activity, such as the chat screen, was
        // started.
        assertNoSession(next(MainActivity.class));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void reopeningTheAppLogsInByItselfUntilLogout() {
        IndexActivity first = login("ana", "lozinka7");
        // Finishing the chat screen without logout keeps the stored login, so a fresh login screen
        // fills in the username and opens the chat screen by itself.
        first.finish();
        MainActivity reopened = startApp();
        assertEquals("ana", text(reopened, R.id.editTextLoginUsername));
        IndexActivity index = next(IndexActivity.class);
        assertEquals("17", new Repo().getSharedPreferences(index, "cid"));
        logout(index);
        // Consumes the login screen that logout starts, so the queue is empty before the fresh
        // start below.
        next(MainActivity.class);
        startApp();
        // After logout a fresh start must start nothing once the looper is idle, which shows that
        // the stored login was cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logoutButtonReturnsToLoginClearsTheSessionAndStopsTheRefreshes() {
        IndexActivity index = login("marko", "lozinka6");
        // The room refresh object is kept before logout because logout clears ApiCall.rm, and this
        // same object must end up cancelled.
        RRefreshMessages roomRefresh = notNull(ApiCall.rm);
        assertTrue(ApiCall.messageRefreshFlag && ApiCall.nonReadMessagesRefreshFlag && ApiCall.friendRequestsRefreshFlag);
        // the tap comes while a room refresh answer is on its way to the chat screen
        tapWhileAnAnswerArrives("runRoomList", () -> index.findViewById(R.id.btn_logout).performClick());
        assertTrue(index.isFinishing());
        assertNoSession(index);
        assertTrue(roomRefresh.isCancelled());
        // The held answer goes on only after the tap. Waiting until no thread is in runRoomList or
        // CallApi, then idling the looper, makes sure it has reached the finished screen before
        // the flags and errors are checked.
        waitUntil("the answer to reach the screen", () -> !running("runRoomList") && !running("CallApi"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ApiCall.messageRefreshFlag || ApiCall.privateMessageRefreshFlag
                || ApiCall.nonReadMessagesRefreshFlag || ApiCall.friendRequestsRefreshFlag);
        assertNull(ApiCall.rm);
        // An empty username on the relaunched login screen shows that the stored username is gone
        // too.
        assertEquals("", text(next(MainActivity.class), R.id.editTextLoginUsername));
        // thrown collects the uncaught exceptions of background threads, so an empty list means
        // none of them failed while the late answer was handled.
        assertEquals(List.of(), thrown);
    }

    @Test
    public void registrationCreatesAnAccountThatLogsIn() {
        MainActivity main = startApp();
        click(main, R.id.textViewRegister);
        RegisterActivity register = next(RegisterActivity.class);
        fillRegistration(register, "novak", "tajna1", "tajna1", "novak@example.com");
        click(register, R.id.btnRegister);
        waitForToast("Registracija uspješna. Sada se možete prijaviti.");
        // The registration screen also shows the server's raw JSON answer as a toast, and both
        // toasts are checked.
        assertTrue(ShadowToast.showedToast("{\"success\":true}"));
        next(MainActivity.class);
        IndexActivity index = login("novak", "tajna1");
        // The new account must log in and receive a session key.
        assertNotNull(new Repo().getSharedPreferences(index, "cse"));
        logout(index);
    }

    @Test
    public void mailedResetCodeSetsANewPassword() {
        MainActivity main = startApp();
        click(main, R.id.textViewForgottenPass);
        ForgottenPassActivity forgotten = next(ForgottenPassActivity.class);
        type(forgotten, R.id.editTextForgottenPassEmail, "ana@telravio.hr");
        click(forgotten, R.id.btnSendResetCode);
        waitForToast("Kod je poslan na e-mail.");
        // The code is taken from the last mail the server recorded for the address: six digits at
        // the very end, captured by group 1; a mail ending in "Kod: 123456" gives 123456.
        Matcher code = Pattern.compile("Kod: (\\d{6})$").matcher(notNull(server.lastMail("ana@telravio.hr")));
        assertTrue(code.find());

        // Sending the code returns to the login screen, so the forgotten-password screen is opened
        // a second time to enter the code.
        click(next(MainActivity.class), R.id.textViewForgottenPass);
        forgotten = next(ForgottenPassActivity.class);
        fillReset(forgotten, "ana@telravio.hr", code.group(1), "novalozinka");
        click(forgotten, R.id.btnResetPass);
        waitForToast("Lozinka je promijenjena. Sada se možete prijaviti.");
        next(MainActivity.class);
        IndexActivity index = login("ana", "novalozinka");
        // The new password must reach the same account id, 17, that the account had before the
        // reset.
        assertEquals("17", new Repo().getSharedPreferences(index, "cid"));
        logout(index);
    }

    @Test
    public void guestReachesTheChatScreenReadOnly() {
        IndexActivity index = login("gost", "gost");
        // A guest gets a toast saying that only registered users may send messages.
        assertTrue(ShadowToast.showedToast("Samo registrirani korisnici mogu slati poruke."));
        for (int id : new int[]{R.id.editTextMainMessage, R.id.btn_send_msg, R.id.btn_add_image, R.id.btn_add_smiley,
                R.id.btn_additional_options, R.id.btn_nonread_messages, R.id.btn_friend_requests, R.id.btn_all_friends, R.id.btn_contact}) {
            // The resource entry name is the assertion message, so a failure names the view that
            // is still enabled.
            assertFalse(index.getResources().getResourceEntryName(id), index.findViewById(id).isEnabled());
        }
        // Voice recording is hidden entirely rather than disabled.
        assertEquals(View.GONE, index.findViewById(R.id.btn_record_voice).getVisibility());
        logout(index);
    }

    /**
     * pass goes into the first password field and pass2 into the repeat field.
     */
    private static void fillRegistration(Activity a, String user, String pass, String pass2, String email) {
        type(a, R.id.editTextRegisterUsername, user);
        type(a, R.id.editTextRegisterPass1, pass);
        type(a, R.id.editTextRegisterPass2, pass2);
        type(a, R.id.editTextEmail, email);
    }

    /**
     * The new password is typed into both password fields, so the repeat always matches.
     */
    private static void fillReset(Activity a, String email, String code, String pass) {
        type(a, R.id.editTextForgottenPassEmail, email);
        type(a, R.id.editTextForgottenPassResetCode, code);
        type(a, R.id.editTextForgottenPassPassword, pass);
        type(a, R.id.editTextForgottenPassPassword2, pass);
    }

    /**
     * Each key must be absent, not merely empty; the failing key becomes the assertion message.
     */
    private static void assertNoSession(Activity a) {
        for (String key : new String[]{"cid", "cse", "usr", "pwd"}) {
            assertFalse(key, Repo.checkIfSharedPreferenceExist(a, key));
        }
    }

    private static void assertLogin(MainActivity main, String userHint, String passHint, String button, String register, String forgotten) {
        assertHints(main, R.id.editTextLoginUsername, userHint, R.id.editTextLoginPass, passHint);
        assertTexts(main, R.id.btnLogin, button, R.id.textViewRegister, register, R.id.textViewForgottenPass, forgotten);
    }

    /**
     * Casting to TextView also covers buttons and edit texts, which extend it.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Ids and expected texts alternate. With four arguments, i takes 0 and 2, so the views of
     * arguments 0 and 2 are checked against arguments 1 and 3; an odd count throws
     * ArrayIndexOutOfBoundsException on the last id.
     */
    private static void assertTexts(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], text(a, (Integer) idsAndTexts[i]));
        }
    }

    /**
     * String.valueOf turns a missing hint into the text "null", so a view without a hint fails the
     * comparison instead of throwing.
     */
    private static void assertHints(Activity a, Object... idsAndHints) {
        for (int i = 0; i < idsAndHints.length; i += 2) {
            assertEquals(idsAndHints[i + 1], String.valueOf(((TextView) a.findViewById((Integer) idsAndHints[i])).getHint()));
        }
    }
}
