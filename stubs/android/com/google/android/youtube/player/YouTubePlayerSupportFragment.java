// Stand-in for the YouTube Android Player API, which needs the YouTube app. The fragment's view
// is plain text naming the cued video; a tap on it asks for fullscreen, as the player's own
// fullscreen button would. Like the real player, a released player can't be released again.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private TextView videoView;
    private String videoId;
    private YouTubePlayer.OnFullscreenListener fullscreenListener;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new TextView(inflater.getContext());
        videoView.setGravity(Gravity.CENTER);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreen(true);
                }
            }
        });
        showVideo();
        return videoView;
    }

    private void showVideo() {
        if (videoView != null) {
            videoView.setText(videoId == null ? "" : "YouTube video " + videoId);
        }
    }

    private class Player implements YouTubePlayer {
        private boolean released;

        @Override
        public void release() {
            if (released) {
                throw new IllegalStateException("This player has been released");
            }
            released = true;
            fullscreenListener = null;
        }

        @Override
        public void cueVideo(String id) {
            videoId = id;
            showVideo();
        }

        @Override
        public void setFullscreenControlFlags(int controlFlags) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
        }
    }
}
