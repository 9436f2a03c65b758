// Stand-in for the YouTube Android Player API (not served by the registry): a platform fragment
// whose "player" is a text view that shows which video it was asked to load; nothing is streamed.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {

    private TextView screen;
    private String videoId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        show();
        return screen;
    }

    @Override
    public void initialize(String developerKey, OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_APPLICATION_SIGNATURE);
        } else {
            listener.onInitializationSuccess(this, this, false);
        }
    }

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        show();
    }

    private void show() {
        if (screen != null && videoId != null) {
            screen.setText("YouTube: " + videoId);
        }
    }
}
