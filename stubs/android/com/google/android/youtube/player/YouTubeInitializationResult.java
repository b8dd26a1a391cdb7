// Stand-in for the YouTube Android Player API, which needs the YouTube app: why a player failed.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
