/*
 * Builds a fragment that shows one chosen user's name and bordered picture with personal actions
 * (private chat, profile, friend request, ignore, lock private). Depending on the role id stored
 * under "crl", it also shows moderation controls for silencing, kicking, banning, listing bans,
 * locking the room chat and assigning roles. onCreateView reads the bundle arguments;
 * onViewCreated then wires every button, fills the two spinners and asks the server for the
 * ignore, private-lock and chat-lock states. Static fields carry the selected user id, the toggle
 * flags and three buttons, so the static request methods and their synchronized *Api counterparts
 * can read and update them without an instance. The ignore and private-lock toggles pick their
 * endpoint from flags that the state replies set, so those replies should arrive before the first
 * tap.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;
import ApiCalls.CallApi;

import Repository.Repo;

import Runnables.RGetIsIgnored;
import Runnables.RGetIsLockedChat;
import Runnables.RGetIsLockedPrivate;
import Runnables.RIgnoreUnignore;
import Runnables.RLockPrivate;
import Runnables.RSendFriendRequest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Much of the state is static, so opening a second window replaces the user id, spinner values,
 * flags and button references that the static methods use for the first.
 */
public class ManagementWindow extends Fragment {
    private Bitmap image;
    private TextView txtTitle;
    private TextView txtCloseFragment;
    private TextView txtAdministrationTitle;
    private AppCompatButton btnPrivate;
    private AppCompatButton btnCheckProfile;
    private AppCompatButton btnSendFriendRequest;
    private static AppCompatButton btnIgnoreUnignore;
    private static AppCompatButton btnLockPrivate;
    private AppCompatButton btnKick;
    private AppCompatButton btnUtisaj;
    private AppCompatButton btnBanaj;
    private AppCompatButton btnSviBaniraniUseri;
    private static AppCompatButton btnZakljucajOtkljucajChat;
    private AppCompatButton btnDodijeliRolu;
    private String nickName;
    /**
     * Set in onCreateView and added as the "id" parameter by IgnoreUnignore and GetIsIgnored, so
     * those calls need onCreateView to have run for the current user first.
     */
    private static String selectedUserId;
    private String selectedUserImage;
    private String selectedUserSpol;
    private int userColor;
    private static Spinner utisajBanajNaDropdown;
    /**
     * Span sent with kick, silence, ban and chat lock: "0" until a span is chosen, then minutes as
     * text ("5" up to "1440"), or "1" for the forever entry.
     */
    private static String selectedutisajBanajNa;
    private static Spinner dodijeliRoluDropdown;
    /**
     * Role id to assign, kept as text; empty until the role spinner picks an entry.
     */
    private static String selectedRole;
    /**
     * These start false and are set from server answers in the *Api methods. LockPrivate and
     * IgnoreUnignore read them to choose between lock and unlock endpoints, and the chat button
     * also flips isChatLocked itself after each request.
     */
    private static boolean isIgnored = false;
    private static boolean isPrivateLocked = false;
    private static boolean isChatLocked = false;
    private AppCompatImageView management_image;
    private LinearLayoutCompat llc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_management_window, container, false);
        txtTitle = view.findViewById(R.id.txt_management_title);
        // The fragment must be created with an arguments bundle; without one getArguments()
        // returns null and these reads throw. The id, image name and sex string feed the picture
        // request, the border colour and every user-specific call below.
        nickName = getArguments().getString("nickname");
        selectedUserId = getArguments().getString("selecteduserid");
        selectedUserImage = getArguments().getString("selecteduserimage");
        selectedUserSpol = getArguments().getString("spol");
        userColor = getArguments().getInt("usercolor");
        txtTitle.setText(nickName);
        return view;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llc = view.findViewById(R.id.management_body);
        final Repo r = new Repo();
        management_image = view.findViewById(R.id.management_image);
        management_image.setLayoutParams(r.getLinearLayoutCompatParams(60, 60, Gravity.LEFT, 15, 27, 5, 5));

        // The download runs on a worker thread, which sets the loaded bitmap on the UI thread when
        // it arrives; a null bitmap leaves the image view empty.
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + selectedUserImage, getActivity(), 60);
                image = gui.getImage();
                management_image.post(new Runnable() {
                    @Override
                    public void run() {
                        management_image.setImageBitmap(image);
                    }
                });
            }
        });
        t1.start();

        // Rounded outline with 30-pixel corners and a 4-pixel stroke coloured by the sex string;
        // the 4-pixel padding keeps the picture inside the stroke.
        ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel()
                .toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, 30f)
                .build();
        MaterialShapeDrawable msd = new MaterialShapeDrawable(shapeAppearanceModel);
        msd.setStroke(4f, r.getColorBySex(selectedUserSpol));
        msd.setPadding(4, 4, 4, 4);
        management_image.setBackground(msd);

        txtCloseFragment = view.findViewById(R.id.txt_close_management_title);
        txtCloseFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repo.managementWindow is the window to remove; the null check skips removal when
                // none is recorded.
                if (Repo.managementWindow != null) {
                    IndexActivity.removeFragment(Repo.managementWindow);
                }
            }
        });

        // These admin views are looked up through the activity rather than this fragment's view,
        // and keep their layout visibility unless the role checks below make them visible.
        txtAdministrationTitle = getActivity().findViewById(R.id.txt_administration_title);
        btnKick = getActivity().findViewById(R.id.btnKick);
        btnUtisaj = getActivity().findViewById(R.id.btnUtisaj);
        btnBanaj = getActivity().findViewById(R.id.btnBanaj);
        btnSviBaniraniUseri = getActivity().findViewById(R.id.btnSviBaniraniUseri);
        btnZakljucajOtkljucajChat = getActivity().findViewById(R.id.btnZakljucajOtkljucajChat);
        btnDodijeliRolu = getActivity().findViewById(R.id.btnDodijeliRolu);

        // The stored role id must parse as an integer, or parseInt throws and the rest of the
        // setup is skipped. Lower ids get more controls: below 4 the moderation set, below 2 also
        // chat lock and role assignment. A role of 3, for example, sees kick, silence, ban and the
        // banned list, but no chat lock or role spinner.
        int userroleid = Integer.parseInt(r.getSharedPreferences(getActivity(), "crl"));

        utisajBanajNaDropdown = getActivity().findViewById(R.id.utisajBanajNaDropdown);
        if (userroleid < 4) {
            // Reset each time the view is built, so a span left in the static field by an earlier
            // window is not sent until one is chosen again.
            selectedutisajBanajNa = "0";
            txtAdministrationTitle.setVisibility(View.VISIBLE);
            btnKick.setVisibility(View.VISIBLE);
            btnUtisaj.setVisibility(View.VISIBLE);
            btnBanaj.setVisibility(View.VISIBLE);
            btnSviBaniraniUseri.setVisibility(View.VISIBLE);

            String[] items = null;
            // Roles -1 to 2 get six spans up to forever; role 3 stops at six hours, so its spinner
            // has positions 0 to 4 and never reaches the one-day or forever cases. Entry 0 of each
            // list is a prompt.
            switch (userroleid) {
                case -1:
                case 0:
                case 1:
                case 2:
                    if (r.getSharedPreferences(getActivity(), "lang").equals("hr")) {
                        items = new String[]{getResources().getString(R.string.spinnerSilenceBan),
                                "5 " + getResources().getString(R.string.txtMinutes),
                                "30 " + getResources().getString(R.string.txtMinutes),
                                "60 " + getResources().getString(R.string.txtMinutes),
                                "6 " + getResources().getString(R.string.txtHours),
                                "1 " + getResources().getString(R.string.txtDay),
                                getResources().getString(R.string.txtForever)};
                    } else if (r.getSharedPreferences(getActivity(), "lang").equals("en")) {
                        items = new String[]{getResources().getString(R.string.spinnerSilenceBan_en),
                                "5 " + getResources().getString(R.string.txtMinutes_en),
                                "30 " + getResources().getString(R.string.txtMinutes_en),
                                "60 " + getResources().getString(R.string.txtMinutes_en),
                                "6 " + getResources().getString(R.string.txtHours_en),
                                "1 " + getResources().getString(R.string.txtDay_en),
                                getResources().getString(R.string.txtForever_en)};
                    }
                    break;
                case 3:
                    if (r.getSharedPreferences(getActivity(), "lang").equals("hr")) {
                        items = new String[]{getResources().getString(R.string.spinnerSilenceBan),
                                "5 " + getResources().getString(R.string.txtMinutes),
                                "30 " + getResources().getString(R.string.txtMinutes),
                                "60 " + getResources().getString(R.string.txtMinutes),
                                "6 " + getResources().getString(R.string.txtHours)};
                    } else if (r.getSharedPreferences(getActivity(), "lang").equals("en")) {
                        items = new String[]{getResources().getString(R.string.spinnerSilenceBan_en),
                                "5 " + getResources().getString(R.string.txtMinutes_en),
                                "30 " + getResources().getString(R.string.txtMinutes_en),
                                "60 " + getResources().getString(R.string.txtMinutes_en),
                                "6 " + getResources().getString(R.string.txtHours_en)};
                    }
                    break;
            }
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items);
            utisajBanajNaDropdown.setAdapter(adapter);

            utisajBanajNaDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map to minutes: 1 to "5", 2 to "30", 3 to "60", 4 to "360" (6 ×
                    // 60), 5 to "1440" (24 × 60), and 6, the forever entry, to "1". Position 0,
                    // the prompt, matches no case, so picking it keeps the earlier value.
                    int selectedPosition = parent.getSelectedItemPosition();
                    switch (selectedPosition) {
                        case 1:
                            selectedutisajBanajNa = "5";
                            break;
                        case 2:
                            selectedutisajBanajNa = "30";
                            break;
                        case 3:
                            selectedutisajBanajNa = "60";
                            break;
                        case 4:
                            selectedutisajBanajNa = "360";
                            break;
                        case 5:
                            selectedutisajBanajNa = "1440";
                            break;
                        case 6:
                            selectedutisajBanajNa = "1";
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With nothing selected, the span goes back to "0", which the chat lock button
                    // treats as not chosen.
                    selectedutisajBanajNa = "0";
                }
            });
            utisajBanajNaDropdown.setVisibility(View.VISIBLE);
        }
        dodijeliRoluDropdown = getActivity().findViewById(R.id.dodijeliRoluDropdown);
        // Each role sees only the ranks below its own: -1 up to owner, 0 up to superadministrator,
        // 1 up to administrator. For role 1 the list has five entries, so only ids "5" to "2" can
        // be picked.
        if (userroleid < 2) {
            // Reset for the same reason as the span: the static value may still hold a role picked
            // in an earlier window.
            selectedRole = "";
            btnZakljucajOtkljucajChat.setVisibility(View.VISIBLE);
            btnDodijeliRolu.setVisibility(View.VISIBLE);

            String[] items = null;
            switch (userroleid) {
                case -1:
                    if (r.getSharedPreferences(getActivity(), "lang").equals("hr")) {
                        items = new String[]{
                                getResources().getString(R.string.txtAddRole),
                                getResources().getString(R.string.txtUser),
                                "VIP " + getResources().getString(R.string.txtUser),
                                getResources().getString(R.string.txtModerator),
                                getResources().getString(R.string.txtAdministrator),
                                getResources().getString(R.string.txtSuperadministrator),
                                getResources().getString(R.string.txtOwner)};
                    } else if (r.getSharedPreferences(getActivity(), "lang").equals("en")) {
                        items = new String[]{
                                getResources().getString(R.string.txtAddRole_en),
                                getResources().getString(R.string.txtUser_en),
                                "VIP " + getResources().getString(R.string.txtUser_en),
                                getResources().getString(R.string.txtModerator_en),
                                getResources().getString(R.string.txtAdministrator_en),
                                getResources().getString(R.string.txtSuperadministrator_en),
                                getResources().getString(R.string.txtOwner_en)};
                    }
                    break;
                case 0:
                    if (r.getSharedPreferences(getActivity(), "lang").equals("hr")) {
                        items = new String[]{
                                getResources().getString(R.string.txtAddRole),
                                getResources().getString(R.string.txtUser),
                                "VIP " + getResources().getString(R.string.txtUser),
                                getResources().getString(R.string.txtModerator),
                                getResources().getString(R.string.txtAdministrator),
                                getResources().getString(R.string.txtSuperadministrator)};
                    } else if (r.getSharedPreferences(getActivity(), "lang").equals("en")) {
                        items = new String[]{
                                getResources().getString(R.string.txtAddRole_en),
                                getResources().getString(R.string.txtUser_en),
                                "VIP " + getResources().getString(R.string.txtUser_en),
                                getResources().getString(R.string.txtModerator_en),
                                getResources().getString(R.string.txtAdministrator_en),
                                getResources().getString(R.string.txtSuperadministrator_en)};
                    }
                    break;
                case 1:
                    if (r.getSharedPreferences(getActivity(), "lang").equals("hr")) {
                        items = new String[]{
                                getResources().getString(R.string.txtAddRole),
                                getResources().getString(R.string.txtUser),
                                "VIP " + getResources().getString(R.string.txtUser),
                                getResources().getString(R.string.txtModerator),
                                getResources().getString(R.string.txtAdministrator)};
                    } else if (r.getSharedPreferences(getActivity(), "lang").equals("en")) {
                        items = new String[]{
                                getResources().getString(R.string.txtAddRole_en),
                                getResources().getString(R.string.txtUser_en),
                                "VIP " + getResources().getString(R.string.txtUser_en),
                                getResources().getString(R.string.txtModerator_en),
                                getResources().getString(R.string.txtAdministrator_en)};
                    }
                    break;
            }
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, items);
            dodijeliRoluDropdown.setAdapter(adapter);

            dodijeliRoluDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions count the role ids down: 1 user is "5", 2 VIP user "4", 3
                    // moderator "3", 4 administrator "2", 5 superadministrator "1", 6 owner "0".
                    // Position 0 matches no case and keeps the earlier value.
                    int selectedPosition = parent.getSelectedItemPosition();
                    switch (selectedPosition) {
                        case 1:
                            selectedRole = "5";
                            break;
                        case 2:
                            selectedRole = "4";
                            break;
                        case 3:
                            selectedRole = "3";
                            break;
                        case 4:
                            selectedRole = "2";
                            break;
                        case 5:
                            selectedRole = "1";
                            break;
                        case 6:
                            selectedRole = "0";
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    selectedRole = "";
                }
            });
            dodijeliRoluDropdown.setVisibility(View.VISIBLE);
        }

        // Kick, silence and ban all go through Administration.ExecuteBan with the same user, span
        // and stored room id; only the type text differs: "2" kick, "1" silence, "3" ban.
        btnKick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Administration.ExecuteBan(getActivity(), selectedUserId, selectedutisajBanajNa, "2", r.getSharedPreferences(getActivity(), "roomid"));
            }
        });
        btnUtisaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Administration.ExecuteBan(getActivity(), selectedUserId, selectedutisajBanajNa, "1", r.getSharedPreferences(getActivity(), "roomid"));
            }
        });
        btnBanaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Administration.ExecuteBan(getActivity(), selectedUserId, selectedutisajBanajNa, "3", r.getSharedPreferences(getActivity(), "roomid"));
            }
        });
        btnSviBaniraniUseri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBannedList(getActivity());
            }
        });
        btnZakljucajOtkljucajChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking needs a span, so with "0" on an unlocked chat the tap only shows the
                // prompt in the stored language; unlocking skips this check.
                if (selectedutisajBanajNa.equals("0") && !isChatLocked) {
                    if (r.getSharedPreferences(getActivity(), "lang").equals("hr")) {
                        r.showToast(getActivity(), getResources().getString(R.string.txtSelectTimespan));
                    } else if (r.getSharedPreferences(getActivity(), "lang").equals("en")) {
                        r.showToast(getActivity(), getResources().getString(R.string.txtSelectTimespan_en));
                    }
                } else {
                    // The flag and label flip right after the request call, without reading its
                    // answer; the next GetIsLockedChatApi reply sets them from the server.
                    if (isChatLocked) {
                        Administration.LockUnlockChat(getActivity(), selectedutisajBanajNa, r.getSharedPreferences(getActivity(), "roomid"), ApiCall.unlockChat);
                        isChatLocked = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AppCompatButton) v).setText(getActivity().getText(R.string.txtZakljucajChat));
                            }
                        });
                    } else {
                        Administration.LockUnlockChat(getActivity(), selectedutisajBanajNa, r.getSharedPreferences(getActivity(), "roomid"), ApiCall.lockChat);
                        isChatLocked = true;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((AppCompatButton) v).setText(getActivity().getText(R.string.txtOtkljucajChat));
                            }
                        });
                    }
                }
            }
        });
        btnDodijeliRolu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role goes to AddRole as text, empty when no role was picked.
                Administration.AddRole(getActivity(), selectedUserId, selectedRole);
            }
        });

        btnPrivate = view.findViewById(R.id.btnPrivate);
        btnCheckProfile = view.findViewById(R.id.btnCheckProfile);
        btnSendFriendRequest = view.findViewById(R.id.btnSendFriendRequest);
        btnIgnoreUnignore = view.findViewById(R.id.btnIgnoreUnignore);
        btnLockPrivate = view.findViewById(R.id.btnLockPrivate);
        btnLockPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IOException and InterruptedException are printed and swallowed here, so the tap
                // ends without any message from this handler.
                try {
                    LockPrivate(getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        btnIgnoreUnignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    IgnoreUnignore(getActivity());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        btnSendFriendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // This button sends through FriendRequestsStyling.SendFriendRequest, not
                    // through this class's own SendFriendRequest.
                    FriendRequestsStyling.SendFriendRequest(getActivity(), selectedUserId);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        btnPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a private chat with this user, passing the nickname, id, image name and
                // colour read from the arguments.
                Repo.openPrivateFragment(getActivity(), nickName, selectedUserId, selectedUserImage, userColor);
            }
        });

        btnCheckProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the user's profile and then closes this window, so the two are not shown
                // together.
                IndexActivity.toggleProfile(getActivity(), selectedUserId);
                if (Repo.managementWindow != null) {
                    IndexActivity.removeFragment(Repo.managementWindow);
                }
            }
        });

        // When the selected user is the logged-in one ("cid"), the private chat, ignore and friend
        // request buttons are removed from the layout and the private-lock button is shown
        // instead; requestLayout re-measures the list after the removals.
        if (selectedUserId.equals(r.getSharedPreferences(getActivity(), "cid"))) {
            llc.removeView(btnPrivate);
            llc.removeView(btnIgnoreUnignore);
            llc.removeView(btnSendFriendRequest);
            btnLockPrivate.setVisibility(View.VISIBLE);
            llc.requestLayout();
        }

        // MainActivity and IndexActivity write the "hr" default when they are created, before this
        // window can open, so the spinner lists above find "lang"; this only repeats that default.
        if (!Repo.checkIfSharedPreferenceExist(getActivity(), "lang")) {
            r.saveSharedPreferences(getActivity(), "lang", "hr");
        }

        // This sets the default labels for the lock and ignore buttons. The state queries below
        // then set the labels that follow the server.
        translateManagementWindow(getActivity(), r.getSharedPreferences(getActivity(), "lang"));

        // The three queries run in this order; an exception from an earlier one skips the ones
        // after it.
        try {
            GetIsIgnored(getActivity());
            GetIsLockedPrivate(getActivity());
            GetIsLockedChat(getActivity());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through runOnUiThread, which runs the action at once when called on the UI thread, as
     * it is from onViewCreated. A language other than "hr" or "en" leaves the layout's own texts.
     */
    private void translateManagementWindow(Activity activity, String lang) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lang.equals("hr")) {
                    btnPrivate.setText(R.string.txtPrivate);
                    btnCheckProfile.setText(R.string.txtPogledajProfil);
                    btnSendFriendRequest.setText(R.string.txtPosaljiZahtjevZaPrijateljstvo);
                    btnLockPrivate.setText(R.string.txtZakljucajPrivatno);
                    btnIgnoreUnignore.setText(R.string.txtIgnore);
                    txtAdministrationTitle.setText(R.string.txtAdministrationTitle);
                    btnKick.setText(R.string.txtKick);
                    btnUtisaj.setText(R.string.txtUtisaj);
                    btnBanaj.setText(R.string.txtBanaj);
                    btnSviBaniraniUseri.setText(R.string.txtSviBaniraniUseri);
                    btnZakljucajOtkljucajChat.setText(R.string.txtZakljucajChat);
                    btnDodijeliRolu.setText(R.string.txtDodijeliRolu);
                } else if (lang.equals("en")) {
                    btnPrivate.setText(R.string.txtPrivate_en);
                    btnCheckProfile.setText(R.string.txtPogledajProfil_en);
                    btnSendFriendRequest.setText(R.string.txtPosaljiZahtjevZaPrijateljstvo_en);
                    btnLockPrivate.setText(R.string.txtZakljucajPrivatno_en);
                    btnIgnoreUnignore.setText(R.string.txtIgnore_en);
                    txtAdministrationTitle.setText(R.string.txtAdministrationTitle_en);
                    btnKick.setText(R.string.txtKick_en);
                    btnUtisaj.setText(R.string.txtUtisaj_en);
                    btnBanaj.setText(R.string.txtBanaj_en);
                    btnSviBaniraniUseri.setText(R.string.txtSviBaniraniUseri_en);
                    btnZakljucajOtkljucajChat.setText(R.string.txtZakljucajChat_en);
                    btnDodijeliRolu.setText(R.string.txtDodijeliRolu_en);
                }
            }
        });
    }

    /**
     * Builds the base parameters from Repo.getParams and calls run() on the runnable directly, so
     * it executes on the calling thread rather than a new one; it always returns true.
     */
    public static boolean GetIsLockedChat(Activity activity) throws IOException, InterruptedException {
        Repo r = new Repo();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params = r.getParams(activity);

        Runnable getdata = new RGetIsLockedChat(ApiCall.hostUrl + ApiCall.getIsLockedChat, params, activity);
        getdata.run();
        return true;
    }

    /**
     * The static synchronized methods share the class lock, so only one runs at a time; the lock
     * is reentrant, so one calling another on the same thread does not block. A null or empty
     * response makes Gson return null, and unboxing that into boolean throws, as does text Gson
     * cannot parse; the catch then shows the raw response as a toast.
     */
    public synchronized static boolean GetIsLockedChatApi(String hostUrl, List<NameValuePair> params, final Activity activity) throws InterruptedException, IOException {
        final Repo r = new Repo();
        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        Gson gson = new Gson();
        try {
            final boolean locked = gson.fromJson(responseString, Boolean.class);

            // True sets the flag and the unlock label, so the next chat button tap sends
            // unlockChat; false sets the lock label and the next tap sends lockChat.
            if (locked == true) {
                isChatLocked = true;
                // runOnUiThread runs the label change on the UI thread from whatever thread this
                // method is on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnZakljucajOtkljucajChat.setText(activity.getText(R.string.txtOtkljucajChat));
                    }
                });
                r.showToast(activity, "Chat je zaključan!");
            } else {
                isChatLocked = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnZakljucajOtkljucajChat.setText(activity.getText(R.string.txtZakljucajChat));
                    }
                });
            }

        } catch (Exception e) {
            r.showToast(activity, responseString);
        }
        return true;
    }

    /**
     * An activity instance is created only to supply its class to the Intent; both are handed to
     * Repo.openActivity.
     */
    public static void showBannedList(Activity activity) {
        Repo r = new Repo();
        Activity a = new BannedListActivity();
        Intent intent = new Intent(activity, a.getClass());
        r.openActivity(activity, a, intent);
    }

    /**
     * The endpoint follows isPrivateLocked: true calls unlockPrivate, false (also the value before
     * any state reply) calls lockPrivate. Unlike IgnoreUnignore, no "id" parameter is added.
     */
    public static boolean LockPrivate(Activity activity) throws IOException, InterruptedException {
        Repo r = new Repo();

        String callUrl = "";
        if (isPrivateLocked) {
            callUrl = ApiCall.unlockPrivate;
        } else {
            callUrl = ApiCall.lockPrivate;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params = r.getParams(activity);

        Runnable lockprivate = new RLockPrivate(ApiCall.hostUrl + callUrl, params, activity);
        lockprivate.run();
        return true;
    }

    /**
     * Shows the server's reply text, then queries the lock state again, so the flag and button
     * label follow the server instead of being flipped locally; an IOException from that query
     * shows ApiCall.GENERAL_ERROR.
     */
    public synchronized static boolean LockPrivateApi(String hostUrl, List<NameValuePair> params, final Activity activity) throws InterruptedException, IOException {
        final Repo r = new Repo();

        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        try {
            r.showToast(activity, responseString);
            GetIsLockedPrivate(activity);
        } catch (IOException e) {
            e.printStackTrace();
            r.showToast(activity, ApiCall.GENERAL_ERROR);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean GetIsLockedPrivate(Activity activity) throws IOException, InterruptedException {
        Repo r = new Repo();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params = r.getParams(activity);

        Runnable getdata = new RGetIsLockedPrivate(ApiCall.hostUrl + ApiCall.getIsLockedPrivate, params, activity);
        getdata.run();
        return true;
    }

    /**
     * Parses like GetIsLockedChatApi. A locked answer also sets ApiCall.activeUsersCountdown to 10
     * on the UI thread, together with the unlock label.
     */
    public synchronized static boolean GetIsLockedPrivateApi(String hostUrl, List<NameValuePair> params, final Activity activity) throws InterruptedException, IOException {
        final Repo r = new Repo();
        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        Gson gson = new Gson();
        try {
            final boolean locked = gson.fromJson(responseString, Boolean.class);
            if (locked == true) {
                isPrivateLocked = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnLockPrivate.setText(activity.getText(R.string.txtOtkljucajPrivatno));
                        ApiCall.activeUsersCountdown = 10;
                    }
                });
                r.showToast(activity, "Privatno je zaključano!");
            } else {
                isPrivateLocked = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnLockPrivate.setText(activity.getText(R.string.txtZakljucajPrivatno));
                    }
                });
            }
        } catch (Exception e) {
            r.showToast(activity, responseString);
        }
        return true;
    }

    /**
     * Picks unignoreUser when isIgnored is true, else ignoreUser, and adds the selected user as
     * "id". For example, after GetIsIgnoredApi reads true, a tap sends unignoreUser for that user.
     */
    public static boolean IgnoreUnignore(Activity activity) throws IOException, InterruptedException {
        Repo r = new Repo();

        String callUrl = "";
        if (isIgnored) {
            callUrl = ApiCall.unignoreUser;
        } else {
            callUrl = ApiCall.ignoreUser;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params = r.getParams(activity);
        params.add(new BasicNameValuePair("id", selectedUserId));

        Runnable ignoreunignore = new RIgnoreUnignore(ApiCall.hostUrl + callUrl, params, activity);
        ignoreunignore.run();
        return true;
    }

    /**
     * Same pattern as LockPrivateApi: show the reply, then query the ignore state again so
     * isIgnored and the label come from the server.
     */
    public synchronized static boolean IgnoreUnignoreApi(String hostUrl, List<NameValuePair> params, final Activity activity) throws InterruptedException, IOException {
        final Repo r = new Repo();

        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        try {
            r.showToast(activity, responseString);
            GetIsIgnored(activity);
        } catch (IOException e) {
            e.printStackTrace();
            r.showToast(activity, ApiCall.GENERAL_ERROR);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends the selected user as "id", so the answer is about that user and not the logged-in one.
     */
    public static boolean GetIsIgnored(Activity activity) throws IOException, InterruptedException {
        Repo r = new Repo();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params = r.getParams(activity);
        params.add(new BasicNameValuePair("id", selectedUserId));

        Runnable getdata = new RGetIsIgnored(ApiCall.hostUrl + ApiCall.getIsIgnored, params, activity);
        getdata.run();
        return true;
    }

    public synchronized static boolean GetIsIgnoredApi(String hostUrl, List<NameValuePair> params, final Activity activity) throws InterruptedException, IOException {
        final Repo r = new Repo();
        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        Gson gson = new Gson();
        try {
            // A true answer makes the next IgnoreUnignore call send unignoreUser and sets the
            // unignore label; any other parsed answer resets both.
            final boolean ignored = gson.fromJson(responseString, Boolean.class);
            if (ignored == true) {
                isIgnored = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnIgnoreUnignore.setText(activity.getText(R.string.txtUnignore));
                    }
                });
                r.showToast(activity, "Korisnik je ignoriran!");
            } else {
                isIgnored = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnIgnoreUnignore.setText(activity.getText(R.string.txtIgnore));
                    }
                });
            }
        } catch (Exception e) {
            r.showToast(activity, responseString);
        }
        return true;
    }


    /**
     * Takes the target id as an argument instead of reading selectedUserId; like the other request
     * methods, it runs its runnable on the calling thread and returns true.
     */
    public static boolean SendFriendRequest(Activity activity, String id) throws IOException, InterruptedException {
        Repo r = new Repo();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params = r.getParams(activity);
        params.add(new BasicNameValuePair("id", id));

        Runnable sendfriendrequest = new RSendFriendRequest(ApiCall.hostUrl + ApiCall.sendFriendRequest, params, activity);
        sendfriendrequest.run();
        return true;
    }

    public synchronized static boolean SendFriendRequestApi(String hostUrl, List<NameValuePair> params, final Activity activity) throws InterruptedException, IOException {
        final Repo r = new Repo();
        // Shows whatever text the server returns, with no parsing and no change to any flag or
        // label.
        String responseString = CallApi.GeneralCallApi(hostUrl, params, activity);
        r.showToast(activity, responseString);
        return true;
    }

}
