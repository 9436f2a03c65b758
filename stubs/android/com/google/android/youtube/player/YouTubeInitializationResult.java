// Stand-in for the YouTube Android Player API (not served by the registry): only the members the
// app calls.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    INVALID_APPLICATION_SIGNATURE
}
