// Stand-in for the YouTube Android Player API (not served by the registry): the app only declares
// a field of this type.
package com.google.android.youtube.player;

import android.content.Context;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout {

    public YouTubePlayerView(Context context) {
        super(context);
    }
}
