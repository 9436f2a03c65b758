/*
 * Streams a voice clip whose path comes from the fragment arguments and plays it with a
 * MediaPlayer, showing the sender's name and a downloaded picture in views looked up through the
 * host activity. onViewCreated wires the close action, starts the picture download on a background
 * thread and calls initilizeUI, which creates an idle player and hooks up the play/pause button
 * and seek bar. The first tap on the button sets the data source and prepares asynchronously;
 * later taps pause or resume. While playing, the seek bar is refreshed once a second through the
 * shared Handler, and onDestroyView cancels those refreshes and releases the player.
 */
package com.telravio.hr;

import ApiCalls.ApiCall;

import Repository.Repo;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class AudioPlayerFragment extends Fragment implements
    View.OnClickListener,
    View.OnTouchListener,
    MediaPlayer.OnCompletionListener,
    MediaPlayer.OnBufferingUpdateListener {

    private FrameLayout flaudiouserimage;
    private Bitmap image;
    private AppCompatImageView ivaudiouser;
    private String audioName;
    private String username;
    private String userimage;
    private  MediaPlayer mediaPlayer;
    /**
     * Set only in onPrepared, so it stays 0 until the clip is prepared; both the progress
     * percentage and the seek position are computed from it.
     */
    private  int mediaFileLengthInMilliseconds;
    /**
     * Shared by the self-rescheduling progress updater and onDestroyView, which drops everything
     * queued on it.
     */
    private final Handler handler = new Handler();
    private ImageButton buttonPlayPause;
    private TextView txtAudioTitle;
    private SeekBar seekBarProgress;
    private TextView txt_close_audio;
    private ProgressDialog progressBar;
    public AudioPlayerFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key leaves the field null; these three values feed the data source, the
            // title and the image URL.
            audioName = getArguments().getString("voicePath");
            username = getArguments().getString("nickname");
            userimage = getArguments().getString("selecteduserimage");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All views are resolved through the activity, so these ids must be present in the
        // activity's view hierarchy.
        txt_close_audio = getActivity().findViewById(R.id.txt_close_audio);
        flaudiouserimage = getActivity().findViewById(R.id.audio_img_holder);
        txtAudioTitle = getActivity().findViewById(R.id.txt_audio_title);
        txt_close_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndexActivity.removeFragment(AudioPlayerFragment.this);
            }
        });
        txtAudioTitle.setText(username);
        Repo repo = new Repo();
        ivaudiouser = new AppCompatImageView(getActivity());
        ivaudiouser.setLayoutParams(repo.getLayoutParams(60, 60, Gravity.LEFT, 5, 5, 5, 5));
        // The view is added at once; the bitmap is set on the UI thread when the image download
        // finishes.
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                // The image URL is host + images path + the image name from the arguments; the
                // download runs off the UI thread.
                GetUserImageAsync gui = new GetUserImageAsync(ApiCall.hostUrl + ApiCall.imagesUrl + userimage, getActivity(), 60.0F);
                image = gui.getImage();
                // post() hands the bitmap to the UI thread, where views may be changed.
                ivaudiouser.post(new Runnable() {
                    @Override
                    public void run() {
                        ivaudiouser.setImageBitmap(image);
                    }
                });
            }
        });
        t1.start();
        flaudiouserimage.addView(ivaudiouser);
        initilizeUI();
    }

    private void initilizeUI() {
        buttonPlayPause  = getActivity().findViewById(R.id.ButtonPlayPause);
        buttonPlayPause.setOnClickListener(this);
        seekBarProgress  = getActivity().findViewById(R.id.SeekBarPlay);
        // The progress math yields 0–100, and a value of 100 at the very end is clamped to this
        // maximum.
        seekBarProgress.setMax(99);
        seekBarProgress.setOnTouchListener(this);
        // The player starts idle; its data source is set only on the first play tap.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    private void primarySeekBarProgressUpdater() {
        // Example: at 30,000 ms into a 120,000 ms clip, 30000/120000 = 0.25, times 100 gives
        // progress 25.
        seekBarProgress.setProgress((int)(((float)mediaPlayer.getCurrentPosition()/mediaFileLengthInMilliseconds)*100)); // This math construction give a percentage of "was playing"/"song length"
        // It reschedules itself only while the player is playing, so polling ends by itself once
        // playback pauses or finishes.
        if (mediaPlayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                primarySeekBarProgressUpdater();
                }
            };
            handler.postDelayed(notification,1000);
        }
    }
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percent of the stream already buffered is shown as the bar's secondary progress.
        seekBarProgress.setSecondaryProgress(percent);
    }
    @Override
    public void onCompletion(MediaPlayer mp) {

    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.getId() == R.id.SeekBarPlay){
            // Seeking happens only during playback; touches while paused or before preparation
            // just move the bar.
            if(mediaPlayer.isPlaying()){
                SeekBar sb = (SeekBar)v;
                // Integer division comes first: a 125,400 ms clip gives 1254 ms per step, and
                // progress 40 seeks to 50,160 ms.
                int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }
        // Returning false lets the SeekBar handle the touch itself, so its thumb still moves.
        return false;
    }

    public void onClick(View v) {
        if(v.getId() == R.id.ButtonPlayPause){
            System.out.print("CRUU " + mediaPlayer.getCurrentPosition());
            // A position above 0 marks a clip that was already prepared and started; at 0 the clip
            // is loaded instead.
            if (mediaPlayer.getCurrentPosition() > 0) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonPlayPause.setImageResource(R.drawable.playbutton);
                        }
                    });
                } else {
                    mediaPlayer.start();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buttonPlayPause.setImageResource(R.drawable.pausebutton);
                        }
                    });
                    primarySeekBarProgressUpdater();
                }
            } else {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "audio/mp4");
                headers.put("Connection", "Keep-Alive");
                headers.put("Accept-Encoding", "gzip, deflate");
                headers.put("Transfer-Encoding", "gzip");
                Uri uri = Uri.parse(audioName);
                try {
                    // prepareAsync returns at once; duration, start and progress polling all wait
                    // for the onPrepared callback.
                    mediaPlayer.setDataSource(audioName);
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The listener is registered after prepareAsync, but this runs on the UI
                    // thread, where the player delivers its callbacks, so it is in place before
                    // onPrepared arrives.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaFileLengthInMilliseconds = mp.getDuration();
                            if (!mp.isPlaying()) {
                                mp.start();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ImageButton) v).setImageResource(R.drawable.pausebutton);
                                    }
                                });
                            }
                            primarySeekBarProgressUpdater();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player and its progress updates go with the view: the pending updates are dropped
        // and the player is released, which stops the sound.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }
}
