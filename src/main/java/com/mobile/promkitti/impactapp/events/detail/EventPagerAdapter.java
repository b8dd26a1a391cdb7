/*
 * Feeds the event detail pager one fragment per media item. Items whose type is "y" in any letter
 * case get a YouTube player page, and all others get an image page.
 */
package com.mobile.promkitti.impactapp.events.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mobile.promkitti.impactapp.common.EventMedia;

import java.util.ArrayList;

public class EventPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<EventMedia> mediaList;

    public EventPagerAdapter(FragmentManager fragmentManager, ArrayList<EventMedia> mediaList) {
        super(fragmentManager);
        this.mediaList = mediaList;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Fragment getItem(int position) {
        EventMedia media = mediaList.get(position);
        // Lower-casing makes "Y" and "y" both pick video, and getType() must not be null.
        if ("y".equals(media.getType().toLowerCase())) {
            return YoutubeFragment.newInstance(media);
        } else {
            return EventImageFragment.newInstance(media);
        }
    }

}
