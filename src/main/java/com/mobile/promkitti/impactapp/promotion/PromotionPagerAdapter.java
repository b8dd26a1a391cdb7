/*
 * Feeds the promotion detail pager with one page per media item. Items of type "y", in any case,
 * become YoutubeFragment pages and all others become PromotionImageFragment pages. As a
 * FragmentStatePagerAdapter, it creates pages through getItem only when the pager needs them.
 */
package com.mobile.promkitti.impactapp.promotion;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mobile.promkitti.impactapp.common.EventMedia;
import com.mobile.promkitti.impactapp.events.detail.YoutubeFragment;

import java.util.ArrayList;

public class PromotionPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept as passed in, so its current size is the page count.
     */
    private ArrayList<EventMedia> mediaList;

    public PromotionPagerAdapter(FragmentManager fm, ArrayList<EventMedia> list) {
        super(fm);

        mediaList = list;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public Fragment getItem(int i) {
        EventMedia media = mediaList.get(i);
        // getType must be non-null here. For example, "Y" and "y" give a video page, while "i" or
        // any other value gives an image page.
        if("y".equals(media.getType().toLowerCase())) {
            return YoutubeFragment.newInstance(media);
        } else {
            return PromotionImageFragment.newInstance(media);
        }

    }
}
