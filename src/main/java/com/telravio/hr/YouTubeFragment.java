/*
 * Shows a YouTube video together with the name and image of the user it belongs to. newInstance
 * packs the video value, nickname and image name into the fragment arguments. onCreate reads them
 * and builds a player listener that loads the video and shows a toast. onViewCreated fills the
 * title and image holder in the activity's layout, downloads the image on a background thread,
 * wires the close button and starts the player fragment found in the activity's platform fragment
 * manager. The static mYoutubePlayerFragment is handed to IndexActivity when the fragment closes.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;

import Repository.Repo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayerView;

public class YouTubeFragment extends Fragment {
    // the fragment initialization parameters
    private static final String YoutubeUrl = "youtubeUrl";
    private static final String userName = "nickname";
    private static final String selectedUserImage = "selecteduserimage";
    private Bitmap image;
    private String youtubeurl;
    private String username;
    private String userimage;
    private TextView txt_close_youtube;
    private AppCompatImageView ivyoutubeuser;
    private YouTubePlayerView ytPlayer;
    /**
     * Static, so it holds the player fragment of the most recently created view and is shared by
     * all instances.
     */
    public static YouTubePlayerFragment mYoutubePlayerFragment;
    private  TextView txtYoutubeTitle;
    private FrameLayout flyoutubeuserimage;

    public static YouTubeFragment newInstance(String youtubeFieldText,String nickname,String userImage) {
        YouTubeFragment fragment = new YouTubeFragment();
        Bundle args = new Bundle();
        args.putString(YoutubeUrl, youtubeFieldText);
        args.putString(userName, nickname);
        args.putString(selectedUserImage, userImage);
        fragment.setArguments(args);
        return fragment;
    }

    public YouTubeFragment() {
        // Required empty public constructor
    }

    private YouTubePlayer.OnInitializedListener mOnInitializedListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null, and the title, image URL and video value
        // are then built from null.
        if (getArguments() != null) {
            youtubeurl = getArguments().getString(YoutubeUrl);
            username = getArguments().getString(userName);
            userimage = getArguments().getString(selectedUserImage);
        }
        Repo repo = new Repo();
        // The listener is made here so it already exists when onViewCreated passes it to
        // initialize.
        mOnInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                YouTubePlayer youTubePlayer, boolean b) {
                // The stored value is passed to loadVideo as it is, so it must be a YouTube video
                // id.
                youTubePlayer.loadVideo(youtubeurl);
                repo.showToast(getActivity(), "Uspje\u0161no u\u010ditan video.");
            }
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider,
                                                YouTubeInitializationResult youTubeInitializationResult) {
                repo.showToast(getActivity(), "Gre\u0161ka prilikom u\u010ditavanja videa.");
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_you_tube, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Repo repo = new Repo();
        // These views are looked up in the activity's layout, not in the view inflated above, so
        // the activity must contain them.
        flyoutubeuserimage =  getActivity().findViewById(R.id.youtube_img_holder);
        txtYoutubeTitle = getActivity().findViewById(R.id.txt_youtube_title);
        txtYoutubeTitle.setText(username);
        ivyoutubeuser = new AppCompatImageView(getActivity());
        ivyoutubeuser.setLayoutParams(repo.getLayoutParams(60, 60, Gravity.LEFT, 5, 5, 5, 5));
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl+userimage, getActivity(), 60);
                image = gui.getImage();
                // post() moves the bitmap update onto the UI thread, because a view may only be
                // changed there.
                ivyoutubeuser.post(new Runnable() {
                    @Override
                    public void run() {
                        ivyoutubeuser.setImageBitmap(image);
                    }
                });
            }
        });
        // The download does not hold up the UI thread: the bitmap is set on the UI thread when it
        // arrives, possibly null.
        t1.start();
        // The image view is added right away and stays empty until the posted bitmap arrives.
        flyoutubeuserimage.addView(ivyoutubeuser);
        txt_close_youtube = getActivity().findViewById(R.id.txt_close_youtube);
        txt_close_youtube.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
                // Closing removes the player fragment first and then this fragment, both through
                // IndexActivity.
                IndexActivity.removeYouTubeFragment(getActivity(),mYoutubePlayerFragment);
                IndexActivity.removeFragment(YouTubeFragment.this);
            }
        });
        // YouTubePlayerFragment is a platform Fragment, so it is found with getFragmentManager()
        // rather than the support manager.
        mYoutubePlayerFragment = (YouTubePlayerFragment)getActivity().getFragmentManager().findFragmentById(R.id.youtube_player_fragment);
        // Starts the player with the API key; the result arrives at the listener built in
        // onCreate.
        mYoutubePlayerFragment.initialize(ApiCall.YOUTUBE_PLAYER_API_KEY, mOnInitializedListener);
    }
}
