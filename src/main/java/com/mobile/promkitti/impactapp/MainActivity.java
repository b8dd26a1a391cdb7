package com.mobile.promkitti.impactapp;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.events.calendar.CalendarFragment;
import com.mobile.promkitti.impactapp.events.list.EventListFragment;
import com.mobile.promkitti.impactapp.fb.SocialSelectorViewFragment;
import com.mobile.promkitti.impactapp.options.MoreOptionFragment;
import com.mobile.promkitti.impactapp.promotion.PromotionListFragment;

import java.util.Locale;

/**
 * The main screen: five tabs. A tab marked as not loaded (after a language switch) is built again
 * when this screen comes back to the front. The buttons of the Social and More tabs name their
 * handlers in the layouts, where Android looks them up on this activity, so each is handed on to
 * its fragment here.
 */
public class MainActivity extends FragmentImpactActivity {
    private static final String TAB_EVENTS = Constants.TAG_EVENT_LIST_FRAGMENT;
    private static final String TAB_CALENDAR = "CalendarFragment";
    private static final String TAB_PROMOTIONS = "PromotionListFragment";
    private static final String TAB_SOCIAL = "SocialSelectorViewFragment";
    private static final String TAB_MORE = "MoreOptionFragment";

    private static boolean eventTabLoaded = true;
    private static boolean calendarTabLoaded = true;
    private static boolean socialTabLoaded = true;
    private static boolean promotionTabLoaded = true;

    public static void setEventTabLoaded(boolean loaded) {
        eventTabLoaded = loaded;
    }

    public static void setCalendarTabLoaded(boolean loaded) {
        calendarTabLoaded = loaded;
    }

    public static void setSocialTabLoaded(boolean loaded) {
        socialTabLoaded = loaded;
    }

    public static void setPromotionTabLoaded(boolean loaded) {
        promotionTabLoaded = loaded;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists build their rows from DataController on the UI thread, which asks the backend
        // for what is not cached yet.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        String language = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("language", Constants.LANGUAGE_DEFAULT);
        Locale.setDefault(new Locale(language));
        DataController.getInstance().setLanguage(language);

        setContentView(R.layout.main);
        FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.addTab(tabHost.newTabSpec(TAB_EVENTS).setIndicator("Events"), EventListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(TAB_CALENDAR).setIndicator("Calendar"), CalendarFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(TAB_PROMOTIONS).setIndicator("Promotions"), PromotionListFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(TAB_SOCIAL).setIndicator("Social"), SocialSelectorViewFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec(TAB_MORE).setIndicator("More"), MoreOptionFragment.class, null);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        reloadTab(TAB_EVENTS, eventTabLoaded);
        reloadTab(TAB_CALENDAR, calendarTabLoaded);
        reloadTab(TAB_PROMOTIONS, promotionTabLoaded);
        reloadTab(TAB_SOCIAL, socialTabLoaded);
        eventTabLoaded = calendarTabLoaded = socialTabLoaded = promotionTabLoaded = true;
    }

    /**
     * A tab on screen is built again at once; one not on screen is built when it is chosen.
     */
    private void reloadTab(String tag, boolean loaded) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (!loaded && fragment != null && !fragment.isDetached()) {
            fragmentManager.beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    private Fragment tab(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void fbButtonListener(View view) {
        ((SocialSelectorViewFragment) tab(TAB_SOCIAL)).fbButtonListener(view);
    }

    public void igButtonListener(View view) {
        ((SocialSelectorViewFragment) tab(TAB_SOCIAL)).igButtonListener(view);
    }

    public void languageButtonListener(View view) {
        ((MoreOptionFragment) tab(TAB_MORE)).languageButtonListener(view);
    }

    public void feedBackButtonListener(View view) {
        ((MoreOptionFragment) tab(TAB_MORE)).feedBackButtonListener(view);
    }

    public void websiteButtonListener(View view) {
        ((MoreOptionFragment) tab(TAB_MORE)).websiteButtonListener(view);
    }

    public void mapsButtonListener(View view) {
        ((MoreOptionFragment) tab(TAB_MORE)).mapsButtonListener(view);
    }

    public void facebookLoginButtonListener(View view) {
        ((MoreOptionFragment) tab(TAB_MORE)).facebookLoginButtonListener(view);
    }

    public void recommendFriendsButtonListener(View view) {
        ((MoreOptionFragment) tab(TAB_MORE)).recommendFriendsButtonListener(view);
    }

    public void versionListener(View view) {
        ((MoreOptionFragment) tab(TAB_MORE)).versionListener(view);
    }
}
