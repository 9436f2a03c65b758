/*
 * Tests the user management window, opened by tapping an author's image in a chat row, and what
 * its controls do for each role. These cover ignoring a user, locking private messages, kicking,
 * silencing, banning and lifting bans, locking the room, assigning roles and deleting messages
 * with the trash icon. Each test logs in through AppTest, finds message rows by the message id
 * used as their view id, acts in the window, then confirms the effect on the screen or by calling
 * the server directly with api and another user's session. The helpers walk fixed child positions
 * of message rows, the toolbar and the rooms list, so they depend on the layout's structure.
 */
package com.telravio.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ApiCalls.ApiCall;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** Users and administration: the management window, its admin controls, the banned list and the trash icon. */
public class AdministrationTest extends AppTest {

    /**
     * The loaded room's message rows carry these message ids as view ids, and row finds them by
     * that id.
     */
    private static final int MSG_MARKO = 102;
    private static final int MSG_ANA = 103;
    private static final int MSG_MODERATOR = 104;
    private static final int MSG_VIP = 105;

    @Test
    public void managementWindowShowsTheUserAndOpensTheRightProfile() throws Exception {
        IndexActivity index = login("moderator", "lozinka4");
        // Holding images before the window opens shows that the window appears with its title
        // first and that its image stays empty until releaseImages lets the held answer through.
        holdImages();
        openManagement(index, MSG_MARKO);
        assertEquals("marko", label(index, R.id.txt_management_title));
        ImageView image = index.findViewById(R.id.management_image);
        assertNull("the window waited for the image", image.getDrawable());
        releaseImages();
        waitUntil("marko's image", () -> image.getDrawable() != null);
        // For another user's window the private, ignore and friend-request buttons show and the
        // private lock is hidden; the profile button opens the guest profile with that user's id.
        assertEquals(View.VISIBLE, index.findViewById(R.id.btnPrivate).getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.btnIgnoreUnignore).getVisibility());
        assertEquals(View.VISIBLE, index.findViewById(R.id.btnSendFriendRequest).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.btnLockPrivate).getVisibility());
        click(index, R.id.btnCheckProfile);
        assertEquals("16", next(ProfileGuestActivity.class).getIntent().getStringExtra("selectedUserId"));

        openManagement(index, MSG_MODERATOR);
        assertEquals("moderator", label(index, R.id.txt_management_title));
        // In the own window these three buttons are not in the view tree at all; the lock shows,
        // and the profile button opens the own profile activity with id 14.
        assertNull(index.findViewById(R.id.btnPrivate));
        assertNull(index.findViewById(R.id.btnIgnoreUnignore));
        assertNull(index.findViewById(R.id.btnSendFriendRequest));
        assertEquals(View.VISIBLE, index.findViewById(R.id.btnLockPrivate).getVisibility());
        click(index, R.id.btnCheckProfile);
        assertEquals("14", next(ProfileActivity.class).getIntent().getStringExtra("selectedUserId"));
        logout(index);
    }

    @Test
    public void ignoringHidesTheUsersPostsAndTheLabelFollowsTheServer() throws Exception {
        IndexActivity index = login("ana", "lozinka7");
        openManagement(index, MSG_MARKO);
        assertEquals("Ignoriraj", label(index, R.id.btnIgnoreUnignore));
        click(index, R.id.btnIgnoreUnignore);
        // The label flips right after the click.
        assertEquals("Prestani ignorirati", label(index, R.id.btnIgnoreUnignore));
        api(ApiCall.sendMainMessage, session("marko", "lozinka6"), "msg", "ovo ana ne vidi", "roomid", "1");
        api(ApiCall.sendMainMessage, session("vip", "lozinka5"), "msg", "ovo ana vidi", "roomid", "1");
        // Both posts are sent before the wait, so once the later-sent post has appeared, the
        // missing ignored post counts as dropped rather than not yet loaded.
        waitUntil("vip's post", () -> shows(index, "ovo ana vidi"));
        assertFalse(shows(index, "ovo ana ne vidi"));

        close(index);
        // Reopening the window shows that the label is read back as ignored rather than kept from
        // the click.
        openManagement(index, MSG_MARKO);
        assertEquals("Prestani ignorirati", label(index, R.id.btnIgnoreUnignore));
        click(index, R.id.btnIgnoreUnignore);
        assertEquals("Ignoriraj", label(index, R.id.btnIgnoreUnignore));
        api(ApiCall.sendMainMessage, session("marko", "lozinka6"), "msg", "opet me vidiš", "roomid", "1");
        waitUntil("marko's post", () -> shows(index, "opet me vidiš"));
        logout(index);
    }

    @Test
    public void lockingOwnPrivateMessagesRefusesThemAndShowsTheBlockedIcon() throws Exception {
        IndexActivity index = login("ana", "lozinka7");
        openManagement(index, MSG_ANA);
        assertEquals("Zaključaj privatne poruke", label(index, R.id.btnLockPrivate));
        click(index, R.id.btnLockPrivate);
        assertEquals("Privatno je zaključano!", toast());
        assertEquals("Otključaj privatne poruke", label(index, R.id.btnLockPrivate));
        // A second session sending a private message now gets the server's refusal as a JSON
        // string, quotes included.
        assertEquals("\"Korisnik ana ne prima privatne poruke.\"", api(ApiCall.sendPrivateMessage, session("marko", "lozinka6"), "id", "17", "msg", "bok"));
        clickMenu(index);
        // The locked user's row in the rooms list, id 17, must show the blocked icon in column 3.
        waitUntil("ana's blocked icon", () -> icon(index, 17, 3) == R.drawable.blockedpvtico);

        close(index);
        openManagement(index, MSG_ANA);
        assertEquals("Otključaj privatne poruke", label(index, R.id.btnLockPrivate));
        click(index, R.id.btnLockPrivate);
        assertEquals("Zaključaj privatne poruke", label(index, R.id.btnLockPrivate));
        // After unlocking, the same call answers with the JSON string "ok".
        assertEquals("\"ok\"", api(ApiCall.sendPrivateMessage, session("marko", "lozinka6"), "id", "17", "msg", "bok"));
        logout(index);
    }

    @Test
    public void moderatorKicksSilencesAndBansForAChosenTimeAndLiftsTheBan() throws Exception {
        IndexActivity index = login("moderator", "lozinka4");
        openManagement(index, MSG_MARKO);
        // Dropdown position 1 picks a duration, which the silence and ban below use.
        choose(index, R.id.utisajBanajNaDropdown, 1);
        click(index, R.id.btnKick);
        assertEquals("Korisnik marko je izbačen iz sobe Glavna soba.", toast());
        click(index, R.id.btnUtisaj);
        // The silence and ban toasts are compared by their start only, because they end in a time.
        assertTrue(toast(), toast().startsWith("Korisnik marko je utišan do "));
        click(index, R.id.btnBanaj);
        assertTrue(toast(), toast().startsWith("Korisnik marko je baniran do "));
        // A direct login as the banned user must now return the ban text.
        assertTrue(api(ApiCall.login, null, "username", "marko", "password", "lozinka6").contains("Imate zabranu pristupa chatu"));

        click(index, R.id.btnSviBaniraniUseri);
        BannedListActivity banned = next(BannedListActivity.class);
        ViewGroup list = banned.findViewById(R.id.banned_list_container);
        // The banned list fills in after the activity opens, so the test waits for the user's name
        // before looking for its lift text.
        waitUntil("the banned list", () -> findTextView(list, "marko") != null);
        TextView lift = findTextView(list, "Odbanaj");
        lift.performClick();
        waitForToast("Ban je uklonjen korisniku marko.");
        // After the lift the same text view changes its text, and a direct login returns a Value
        // starting with the id 16 again.
        assertEquals("Uklonjen ban!", lift.getText().toString());
        assertTrue(api(ApiCall.login, null, "username", "marko", "password", "lozinka6").startsWith("{\"Value\":\"16,"));
        click(index, R.id.btnSviBaniraniUseri);
        ViewGroup empty = next(BannedListActivity.class).findViewById(R.id.banned_list_container);
        // A freshly opened list, which loads after opening, must show the empty-list text.
        waitUntil("the empty banned list", () -> findTextView(empty, "Nema baniranih usera.") != null);
        logout(index);
    }

    @Test
    public void lockingTheChatNeedsATimeKeepsOutVipPostsAndTheLabelFollows() throws Exception {
        IndexActivity index = login("superadmin", "lozinka2");
        openManagement(index, MSG_MARKO);
        click(index, R.id.btnZakljucajOtkljucajChat);
        // With no duration chosen, the click only asks for one and leaves the label unchanged.
        assertEquals("Odaberite trajanje.", toast());
        assertEquals("Zaključaj chat", label(index, R.id.btnZakljucajOtkljucajChat));
        choose(index, R.id.utisajBanajNaDropdown, 1);
        click(index, R.id.btnZakljucajOtkljucajChat);
        assertTrue(toast(), toast().startsWith("Soba Glavna soba je zaključana do "));
        assertEquals("Otključaj chat", label(index, R.id.btnZakljucajOtkljucajChat));
        api(ApiCall.sendMainMessage, session("vip", "lozinka5"), "msg", "vip u zaključanoj sobi", "roomid", "1");
        api(ApiCall.sendMainMessage, session("moderator", "lozinka4"), "msg", "moderator u zaključanoj sobi", "roomid", "1");
        // The moderator's post is sent after the VIP post, so once it shows, the missing VIP post
        // is kept out rather than late.
        waitUntil("the moderator's post", () -> shows(index, "moderator u zaključanoj sobi"));
        assertFalse(shows(index, "vip u zaključanoj sobi"));

        close(index);
        openManagement(index, MSG_MARKO);
        assertEquals("Otključaj chat", label(index, R.id.btnZakljucajOtkljucajChat));
        click(index, R.id.btnZakljucajOtkljucajChat);
        assertEquals("Soba Glavna soba je otključana.", toast());
        assertEquals("Zaključaj chat", label(index, R.id.btnZakljucajOtkljucajChat));
        api(ApiCall.sendMainMessage, session("vip", "lozinka5"), "msg", "vip opet piše", "roomid", "1");
        waitUntil("vip's post", () -> shows(index, "vip opet piše"));
        logout(index);
    }

    @Test
    public void assignedRoleShowsInTheRoomsList() throws Exception {
        IndexActivity index = login("superadmin", "lozinka2");
        // A room-data call for room 1 is made from the target user's own session before the role
        // is assigned.
        api(ApiCall.mainRoomDataUrl, session("marko", "lozinka6"), "roomid", "1", "lastmsgid", "999", "activeusers", "0");
        openManagement(index, MSG_MARKO);
        // Position 2 of the role dropdown gives the VIP role, as the toast checked next confirms.
        choose(index, R.id.dodijeliRoluDropdown, 2);
        click(index, R.id.btnDodijeliRolu);
        assertEquals("Korisnik marko sada ima ulogu: VIP.", toast());
        close(index);
        clickMenu(index);
        ViewGroup rooms = index.findViewById(R.id.room_list);
        ((ViewGroup) rooms.findViewById(1)).getChildAt(0).performClick();
        // After the first child of the rooms list view with id 1 is tapped, the row of user id 16
        // must show the VIP icon in column 2.
        waitUntil("marko's VIP icon", () -> icon(index, 16, 2) == R.drawable.vipico);
        logout(index);
    }

    @Test
    public void trashIconDeletesTheMessageForEveryone() {
        IndexActivity index = login("moderator", "lozinka4");
        trash(row(index, MSG_VIP)).performClick();
        // The moderator sees a confirmation toast, and the deleted row then leaves the screen.
        assertEquals("Poruka je obrisana.", toast());
        waitUntil("the row to go", () -> row(index, MSG_VIP) == null);
        logout(index);

        IndexActivity marko = login("marko", "lozinka6");
        // A fresh login as a regular user shows the deletion held on the server, and the empty
        // trash image on a remaining row shows the icon is not offered to that user.
        assertNotNull(row(marko, MSG_MODERATOR));
        assertNull(row(marko, MSG_VIP));
        assertNull(trash(row(marko, MSG_MODERATOR)).getDrawable());
        logout(marko);
    }

    @Test
    public void adminControlsAndTheirListsFollowTheRole() {
        // user, password, durations offered, roles offered (0: the control is not shown)
        Object[][] roles = {{"vip", "lozinka5", 0, 0}, {"moderator", "lozinka4", 5, 0}, {"admin", "lozinka3", 7, 0},
                {"superadmin", "lozinka2", 7, 5}, {"vlasnik", "lozinka1", 7, 6}};
        // Traced for the moderator row (5 durations, 0 roles): the ban and banned-list buttons are
        // VISIBLE while the chat lock and role buttons are GONE; the superadmin row (7, 5) shows
        // all four.
        for (Object[] role : roles) {
            IndexActivity index = login((String) role[0], (String) role[1]);
            openManagement(index, MSG_MARKO);
            // count gives 0 for a hidden spinner, so a 0 in the table also requires the dropdown
            // to be hidden.
            assertEquals(role[2], count(index, R.id.utisajBanajNaDropdown));
            assertEquals(role[3], count(index, R.id.dodijeliRoluDropdown));
            int moderation = (int) role[2] > 0 ? View.VISIBLE : View.GONE;
            int chat = (int) role[3] > 0 ? View.VISIBLE : View.GONE;
            assertEquals(moderation, index.findViewById(R.id.btnBanaj).getVisibility());
            assertEquals(moderation, index.findViewById(R.id.btnSviBaniraniUseri).getVisibility());
            assertEquals(chat, index.findViewById(R.id.btnZakljucajOtkljucajChat).getVisibility());
            assertEquals(chat, index.findViewById(R.id.btnDodijeliRolu).getVisibility());
            logout(index);
        }
    }

    /**
     * Searches only the direct children of the message list; null means the row is gone, which the
     * deletion test waits for.
     */
    private static ViewGroup row(IndexActivity index, int msgId) {
        ViewGroup messages = index.findViewById(R.id.main_messages_layout);
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (messages.getChildAt(i).getId() == msgId) {
                return (ViewGroup) messages.getChildAt(i);
            }
        }
        return null;
    }

    private static ImageView trash(ViewGroup row) {
        // The trash icon is child 0 of child 0 of child 0 of the row; a null row throws
        // NullPointerException.
        return (ImageView) ((ViewGroup) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    private static boolean shows(IndexActivity index, String text) {
        // Searches the whole message tree for exactly this text, so a partial match does not
        // count.
        return findTextView(index.findViewById(R.id.main_messages_layout), text) != null;
    }

    /** Taps the author's image in a message row and waits for the management window. */
    private static void openManagement(IndexActivity index, int msgId) {
        ((ViewGroup) row(index, msgId).getChildAt(1)).getChildAt(0).performClick();
        // The window counts as open only once its title view is in the tree, which may take more
        // than one looper pass.
        waitUntil("the management window", () -> index.findViewById(R.id.txt_management_title) != null);
    }

    private static void close(IndexActivity index) {
        click(index, R.id.txt_close_management_title);
        // Closing must remove the window at once, since click has already idled the looper.
        assertNull(index.findViewById(R.id.txt_management_title));
    }

    private static void clickMenu(IndexActivity index) {
        ViewGroup toolbar = index.findViewById(R.id.hamburger);
        // Clicks every ImageButton directly inside the hamburger toolbar, not only the first, then
        // requires the rooms list to be visible.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(View.VISIBLE, index.findViewById(R.id.roomslistlayout).getVisibility());
    }

    /** The resource of a user's icon in the rooms list (column 2 role, 3 blocked private), 0 for none. */
    private static int icon(IndexActivity index, int userId, int column) {
        // Users in the rooms list have their user id as view id; a missing row or an empty image
        // gives 0, so waitUntil keeps polling until the icon arrives.
        View user = ((View) index.findViewById(R.id.room_list)).findViewById(userId);
        Drawable d = user == null ? null : ((ImageView) ((ViewGroup) user).getChildAt(column)).getDrawable();
        // Robolectric's drawable shadow reports the resource the drawable was created from, which
        // callers compare with R.drawable ids.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static void choose(IndexActivity index, int spinnerId, int position) {
        ((Spinner) index.findViewById(spinnerId)).setSelection(position);
        // Idling lets the spinner's selection callback run before the next click reads the choice.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int count(IndexActivity index, int spinnerId) {
        Spinner spinner = index.findViewById(spinnerId);
        // A hidden spinner counts as offering nothing, whatever its adapter holds.
        return spinner.getVisibility() == View.VISIBLE ? spinner.getAdapter().getCount() : 0;
    }

    private static String label(IndexActivity index, int id) {
        return ((TextView) index.findViewById(id)).getText().toString();
    }
}
