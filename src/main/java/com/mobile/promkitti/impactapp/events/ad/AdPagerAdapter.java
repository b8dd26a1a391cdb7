/*
 * Supplies a view pager with one page per media item, reading the list it was given at
 * construction, so the page count follows that list's size. Items whose type is "y" in any letter
 * case become a YoutubeFragment page and every other item becomes an AdImageFragment page.
 */
package com.mobile.promkitti.impactapp.events.ad;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mobile.promkitti.impactapp.common.EventMedia;
import com.mobile.promkitti.impactapp.events.detail.YoutubeFragment;

import java.util.ArrayList;

public class AdPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<EventMedia> mediaList;

    public AdPagerAdapter(FragmentManager fm, ArrayList<EventMedia> mediaList) {
        super(fm);
        this.mediaList = mediaList;
    }


    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Fragment getItem(int position) {
        EventMedia em = mediaList.get(position);
        // getType() must not return null, because toLowerCase is called on it before the
        // comparison.
        if ("y".equals(em.getType().toLowerCase())) {
            return YoutubeFragment.newInstance(em);
        }

        return AdImageFragment.newInstance(em);
    }
}
