/*
 * Drives the app under Robolectric through its social screens: private chats, the unread panel,
 * friend requests, the friends list and the contact form. Tests log users in and out in turn, so
 * that what one user sends is then checked from the other user's side. The private helpers find
 * views by their visible text and wait on a described condition, so the next step sees a settled
 * screen. The open private chat, management window and audio window are reached through Repo's
 * window fields. waitsForTheServer holds the CallApi class lock on a second thread to tell whether
 * a tap blocks on a network call.
 */
package com.telravio.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;
import Repository.Repo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Private messages, the unread panel, friend requests, friends and the contact form. */
public class SocialTest extends AppTest {

    /**
     * The private message from marko to ana that the tests expect before anything is sent; chats
     * opened with either user are waited on until this text shows.
     */
    private static final String SEEDED = "Hej Ana, jesi za kavu kasnije?";

    /**
     * The view is looked up again after the wait because the condition can only report true or
     * false; the container is fetched by id each time instead of being held.
     */
    private static TextView waitForText(Activity activity, int container, String text) {
        waitUntil("\"" + text + "\"", () -> findTextView(activity.findViewById(container), text) != null);
        return findTextView(activity.findViewById(container), text);
    }

    /**
     * Null both when no private window exists and when its view has not been created yet, so wait
     * conditions can poll it safely.
     */
    private static View privateView() {
        return Repo.privateWindow == null ? null : Repo.privateWindow.getView();
    }

    /** Taps the image beside the author's name in the room, which opens the management window. */
    private static View openManagementWindow(IndexActivity index, String author) {
        // Room rows show the author as "name:", so the colon must be part of the search; the row
        // is the parent of that text view.
        ViewGroup row = (ViewGroup) notNull(findTextView(index.findViewById(R.id.main_messages_layout), author + ":")).getParent();
        // The first child of the row is the image that opens the management window.
        row.getChildAt(0).performClick();
        // The condition also checks that the window shows the author's name, so a window left over
        // for another user does not end the wait.
        waitUntil("the management window of " + author, () -> Repo.managementWindow != null && Repo.managementWindow.getView() != null
                && findTextView(Repo.managementWindow.getView(), author) != null);
        return Repo.managementWindow.getView();
    }

    /** Opens the chat from the management window and waits until its loading spinner has gone. */
    private static View openPrivateChat(IndexActivity index, String user, String shown) {
        // Waiting for the spinner to be GONE makes sure the first load has finished, not just that
        // some text has arrived.
        openManagementWindow(index, user).findViewById(R.id.btnPrivate).performClick();
        waitUntil("the private chat with " + user, () -> privateView() != null && findTextView(privateView(), shown) != null
                && privateView().findViewById(R.id.privateBackgroundSpinner).getVisibility() == View.GONE);
        assertEquals(user, ((TextView) privateView().findViewById(R.id.txt_private_title)).getText().toString());
        return privateView();
    }

    /**
     * Nothing here waits for the send; callers wait for the text to appear in the chat themselves.
     */
    private static void sendPrivate(View chat, String msg) {
        ((EditText) chat.findViewById(R.id.editTextPrivateMessage)).setText(msg);
        chat.findViewById(R.id.btn_send_msg_private).performClick();
    }

    private static void closePrivateChat() {
        // The refresh flag is checked straight after the tap, before the looper runs, so the flag
        // must drop inside the click handler itself.
        privateView().findViewById(R.id.txt_close_private).performClick();
        assertFalse(ApiCall.privateMessageRefreshFlag);
        // Idling the main looper lets the pending fragment removal run before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Repo.privateWindow.isAdded());
    }

    @Test
    public void unreadPanelListsTheSenderWithTheCountATapOpensTheChatAndReadingClearsIt() {
        // ana starts with one unread message from one sender, so both the badge and the panel
        // entry show 1.
        IndexActivity ana = login("ana", "lozinka7");
        TextView counter = ana.findViewById(R.id.txt_nonread_messages_counter);
        waitUntil("the unread counter", () -> counter.getVisibility() == View.VISIBLE && counter.getText().toString().equals("1"));
        click(ana, R.id.btn_nonread_messages);
        View panel = ana.findViewById(R.id.nonreadmessageslayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ((View) waitForText(ana, R.id.nonreadmessages_list, "marko (1)").getParent()).performClick();
        waitUntil("the private chat", () -> privateView() != null && findTextView(privateView(), SEEDED) != null);
        // Opening a chat from the panel hides the panel.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals("marko", ((TextView) privateView().findViewById(R.id.txt_private_title)).getText().toString());
        closePrivateChat();
        // Reopening the panel reloads it; reading the chat marked the message seen, so the badge
        // goes to "0" and INVISIBLE and the list is empty.
        click(ana, R.id.btn_nonread_messages);
        waitUntil("the count cleared", () -> counter.getVisibility() == View.INVISIBLE && counter.getText().toString().equals("0"));
        assertEquals(0, ((ViewGroup) ana.findViewById(R.id.nonreadmessages_list)).getChildCount());
        logout(ana);
    }

    @Test
    public void privateChatCarriesTextBothWaysMinimisesToATileAndCloses() throws Exception {
        IndexActivity marko = login("marko", "lozinka6");
        View chat = openPrivateChat(marko, "ana", SEEDED);
        // The send must not wait on the held CallApi lock; a true result would mean the tap
        // blocked until the 5 s timeout.
        assertFalse("the tap waited for the server", waitsForTheServer(() -> sendPrivate(chat, "Vidimo se u pet https://youtu.be/Qw3rTy-12")));
        waitUntil("the sent message", () -> findTextView(chat, "Vidimo se u pet") != null);
        // A link in the text is expected to show as its own video entry beside the message text.
        assertNotNull(findTextView(chat, "YouTube video \u25BA "));

        // Minimising stops the refresh flag at once and leaves a tile with the user's name in
        // pvt_fragments_holder while the chat view goes GONE.
        chat.findViewById(R.id.txt_minimize_private).performClick();
        assertFalse(ApiCall.privateMessageRefreshFlag);
        ViewGroup tiles = marko.findViewById(R.id.pvt_fragments_holder);
        waitUntil("the tile", () -> findTextView(tiles, "ana") != null && chat.getVisibility() == View.GONE);
        // The minimised window is kept so the wait below can tell that tapping the tile built a
        // new private window.
        PrivateWindow minimised = Repo.privateWindow;
        ViewGroup tile = (ViewGroup) findTextView(tiles, "ana").getParent();
        ((ViewGroup) tile.getChildAt(0)).getChildAt(0).performClick();
        waitUntil("the chat back", () -> Repo.privateWindow != minimised && privateView() != null
                && findTextView(privateView(), "Vidimo se u pet") != null);
        // Restoring removes the tile and turns the refresh flag back on.
        assertNull(findTextView(tiles, "ana"));
        assertTrue(ApiCall.privateMessageRefreshFlag);
        // the tap comes while a private refresh answer is on its way to the chat
        tapWhileAnAnswerArrives("inflatePrivateMessages", () -> privateView().findViewById(R.id.txt_close_private).performClick());
        // Waiting for the refresh work to finish shows that the late answer neither turns the flag
        // back on nor reopens the chat after the close.
        waitUntil("the answer to reach the chat", () -> !running("inflatePrivateMessages"));
        assertFalse(ApiCall.privateMessageRefreshFlag);
        assertTrue(PrivateWindow.rm.isCancelled());
        logout(marko);

        IndexActivity ana = login("ana", "lozinka7");
        TextView senders = ana.findViewById(R.id.txt_nonread_messages_counter);
        // The counter counts senders, so it reads 1 although marko's entry below counts two
        // messages: the seeded one and the one just sent.
        waitUntil("one sender counted", () -> senders.getVisibility() == View.VISIBLE && senders.getText().toString().equals("1"));
        click(ana, R.id.btn_nonread_messages);
        ((View) waitForText(ana, R.id.nonreadmessages_list, "marko (2)").getParent()).performClick();
        waitUntil("marko's message", () -> privateView() != null && findTextView(privateView(), "Vidimo se u pet") != null);
        // ana's reply is checked from marko's side in the last step, which opens the chat only
        // once "Može!" shows.
        sendPrivate(privateView(), "Može!");
        waitUntil("the reply", () -> findTextView(privateView(), "Može!") != null);
        logout(ana);

        marko = login("marko", "lozinka6");
        openPrivateChat(marko, "ana", "Može!");
        logout(marko);
    }

    /**
     * Whether the tap waits for the server: meanwhile another call of the app is slow to come back
     * (CallApi makes one call at a time) and holds the line for up to 5 s.
     */
    private static boolean waitsForTheServer(Runnable tap) throws InterruptedException {
        // held ensures the thread owns the CallApi lock before the tap runs; tapped tells that
        // thread the tap has returned.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch tapped = new CountDownLatch(1);
        // A one-element array lets the lambda write the result; join below makes the write visible
        // to this thread.
        boolean[] waited = new boolean[1];
        Thread call = new Thread(() -> {
            synchronized (CallApi.class) {
                held.countDown();
                try {
                    // If the tap blocks on the same lock, tapped is counted down only after this
                    // await times out, so waited becomes true after 5 s; a tap that does not block
                    // counts it down at once and gives false.
                    waited[0] = !tapped.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Runnable cannot throw checked exceptions, so an interrupt is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
            }
        });
        call.start();
        held.await();
        tap.run();
        tapped.countDown();
        call.join();
        return waited[0];
    }

    @Test
    public void anOpenPrivateChatComesBackWhenTheScreenTurns() {
        IndexActivity marko = login("marko", "lozinka6");
        openPrivateChat(marko, "ana", SEEDED);
        // turn gives back the new activity after the screen turns; the old reference must not be
        // used after this.
        IndexActivity turned = turn(marko);
        // The chat must be rebuilt inside the new activity's root layout with the earlier messages
        // loaded again.
        waitUntil("the chat on the turned screen", () -> findTextView(turned.findViewById(R.id.constraintLayoutIndex), SEEDED) != null);
        assertEquals("ana", ((TextView) turned.findViewById(R.id.txt_private_title)).getText().toString());
        turned.findViewById(R.id.txt_close_private).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ApiCall.privateMessageRefreshFlag);
        // After the close and an idle loop, the private window's views are gone from the turned
        // activity.
        assertNull(turned.findViewById(R.id.txt_close_private));
        logout(turned);
    }

    @Test
    public void privateChatCarriesAGalleryImageAndAVoiceMessage() throws Exception {
        // Granting storage and audio permissions up front keeps the app from stopping to ask
        // during the image pick and the recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        IndexActivity vip = login("vip", "lozinka5");
        View chat = openPrivateChat(vip, "ana", "ana");
        // The image button is only reached after the extra options are opened.
        chat.findViewById(R.id.btn_additional_private_options).performClick();
        chat.findViewById(R.id.btn_add_image_private).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A content URI is registered with the resolver, so the app reads the PNG bytes from the
        // file below when it opens the picked image.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        byte[] png = Files.readAllBytes(Paths.get("stubs/server-data/files/users/ana.png"));
        shadowOf(vip.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        // Delivers the pick result to the activity as if the gallery had answered with this URI.
        shadowOf(vip).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(PrivateWindow.IS_PRIVATE_IMAGE_SELECTED);
        // Empty text is enough to send here, since an image is attached.
        sendPrivate(chat, "");
        waitUntil("the image in the chat", () -> findImage(chat) != null);

        View record = chat.findViewById(R.id.btn_record_private_voice);
        assertEquals(View.VISIBLE, record.getVisibility());
        // A long press starts recording and lifting the finger ends it; each step is checked by
        // its toast text.
        record.performLongClick();
        assertEquals("Pokrenuto snimanje!", toast());
        // The ACTION_UP event is built at coordinates 0,0; only its action matters for ending the
        // recording.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("Prekinuto snimanje!", toast());
        // Robolectric's recorder writes no file: these bytes stand for the recording
        File recording = new File(PrivateWindow.mFileName);
        // The folder of the recording path may not exist yet, so it is created before writing.
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        sendPrivate(chat, "");
        waitUntil("the voice message in the chat", () -> findTextView(chat, "Glasovna poruka ► ") != null);
        logout(vip);

        IndexActivity ana = login("ana", "lozinka7");
        click(ana, R.id.btn_nonread_messages);
        ((View) waitForText(ana, R.id.nonreadmessages_list, "vip (2)").getParent()).performClick();
        waitUntil("the voice message", () -> privateView() != null && findTextView(privateView(), "Glasovna poruka ► ") != null);
        findTextView(privateView(), "Glasovna poruka ► ").performClick();
        waitUntil("the audio player", () -> Repo.audioWindow != null && Repo.audioWindow.isAdded());
        String voice = Repo.audioWindow.getArguments().getString("voicePath");
        // The audio player gets a full URL under the host's /files/uploads/ folder ending in .mp4.
        assertTrue(voice, voice.startsWith(ApiCall.hostUrl + "/files/uploads/") && voice.endsWith(".mp4"));
        ImageView image = findImage(privateView());
        assertNotNull(image);
        image.performClick();
        // Tapping the thumbnail opens ImageActivity with the original's path, which starts with
        // uploads/original_.
        ImageActivity original = next(ImageActivity.class);
        assertTrue(original.getIntent().getStringExtra("imgPath").startsWith("uploads/original_"));
        logout(ana);
    }

    /** The first message image under root: a tappable picture whose view id is its message id. */
    private static ImageView findImage(View root) {
        // Matches only a tappable ImageView with a drawable and an id above 100; other image views
        // on the screen are passed over.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null && root.getId() > 100 && root.hasOnClickListeners()) {
            return (ImageView) root;
        }
        // The search is depth-first in child order, so the earliest matching image in the layout
        // wins; null when none matches.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ImageView v = findImage(((ViewGroup) root).getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static void sendFriendRequest(IndexActivity index, String to, String answer) {
        openManagementWindow(index, to).findViewById(R.id.btnSendFriendRequest).performClick();
        // The management window's friend request button answers with a toast; the expected text
        // tells a new request from an immediate friendship.
        waitForToast(answer);
    }

    /** The view in the same friend (request) entry as the user's name whose text is the given one. */
    private static TextView entryText(Activity activity, int list, String user, String text) {
        // The user's name view sits two levels below the entry that also holds the entry's buttons
        // and marks, so the search starts at that grandparent.
        return notNull(findTextView((View) waitForText(activity, list, user).getParent().getParent(), text));
    }

    @Test
    public void friendRequestShowsWithTheCounterAcceptMakesBothFriendsAndRefuseDropsIt() {
        IndexActivity marko = login("marko", "lozinka6");
        // Two different users ask ana, so her request counter must read 2.
        sendFriendRequest(marko, "ana", "Zahtjev za prijateljstvo je poslan korisniku ana.");
        logout(marko);
        IndexActivity vip = login("vip", "lozinka5");
        sendFriendRequest(vip, "ana", "Zahtjev za prijateljstvo je poslan korisniku ana.");
        logout(vip);

        IndexActivity ana = login("ana", "lozinka7");
        TextView counter = ana.findViewById(R.id.txt_friend_requests_counter);
        waitUntil("the request counter", () -> counter.getVisibility() == View.VISIBLE && counter.getText().toString().equals("2"));
        click(ana, R.id.btn_friend_requests);
        assertEquals(View.VISIBLE, ana.findViewById(R.id.friendrequestslayout).getVisibility());
        // Accepting marko and refusing vip each answer with their own toast; once both are handled
        // the list shows the empty text and the counter is hidden.
        entryText(ana, R.id.friendrequests_list, "marko", "Prihvati |").performClick();
        waitForToast("Zahtjev je prihvaćen. Sada ste prijatelji s korisnikom marko.");
        entryText(ana, R.id.friendrequests_list, "vip", " Odbij").performClick();
        waitForToast("Zahtjev za prijateljstvo je odbijen.");
        waitForText(ana, R.id.friendrequests_list, ana.getString(R.string.txtNoFriendRequests));
        assertEquals(View.INVISIBLE, counter.getVisibility());
        // The first click closes the request panel before the friends list is opened.
        click(ana, R.id.btn_friend_requests);
        click(ana, R.id.btn_all_friends);
        waitForText(ana, R.id.allfriends_list, "marko");
        // Only the accepted request makes a friend; the refused sender must not appear.
        assertNull(findTextView(ana.findViewById(R.id.allfriends_list), "vip"));
        logout(ana);

        // Friendship is checked from marko's side too.
        marko = login("marko", "lozinka6");
        click(marko, R.id.btn_all_friends);
        waitForText(marko, R.id.allfriends_list, "ana");
        logout(marko);
    }

    @Test
    public void friendsListShowsAvailabilityOpensTheChatAndRemovesAFriend() {
        IndexActivity marko = login("marko", "lozinka6");
        sendFriendRequest(marko, "ana", "Zahtjev za prijateljstvo je poslan korisniku ana.");
        logout(marko);
        IndexActivity ana = login("ana", "lozinka7");
        // ana asking marko back while his request is still open makes them friends at once.
        sendFriendRequest(ana, "marko", "Korisnik marko vam je već poslao zahtjev. Sada ste prijatelji.");

        click(ana, R.id.btn_all_friends);
        View panel = ana.findViewById(R.id.allfriendslayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // marko was in the room less than a minute ago
        TextView available = entryText(ana, R.id.allfriends_list, "marko", "☻");
        // An available friend's mark is drawn in the available colour.
        assertEquals(ContextCompat.getColor(ana, R.color.available), available.getCurrentTextColor());
        // Tapping a friend's name opens the private chat and hides the friends panel.
        waitForText(ana, R.id.allfriends_list, "marko").performClick();
        waitUntil("the private chat", () -> privateView() != null && findTextView(privateView(), SEEDED) != null);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals("marko", ((TextView) privateView().findViewById(R.id.txt_private_title)).getText().toString());
        closePrivateChat();

        click(ana, R.id.btn_all_friends);
        // The X in marko's entry removes him; with no friends left, the list shows its empty text.
        entryText(ana, R.id.allfriends_list, "marko", "X").performClick();
        waitForText(ana, R.id.allfriends_list, "Nemate dodanih prijatelja.");
        logout(ana);
    }

    @Test
    public void contactFormSendsTitleAndMessageAndNeedsBoth() {
        IndexActivity ana = login("ana", "lozinka7");
        click(ana, R.id.btn_contact);
        assertEquals(View.VISIBLE, ana.findViewById(R.id.contactlayout).getVisibility());
        // Sending with both fields empty must only warn, through ApiCall's required-fields
        // message.
        click(ana, R.id.btnSendContactMessage);
        waitForToast(ApiCall.ALL_FIELDS_ARE_REQUIRED);
        type(ana, R.id.editTextContactTitle, "Prijedlog");
        type(ana, R.id.textPoruka, "Dodajte sobu za filmove.");
        click(ana, R.id.btnSendContactMessage);
        waitForToast("Hvala! Vaša poruka je poslana.");
        // A successful send clears both fields.
        assertEquals("", ((EditText) ana.findViewById(R.id.editTextContactTitle)).getText().toString());
        assertEquals("", ((EditText) ana.findViewById(R.id.textPoruka)).getText().toString());

        // the server is gone for a moment: a send that fails does not show the earlier answer again
        ShadowToast.reset();
        server.stop();
        type(ana, R.id.editTextContactTitle, "Opet");
        type(ana, R.id.textPoruka, "Jos jedna poruka.");
        click(ana, R.id.btnSendContactMessage);
        // With the server stopped, the send must show the general error and not the success text.
        assertFalse(ShadowToast.showedToast("Hvala! Vaša poruka je poslana."));
        assertTrue(ShadowToast.showedToast(ApiCall.GENERAL_ERROR));
        logout(ana);
    }
}
