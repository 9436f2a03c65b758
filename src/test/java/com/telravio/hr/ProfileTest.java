/*
 * Robolectric tests for the profile screen: editing and saving one's own profile, the sound
 * switches and the tones they allow, deleting the account, and viewing another user's profile.
 * Each test logs in through AppTest helpers and opens its own profile by tapping the user's own
 * image. It then drives the real activities with clicks, typed text and slider values. Persistence
 * is proven by reopening the profile or by waiting for toasts. The private helpers read view
 * state: a view's text, the centre pixel of an image, the nine gradient sliders per group found by
 * resource name, and the tones recorded by the shadow ToneGenerator. pickImage answers the gallery
 * intent with a generated PNG, so no real media store is needed.
 */
package com.telravio.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ApiCalls.ApiCall;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ToneGenerator;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** Profile jobs: own profile, sound settings, deleting the profile, another user's profile. */
public class ProfileTest extends AppTest {

    @Test
    public void ownProfileShowsAndSavesChangesAndANewImage() throws Exception {
        IndexActivity index = login("vip", "lozinka5");
        ProfileActivity profile = openOwnProfile(index);
        assertEquals("Nickname: vip", text(profile, R.id.textProfileUsername));
        // The avatar is checked by its centre pixel as an ARGB int, read by the pixel helper.
        assertEquals(0xffffd54f, pixel(profile, R.id.profile_selected_image));
        assertEquals("Volim glazbu i dobre serije.", text(profile, R.id.textProfileOmeni));
        assertEquals("Žensko", ((Spinner) profile.findViewById(R.id.spolDropdown)).getSelectedItem());
        // Opens the wrapper that holds the gradient sliders and the two preview texts checked
        // below.
        click(profile, R.id.btnProfileSettingsAdvanced);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.advancedSettingsWrapper).getVisibility());
        // NicknameHexColor "#ffd54f, #ffb74d, #ffe082", HexColor "#fff9c4, #ffecb3, #ffffff"
        assertEquals("255 213 79 255 183 77 255 224 130", sliders(profile, "Nickname"));
        assertEquals("255 249 196 255 236 179 255 255 255", sliders(profile, "Text"));
        // A non-null shader on each preview text shows that the gradient was applied to the
        // sample, not only set on the sliders.
        assertTrue(((TextView) profile.findViewById(R.id.textPrimjerTextaNickname)).getPaint().getShader() != null);
        assertTrue(((TextView) profile.findViewById(R.id.textPrimjerTextaText)).getPaint().getShader() != null);

        // One channel changes per group, the first stop's red and the third stop's blue. After
        // reloading, exactly these two numbers must differ from the seeded values, 255 becoming 10
        // and 255 becoming 20.
        slider(profile, R.id.sliderNicknameRed1).setValue(10);
        slider(profile, R.id.sliderTextBlue3).setValue(20);
        click(profile, R.id.btnProfileSettingsBasic);
        type(profile, R.id.textProfileOmeni, "Novi opis.");
        ((Spinner) profile.findViewById(R.id.spolDropdown)).setSelection(3);
        // Replaces the avatar with a solid green PNG, which is read back as 0xff00ff00 after
        // reopening.
        pickImage(profile, 0xff00ff00);
        // The success toast is awaited before leaving, so the save has completed before a fresh
        // profile loads the data again.
        click(profile, R.id.btnProfileSave);
        waitForToast("Ažurirano.");
        profile.onBackPressed();

        // A new ProfileActivity loads from the server, so these checks prove stored values rather
        // than leftover view state.
        ProfileActivity again = openOwnProfile(index);
        assertEquals("Novi opis.", text(again, R.id.textProfileOmeni));
        // Selection 3 is read back as its label, the fourth entry of the spinner.
        assertEquals("Ostalo", ((Spinner) again.findViewById(R.id.spolDropdown)).getSelectedItem());
        assertEquals("10 213 79 255 183 77 255 224 130", sliders(again, "Nickname"));
        assertEquals("255 249 196 255 236 179 255 255 20", sliders(again, "Text"));
        assertEquals(0xff00ff00, pixel(again, R.id.profile_selected_image));
        again.onBackPressed();

        // the server goes away just after the tap on the own image: the profile opens without its
        // details (or closes at once if the room refresh has logged the user out first)
        tapOwnImage(index);
        // The server is stopped after the tap but before the new activity can fetch its details.
        server.stop();
        ProfileActivity offline = next(ProfileActivity.class);
        // The description stays empty when the details could not be loaded.
        assertEquals("", text(offline, R.id.textProfileOmeni));
        offline.onBackPressed();
        logout(index);
    }

    @Test
    public void soundSwitchesAreKeptAndMessagesFromOthersGiveATone() throws Exception {
        IndexActivity index = login("marko", "lozinka6");
        ProfileActivity profile = openOwnProfile(index);
        ((CompoundButton) profile.findViewById(R.id.soundMainMessages)).setChecked(true);
        ((CompoundButton) profile.findViewById(R.id.soundPrivateMessages)).setChecked(true);
        // No save button is pressed, so reopening proves that toggling a switch stores it by
        // itself.
        profile.onBackPressed();
        ProfileActivity again = openOwnProfile(index);
        assertTrue(((CompoundButton) again.findViewById(R.id.soundMainMessages)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.soundPrivateMessages)).isChecked());
        again.onBackPressed();

        // A second session posts through the API, so the message reaches this screen through the
        // room refresh as another user's post.
        String[] ana = session("ana", "lozinka7");
        api(ApiCall.sendMainMessage, ana, "msg", "Zvoni li?", "roomid", "1");
        waitUntil("ana's post", () -> roomText(index, "Zvoni li?") != null);
        // Exactly one tone, of type 44, is played for the room post; the tones helper also asserts
        // that each tone lasted 150 ms.
        assertEquals(List.of(44), tones());

        // The other user's management window and private chat must be open first. The wait for at
        // least one drawn row makes the later "more than one" check mean that the new message
        // arrived.
        roomImage(index, "ana").performClick();
        waitUntil("the management window", () -> index.findViewById(R.id.btnPrivate) != null);
        click(index, R.id.btnPrivate);
        waitUntil("the private chat", () -> index.findViewById(R.id.private_messages_layout) != null
                && ((ViewGroup) index.findViewById(R.id.private_messages_layout)).getChildCount() > 0);
        api(ApiCall.sendPrivateMessage, ana, "msg", "Privatno zvoni?", "id", "16");
        waitUntil("ana's private message", () -> ((ViewGroup) index.findViewById(R.id.private_messages_layout)).getChildCount() > 1);
        waitUntil("the private tone", () -> tones().size() > 1);
        // The private message adds a second tone of a different type after the room tone.
        assertEquals(List.of(44, ToneGenerator.TONE_CDMA_PIP), tones());
        logout(index);
    }

    @Test
    public void regularUserHearsNoToneWhenOffOrForOwnPostAndHasNoColourSettings() throws Exception {
        IndexActivity index = login("marko", "lozinka6");
        api(ApiCall.sendMainMessage, session("ana", "lozinka7"), "msg", "Tiho?", "roomid", "1");
        waitUntil("ana's post", () -> roomText(index, "Tiho?") != null);
        // Before the switch is turned on, another user's post plays no tone.
        assertEquals(List.of(), tones());

        ProfileActivity profile = openOwnProfile(index);
        // For this account the colour-settings buttons and their wrapper are GONE, while the first
        // test's account could open them.
        assertEquals(View.GONE, profile.findViewById(R.id.btnProfileSettingsAdvanced).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btnProfileSettingsBasic).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.advancedSettingsWrapper).getVisibility());
        ((CompoundButton) profile.findViewById(R.id.soundMainMessages)).setChecked(true);
        profile.onBackPressed();
        // Main-message sound is now on, yet the user's own post must still leave the tone list
        // empty.
        type(index, R.id.editTextMainMessage, "Moja poruka");
        click(index, R.id.btn_send_msg);
        waitUntil("marko's own post", () -> roomText(index, "Moja poruka") != null);
        assertEquals(List.of(), tones());
        logout(index);
    }

    @Test
    public void deletedProfileLeavesForTheLoginScreenAndNoLongerLogsIn() {
        IndexActivity index = login("vip", "lozinka5");
        ProfileActivity profile = openOwnProfile(index);
        // Deletion asks for confirmation in an AlertDialog. The latest dialog is read and its
        // message is compared with the question constant in ApiCall.
        click(profile, R.id.textDeleteProfile);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(ApiCall.DELETE_PROFILE_SECURE_QUESTION, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Da", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirming moves to the login screen and finishes the profile.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity main = next(MainActivity.class);
        assertTrue(profile.isFinishing());
        // Logging in again with the same credentials now fails with the account-does-not-exist
        // toast.
        type(main, R.id.editTextLoginUsername, "vip");
        type(main, R.id.editTextLoginPass, "lozinka5");
        click(main, R.id.btnLogin);
        waitForToast("Korisnički račun ne postoji.");
        logout(index);
    }

    @Test
    public void anotherUsersProfileShowsTheirDetails() {
        IndexActivity index = login("marko", "lozinka6");
        // The management window's buttons appear asynchronously after the avatar tap, hence the
        // wait before clicking.
        roomImage(index, "vlasnik").performClick();
        waitUntil("the management window", () -> index.findViewById(R.id.btnCheckProfile) != null);
        click(index, R.id.btnCheckProfile);
        ProfileGuestActivity guest = next(ProfileGuestActivity.class);
        assertEquals("Nickname: vlasnik", text(guest, R.id.textProfileGuestNickname));
        assertEquals("Vlasnica Telravio chata.", text(guest, R.id.textProfileGuestOmeni));
        assertEquals("Žensko", text(guest, R.id.textProfileGuestSex));
        // The other user's avatar is also checked by its centre pixel.
        assertEquals(0xffff8a65, pixel(guest, R.id.profile_guest_image));
        guest.finish();
        logout(index);
    }

    // ---- helpers

    private static ProfileActivity openOwnProfile(IndexActivity index) {
        // Tapping the own image starts ProfileActivity, which next returns.
        tapOwnImage(index);
        return next(ProfileActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int pixel(Activity activity, int id) {
        // The drawable must be a BitmapDrawable, otherwise the cast throws. Reading the centre
        // keeps the check independent of the bitmap's size.
        Bitmap b = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static Slider slider(Activity activity, int id) {
        // The generic findViewById infers Slider from the return type.
        return activity.findViewById(id);
    }

    /** The nine slider values of one gradient ("Nickname" or "Text"), stop by stop. */
    private static String sliders(Activity activity, String group) {
        StringBuilder sb = new StringBuilder();
        for (int stop = 1; stop <= 3; stop++) {
            for (String channel : new String[]{"Red", "Green", "Blue"}) {
                // Ids are built as slider + group + channel + stop, for example
                // sliderNicknameRed1. A name with no matching id gives 0 from getIdentifier, and
                // the lookup then fails.
                int id = activity.getResources().getIdentifier("slider" + group + channel + stop, "id", activity.getPackageName());
                // Float values are rounded and joined by single spaces with no leading space. For
                // example, the stops ffd54f, ffb74d and ffe082 give "255 213 79 255 183 77 255 224
                // 130".
                sb.append(sb.length() == 0 ? "" : " ").append(Math.round(slider(activity, id).getValue()));
            }
        }
        return sb.toString();
    }

    /** Taps "select image" and answers the gallery with a one-colour PNG. */
    private static void pickImage(ProfileActivity profile, int colour) {
        // The read permission is granted first so the tap reaches the picker intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(profile, R.id.btnProfileSelectImage);
        // Robolectric records the started activity-for-result instead of running a gallery; its
        // intent must target the external images URI.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A 30x20 bitmap filled with one colour, so every pixel, including the centre read by
        // pixel, equals colour.
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver serves the PNG bytes for this URI, and receiveResult delivers the
        // pick as if the gallery had returned it.
        shadowOf(profile.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static TextView roomText(IndexActivity index, String text) {
        ViewGroup rows = index.findViewById(R.id.main_messages_layout);
        // Searches only the room's message list, so text elsewhere on the screen is not matched.
        return findTextView(rows, text);
    }

    /** The avatar beside a user's name in a room row. */
    private static View roomImage(IndexActivity index, String username) {
        // Takes the first child of the row that holds the "name:" label, which is the avatar. If
        // no label is found, getParent throws a NullPointerException.
        return ((ViewGroup) roomText(index, username + ":").getParent()).getChildAt(0);
    }

    private static List<Integer> tones() {
        // Each played tone is asserted to last 150 ms while it is mapped to its type, so a wrong
        // duration fails here rather than showing up as a different list.
        return ShadowToneGenerator.getPlayedTones().stream().map(t -> {
            assertEquals(Duration.ofMillis(150), t.duration());
            return t.type();
        }).collect(Collectors.toList());
    }
}
