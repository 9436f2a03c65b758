/*
 * Robolectric tests for the chat room screen covering reading, posting and replying, image, voice
 * and video messages, the rooms list, kicks, deleted-message bookkeeping and a rotated screen.
 * Each test logs in through AppTest helpers and makes server-side changes through api calls made
 * with another session. It then polls the view tree with waitUntil until a refresh draws the
 * result. row and waitForRow walk the children of main_messages_layout and match text with
 * findTextView. texts flattens a subtree into one "|"-joined string for whole-list checks. tee
 * mirrors System.out into a buffer so a test can inspect printed responses, and the @After method
 * restores the original stream.
 */
package com.telravio.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static java.nio.charset.StandardCharsets.UTF_8;

import ApiCalls.ApiCall;

import Repository.Repo;

import Runnables.RRefreshFriendRequests;
import Runnables.RRefreshMessages;
import Runnables.RRefreshNonreadMessages;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class RoomTest extends AppTest {

    /**
     * The System.out that tee replaced. JUnit builds a new instance per test, so the field is null
     * whenever tee was not called, and restoreSystemOut then does nothing.
     */
    private PrintStream restoreOut;

    @Test
    public void readsTheRoomWithNewAndDeletedMessages() throws Exception {
        IndexActivity index = login("ana", "lozinka7");
        // Waiting for the theme row first ensures the initial room load has been drawn before rows
        // are inspected.
        waitUntil("the theme row", () -> roomText(index).contains("Tema: Dobro došli u glavnu sobu!"));
        // Inside a row's content group the avatar is child 0 and the name label child 1.
        ViewGroup marko = content(row(index, "Bok svima! \uD83D\uDE42"));
        assertNotNull(((BitmapDrawable) ((ImageView) marko.getChildAt(0)).getDrawable()).getBitmap());
        TextView name = (TextView) marko.getChildAt(1);
        assertEquals("marko:", name.getText().toString());
        // A non-null shader means the name is drawn with a gradient.
        assertNotNull(name.getPaint().getShader());
        // A reply row shows the quoted original as "name: text".
        assertNotNull(findTextView(row(index, "Bok Marko, kako si?"), "marko: Bok svima!"));

        String[] mod = session("moderator", "lozinka4");
        // Smiley codes such as (wink) are sent raw and drawn converted, so the row is matched by
        // the converted text.
        api(ApiCall.sendMainMessage, mod, "msg", "Novo od moderatora (wink)", "roomid", "1");
        waitForRow(index, "Novo od moderatora \uD83D\uDE09");
        // Deletes message 104 through the API; the next refresh has to remove its row.
        api(ApiCall.deleteMessage, mod, "msgid", "104", "id", "14");
        waitUntil("the deleted message to go", () -> row(index, "Podsjetnik: bez psovki i spama, molim.") == null);
        logout(index);
    }

    @Test
    public void postsWithButtonKeyboardEnterSmileysAndReply() throws Exception {
        IndexActivity index = login("marko", "lozinka6");
        EditText box = index.findViewById(R.id.editTextMainMessage);
        type(index, R.id.editTextMainMessage, "Gumbom");
        click(index, R.id.btn_send_msg);
        waitForRow(index, "Gumbom");
        // Sending clears the input box.
        assertEquals("", box.getText().toString());

        type(index, R.id.editTextMainMessage, "Tipkovnicom");
        // The keyboard's send action must post just like the button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForRow(index, "Tipkovnicom");

        type(index, R.id.editTextMainMessage, "Enterom");
        // Both key down and key up are dispatched, so the message is sent on an Enter press.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitForRow(index, "Enterom");

        click(index, R.id.btn_add_smiley);
        type(index, R.id.editTextMainMessage, "Smajl");
        // Each smiley button appends its code after a space, as the expected "Smajl (smile)
        // (thumbup)" shows.
        click(index, R.id.s1);
        click(index, R.id.s31);
        assertEquals("Smajl (smile) (thumbup)", box.getText().toString());

        TextView replyTo = index.findViewById(R.id.txtReplyTo);
        // Tapping the name label in a row sets the reply target. Idling the main looper runs the
        // posted UI update before txtReplyTo is read.
        findTextView(row(index, "Bok Marko, kako si?"), "ana:").performClick();
        shadowOf(index.getMainLooper()).idle();
        assertEquals("Odgovor: ana", replyTo.getText().toString());
        assertEquals(View.VISIBLE, replyTo.getVisibility());
        click(index, R.id.btn_send_msg);
        // The codes come back as characters, and the sent row quotes the original. The reply bar
        // is hidden after sending.
        ViewGroup reply = waitForRow(index, "Smajl \uD83D\uDE42 \uD83D\uDC4D");
        assertNotNull(findTextView(reply, "ana: Bok Marko, kako si?"));
        assertFalse(replyTo.isShown());

        findTextView(row(index, "Bok Marko, kako si?"), "ana:").performClick();
        shadowOf(index.getMainLooper()).idle();
        // Cancelling the reply must leave the next post without a quote.
        click(index, R.id.txtRemoveReplyTo);
        assertFalse(replyTo.isShown());
        type(index, R.id.editTextMainMessage, "Bez citata");
        click(index, R.id.btn_send_msg);
        assertFalse(texts(waitForRow(index, "Bez citata")).contains("ana: Bok Marko, kako si?"));
        logout(index);
    }

    @Test
    public void postsAnImageWhoseThumbOpensTheOriginal() throws Exception {
        IndexActivity index = login("marko", "lozinka6");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(index, R.id.btn_additional_options);
        click(index, R.id.btn_add_image);
        Intent pick = shadowOf(index).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ShadowContentResolver resolver = shadowOf(index.getContentResolver());
        // The picked image's bytes come from a stub server file registered for the fake content
        // URI.
        resolver.registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/server-data/files/users/ana.png"))));
        shadowOf(index).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        type(index, R.id.editTextMainMessage, "Slika");
        click(index, R.id.btn_send_msg);
        ViewGroup row = waitForRow(index, "Slika");
        // In an image post the thumbnail is the content group's third child, after the avatar and
        // the name.
        ImageView thumb = (ImageView) content(row).getChildAt(2);
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
        // Images are held while the thumb is tapped, so the screen can be seen before its original
        // arrives; releaseImages lets loading finish.
        holdImages();
        thumb.performClick();
        ImageActivity image = next(ImageActivity.class);
        assertTrue(image.getIntent().getStringExtra("imgPath").contains("original"));
        // ImageActivity's image view carries id 1.
        ImageView original = image.findViewById(1);
        assertNull("the screen waited for the image", original.getDrawable());
        releaseImages();
        waitUntil("the original", () -> original.getDrawable() != null);
        assertNotNull(((BitmapDrawable) original.getDrawable()).getBitmap());
        logout(index);
    }

    @Test
    public void recordsAVoiceMessageAndPlaysIt() throws Exception {
        // The recording and storage permissions are granted before login so the record button
        // works without prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IndexActivity index = login("vip", "lozinka5");
        click(index, R.id.btn_additional_options);
        View record = index.findViewById(R.id.btn_record_voice);
        // A long click starts recording and the ACTION_UP touch event stops it, each with its own
        // toast.
        record.performLongClick();
        assertEquals("Pokrenuto snimanje!", toast());
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("Prekinuto snimanje!", toast());
        // IndexActivity.mFileName is the static path of the recorded clip, which the send button
        // uploads.
        File clip = new File(IndexActivity.mFileName);
        if (!clip.exists()) { // Robolectric's MediaRecorder writes no file; the upload needs its bytes
            clip.getParentFile().mkdirs();
            Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        click(index, R.id.btn_send_msg);
        TextView voice = findTextView(waitForRow(index, "Glasovna poruka \u25BA "), "Glasovna poruka \u25BA ");

        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the test can later check which
        // of them were released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        holdImages();
        voice.performClick();
        String url = play(index);
        assertTrue(url.endsWith(".mp4"));
        ImageView avatar = (ImageView) ((ViewGroup) index.findViewById(R.id.audio_img_holder)).getChildAt(0);
        // The player window opens before the sender's avatar is loaded.
        assertNull("the player waited for the image", avatar.getDrawable());
        releaseImages();
        waitUntil("vip's image", () -> avatar.getDrawable() != null);
        waitUntil("the voice message to play", () -> players.stream().anyMatch(MediaPlayer::isPlaying));

        // Keeps the first player before toggleAudioMessage opens a new one for the same URL.
        List<MediaPlayer> first = new ArrayList<>(players);
        players.clear();
        IndexActivity.toggleAudioMessage(index, url);
        assertEquals(url, play(index));
        waitUntil("the player to play", () -> players.stream().anyMatch(MediaPlayer::isPlaying));
        // Starting the second player must have released each earlier one.
        assertTrue("the replaced player is released", first.stream().allMatch(RoomTest::released));
        click(index, R.id.txt_close_audio);
        // Closing the audio window releases the current player too.
        assertTrue("the closed player is released", players.stream().allMatch(RoomTest::released));
        logout(index);
    }

    @Test
    public void opensAPostedYouTubeVideo() throws Exception {
        IndexActivity index = login("marko", "lozinka6");
        type(index, R.id.editTextMainMessage, "Pogledaj https://www.youtube.com/watch?v=dQw4w9WgXcQ");
        click(index, R.id.btn_send_msg);
        // A posted video link is drawn as a separate tappable label in the message row.
        TextView video = findTextView(waitForRow(index, "Pogledaj"), "YouTube video \u25BA ");
        holdImages();
        video.performClick();
        waitUntil("the player", () -> index.findViewById(R.id.youtube_player_fragment) != null);
        // In this test setup youtube_player_fragment is a TextView that names the video id.
        assertEquals("YouTube: dQw4w9WgXcQ", ((TextView) index.findViewById(R.id.youtube_player_fragment)).getText().toString());
        // The player title shows the poster's username.
        assertEquals("marko", ((TextView) index.findViewById(R.id.txt_youtube_title)).getText().toString());
        ImageView avatar = (ImageView) ((ViewGroup) index.findViewById(R.id.youtube_img_holder)).getChildAt(0);
        assertNull("the player waited for the image", avatar.getDrawable());
        releaseImages();
        waitUntil("marko's image", () -> avatar.getDrawable() != null);
        logout(index);
    }

    @Test
    public void listsRoomsWithActiveUsersAndSwitchesRoom() throws Exception {
        String[] vip = session("vip", "lozinka5");
        // Before this login, another account locks its private messages and enters room 2, so the
        // list shows it there with both status icons.
        api(ApiCall.lockPrivate, vip);
        api(ApiCall.mainRoomDataUrl, vip, "roomid", "2", "lastmsgid", "0", "activeusers", "0");
        IndexActivity index = login("marko", "lozinka6");
        Toolbar bar = index.findViewById(R.id.hamburger);
        // The navigation icon is the toolbar's ImageButton child; clicking it opens the rooms
        // list.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(index.getMainLooper()).idle();
        assertEquals(View.VISIBLE, index.findViewById(R.id.roomslistlayout).getVisibility());
        ViewGroup rooms = index.findViewById(R.id.room_list);
        // Each room flattens to its name with a user count, then a fold sign. The current room is
        // open (-) with the logged-in user, and room 2 is folded (+) with one user.
        assertEquals("Glavna soba 1|-|marko|Glazba 1|+|vip|Sport 0|+", texts(rooms));
        // Child 3 is room 2's user list, which follows its header at index 2; each user row holds
        // icons at children 2 and 3.
        ViewGroup music = (ViewGroup) rooms.getChildAt(3);
        ViewGroup vipRow = (ViewGroup) music.getChildAt(0);
        assertEquals(R.drawable.vipico, shadowOf(((ImageView) vipRow.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.blockedpvtico, shadowOf(((ImageView) vipRow.getChildAt(3)).getDrawable()).getCreatedFromResId());
        // A folded user list has layout height 0.
        assertEquals(0, music.getLayoutParams().height);
        TextView fold = findTextView(rooms.getChildAt(2), "+");
        // Unfolding changes the sign at once, but the height only grows after the looper runs.
        // Folding again sets the layout height back to 0 without idling.
        fold.performClick();
        shadowOf(index.getMainLooper()).idle();
        assertEquals("-", fold.getText().toString());
        assertTrue(music.getHeight() > 0);
        fold.performClick();
        assertEquals("+", fold.getText().toString());
        assertEquals(0, music.getLayoutParams().height);

        findTextView(rooms, "Glazba 1").performClick();
        waitForRow(index, "Ovdje pričamo o glazbi. Što slušate?");
        waitUntil("the room's theme", () -> roomText(index).contains("Tema: Tema tjedna"));
        assertNull(row(index, "Bok svima! \uD83D\uDE42"));
        // The chosen room id is stored in shared preferences under "roomid".
        assertEquals("2", new Repo().getSharedPreferences(index, "roomid"));
        // The counts follow on a later list refresh: 0 in the main room and 2 in room 2, which is
        // now open.
        waitUntil("the rooms list again", () -> texts(rooms).startsWith("Glavna soba 0|+|Glazba 2|-|"));
        logout(index);
    }

    @Test
    public void aKickedUserIsLoggedOutByTheNextRefresh() throws Exception {
        IndexActivity index = login("marko", "lozinka6");
        // a tap on the own image just before that refresh: the profile, built after the logout,
        // closes at once
        tapOwnImage(index);
        // The moderator's call targets usrid 16, and the logged-in account is then expected to be
        // logged out.
        api(ApiCall.kickSilenceBanUser, session("moderator", "lozinka4"), "usrid", "16", "opt", "2", "howlong", "5", "roomid", "1");
        // The logout shows as the "cse" preference becoming null.
        waitUntil("the logout", () -> new Repo().getSharedPreferences(index, "cse") == null);
        next(MainActivity.class);
        assertTrue(index.isFinishing());
        // The profile from the earlier tap was built after the logout and is finishing.
        assertTrue(next(ProfileActivity.class).isFinishing());
    }

    @Test
    public void quotesAndSmileysOfAMarkedUpMessageComeBackPlain() throws Exception {
        IndexActivity index = login("marko", "lozinka6");
        // The message mixes smiley codes and a short video link; the row shows converted smileys
        // plus a video label.
        api(ApiCall.sendMainMessage, session("ana", "lozinka7"), "msg", "Hej (love) (cool) https://youtu.be/dQw4w9WgXcQ", "roomid", "1");
        ViewGroup ana = waitForRow(index, "Hej \uD83D\uDE0D \uD83D\uDE0E");
        assertNotNull(findTextView(ana, "YouTube video \u25BA "));
        findTextView(ana, "ana:").performClick();
        shadowOf(index.getMainLooper()).idle();
        type(index, R.id.editTextMainMessage, "Super (thumbup)");
        click(index, R.id.btn_send_msg);
        // The quote is matched by its plain start "ana: Hej", with the smileys and link marked up
        // in the original.
        assertNotNull(findTextView(waitForRow(index, "Super \uD83D\uDC4D"), "ana: Hej"));
        logout(index);
    }

    @Test
    public void deletedIdsAreKeptAndSentBackSoTheServerStopsResendingThem() throws Exception {
        // The deletion happens before login, so the first load already hides message 104 and
        // records its id in ApiCall.lastDeletedArray.
        api(ApiCall.deleteMessage, session("moderator", "lozinka4"), "msgid", "104", "id", "14");
        IndexActivity index = login("marko", "lozinka6");
        assertNull(row(index, "Podsjetnik: bez psovki i spama, molim."));
        assertEquals(List.of("104"), ApiCall.lastDeletedArray);
        ByteArrayOutputStream printed = tee();
        // Splitting on "RESP " gives more than two parts once two responses have been printed.
        waitUntil("two refreshes", () -> printed.toString(UTF_8).split("RESP ").length > 2);
        // No later response carries message 104 again, and the kept list still holds just that id.
        assertFalse(printed.toString(UTF_8).contains("\"ID\":\"104\""));
        assertEquals(List.of("104"), ApiCall.lastDeletedArray);
        logout(index);
    }

    @Test
    public void aTurnedChatScreenShowsTheRoomAndTakesOverTheRefreshes() throws Exception {
        IndexActivity index = login("ana", "lozinka7");
        // The first screen's three refresh runnables are kept so their cancellation can be checked
        // after turn.
        RRefreshMessages room = ApiCall.rm;
        RRefreshNonreadMessages unread = NonreadMessagesStyling.nr;
        RRefreshFriendRequests requests = FriendRequestsStyling.fr;
        IndexActivity turned = turn(index);
        // the old screen's refreshes stop with it
        assertTrue(room.isCancelled());
        assertTrue(unread.isCancelled());
        assertTrue(requests.isCancelled());
        waitForRow(turned, "Bok svima! \uD83D\uDE42");
        api(ApiCall.sendMainMessage, session("moderator", "lozinka4"), "msg", "Poruka nakon okretanja", "roomid", "1");
        waitForRow(turned, "Poruka nakon okretanja");
        // The flag and a new, running ApiCall.rm show that the turned screen now owns the room
        // refresh.
        assertTrue(ApiCall.messageRefreshFlag);
        assertFalse(ApiCall.rm.isCancelled());
        logout(turned);
    }

    // ---- helpers

    /** From now on also keeps what the app prints (CallApi prints every answer as "RESP ..."). */
    private ByteArrayOutputStream tee() {
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        PrintStream out = System.out;
        restoreOut = out;
        // The wrapper writes each byte to both the previous stream and the buffer, with autoflush
        // on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                kept.write(b);
            }
        }, true));
        return kept;
    }

    @After
    public void restoreSystemOut() {
        // Puts back the stream tee replaced, so the wrapper does not leak into later tests.
        if (restoreOut != null) {
            System.setOut(restoreOut);
        }
    }

    /** Opens the player that the last tap added, makes its URL playable and presses play; gives the URL. */
    private static String play(IndexActivity index) {
        // Idling runs the pending UI work that shows Repo.audioWindow, whose voicePath argument is
        // the clip URL.
        shadowOf(index.getMainLooper()).idle();
        String url = Repo.audioWindow.getArguments().getString("voicePath");
        // The shadow player needs media info for a source before it can prepare; here that is a
        // 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
        click(index, R.id.ButtonPlayPause);
        return url;
    }

    private static boolean released(MediaPlayer player) {
        // END is the shadow state reached once release() has been called.
        return shadowOf(player).getState() == ShadowMediaPlayer.State.END;
    }

    private static ViewGroup content(ViewGroup row) {
        // A message row's second child holds the avatar, the name and the message views.
        return (ViewGroup) row.getChildAt(1);
    }

    /** The message row (a child of main_messages_layout) that shows this text, or null. */
    private static ViewGroup row(IndexActivity index, String text) {
        ViewGroup room = index.findViewById(R.id.main_messages_layout);
        // The first row containing the text wins, so duplicate texts resolve to the earliest row.
        for (int i = 0; i < room.getChildCount(); i++) {
            if (findTextView(room.getChildAt(i), text) != null) {
                return (ViewGroup) room.getChildAt(i);
            }
        }
        return null;
    }

    private static ViewGroup waitForRow(IndexActivity index, String text) {
        waitUntil("a row with " + text, () -> row(index, text) != null);
        // The row is looked up again because the wait only reports success, not the view it found.
        return row(index, text);
    }

    private static String roomText(IndexActivity index) {
        return texts(index.findViewById(R.id.main_messages_layout));
    }

    /** Every text shown under the view, in order, joined by "|". */
    private static String texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return String.join("|", out);
    }

    private static void collect(View v, List<String> out) {
        // EditText is a TextView too, so input fields contribute their current text.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            // Depth-first, so a parent's text comes before its children's in the joined string.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
