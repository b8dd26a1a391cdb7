/*
 * Builds a pager page that plays an event's YouTube video. The page sets up a player each time it
 * becomes visible and releases it when it is hidden or paused. newInstance stores the media in the
 * fragment arguments, and the init listener reads it back, cues the video and routes fullscreen
 * requests to an external viewer. The player field is the state shared by the listener, the
 * visibility callback and onPause.
 */
package com.mobile.promkitti.impactapp.events.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.mobile.promkitti.impactapp.common.EventMedia;
import com.mobile.promkitti.impactapp.common.EventYoutube;

public class YoutubeFragment extends YouTubePlayerSupportFragment {

    private YouTubePlayer player;

    public static final YoutubeFragment newInstance(EventMedia media) {
        YoutubeFragment fragment = new YoutubeFragment();
        // Storing the media in the arguments bundle lets it survive fragment recreation, and the
        // listener reads it from there.
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("EVENT_MEDIA", media);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void init() {
        // Setup runs asynchronously and reports through the listener, which is where the player
        // field gets assigned.
        initialize("YOUR_YOUTUBE_API_KEY", new YoutubeOnInitializedListener());
    }

    /**
     * The pager calls this as pages change. The visible page starts setup, and a page that leaves
     * view gives up its player.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){
            init();
        } else {
            // player is null until an initialization succeeds without a restore, and again once
            // it is released, since a released player can't be released again.
            if(player!=null){
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This mirrors the hidden branch, so a paused fragment holds no player even if the pager
        // never reported it hidden.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private final class YoutubeOnInitializedListener implements YouTubePlayer.OnInitializedListener {

        @Override
        public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
            // The stored media must really be an EventYoutube, or this assignment throws
            // ClassCastException. The pager only sends type "y" items here.
            final EventYoutube media = getArguments().getParcelable("EVENT_MEDIA");
            Log.d("youtube", media.getId() + "  " + media.getUrl());
            // On a restored setup the field is left as it is and no video is cued.
            if (!wasRestored) {
                YoutubeFragment.this.player = player;
                YoutubeFragment.this.player.cueVideo(media.getUrl());
                YoutubeFragment.this.player.setFullscreenControlFlags(8);
                YoutubeFragment.this.player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean isFullscreen) {
                        Log.d("YoutubeFragment", "go fullscreen " + isFullscreen + media.getUrl());
                        // Entering fullscreen also opens the video in an external viewer at
                        // youtube.com/v/ followed by getUrl(), so getUrl() is what comes after
                        // that path.
                        YoutubeFragment.this.player.setFullscreen(isFullscreen);

                        if (isFullscreen) {
                            EventYoutube event = getArguments().getParcelable("EVENT_MEDIA");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The activity is started from the application context rather than an
                            // activity, which Android only allows with the new-task flag.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setData(Uri.parse("http://www.youtube.com/v/" + event.getUrl()));
                            intent.putExtra("force_fullscreen", true);
                            getActivity().getApplicationContext().startActivity(intent);
                        }
                    }
                });
            }
        }

        @Override
        public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult results) {
            Log.e("Youtube Error", results.getDeclaringClass().getName());
        }
    }
}
