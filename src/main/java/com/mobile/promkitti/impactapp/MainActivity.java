/*
 * Reads the saved language, then builds a bar of five equal-width buttons and shows one fragment
 * at a time in a single container. showTab adds a tab's fragment the first time it is chosen,
 * attaches it afterwards and detaches every other tab. Other screens can clear the static loaded
 * flags. onResumeFragments reads those flags, rebuilds the affected tabs and sets the flags back
 * to true. The chosen tab's index is saved with the instance state and restored in onCreate.
 */
package com.mobile.promkitti.impactapp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mobile.promkitti.impactapp.common.DataController;
import com.mobile.promkitti.impactapp.events.calendar.CalendarFragment;
import com.mobile.promkitti.impactapp.events.list.EventListFragment;
import com.mobile.promkitti.impactapp.fb.SocialSelectorViewFragment;
import com.mobile.promkitti.impactapp.options.MoreOptionFragment;
import com.mobile.promkitti.impactapp.promotion.PromotionListFragment;

import java.util.Locale;

/**
 * The main screen: five tabs, each a fragment. A tab marked as not loaded (after a language switch) is built again
 * when this screen comes back to the front. The buttons of the Social and More tabs name their
 * handlers in the layouts, where Android looks them up on this activity, so each is handed on to
 * its fragment here.
 */
public class MainActivity extends FragmentImpactActivity {
    /**
     * Every lookup of a tab's fragment goes through these tags. The Events tag is taken from
     * Constants rather than written here.
     */
    private static final String TAB_EVENTS = Constants.TAG_EVENT_LIST_FRAGMENT;
    private static final String TAB_CALENDAR = "CalendarFragment";
    private static final String TAB_PROMOTIONS = "PromotionListFragment";
    private static final String TAB_SOCIAL = "SocialSelectorViewFragment";
    private static final String TAB_MORE = "MoreOptionFragment";
    /**
     * TABS, TAB_TITLES and TAB_FRAGMENTS are parallel arrays: index i of each describes the same
     * tab. That index is also the button's child position in the tab bar, so reordering one array
     * means reordering all three.
     */
    private static final String[] TABS = {TAB_EVENTS, TAB_CALENDAR, TAB_PROMOTIONS, TAB_SOCIAL, TAB_MORE};
    private static final String[] TAB_TITLES = {"Events", "Calendar", "Promotions", "Social", "More"};
    private static final Class<?>[] TAB_FRAGMENTS = {EventListFragment.class, CalendarFragment.class,
            PromotionListFragment.class, SocialSelectorViewFragment.class, MoreOptionFragment.class};
    /**
     * ARGB value; the leading ff makes the selected tab's background fully opaque.
     */
    private static final int SELECTED_TAB_COLOR = 0xff3949ab;
    private static final String CURRENT_TAB = "CURRENT_TAB";

    /**
     * Static, so these flags outlive any one MainActivity and can be set without a reference to
     * it. true means nothing needs rebuilding. The More tab has no flag and is never rebuilt here.
     */
    private static boolean eventTabLoaded = true;
    private static boolean calendarTabLoaded = true;
    private static boolean socialTabLoaded = true;
    private static boolean promotionTabLoaded = true;

    /**
     * Written by showTab and saved in onSaveInstanceState.
     */
    private int currentTab;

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

        // The language is applied before the layout and any fragment exist, so the default locale
        // and DataController's language are already set when the first tab asks for data.
        String language = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("language", Constants.LANGUAGE_DEFAULT);
        Locale.setDefault(new Locale(language));
        DataController.getInstance().setLanguage(language);

        setContentView(R.layout.main);
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tabs);
        for (int i = 0; i < TABS.length; i++) {
            // A final copy of the loop index, captured by the click listener so each button shows
            // its own tab.
            final int index = i;
            // The borderless button style is passed as the default style attribute. Below, only
            // the left and right padding are cleared; the style's top and bottom padding are kept.
            Button tab = new Button(this, null, android.R.attr.borderlessButtonStyle);
            tab.setText(TAB_TITLES[i]);
            tab.setAllCaps(false);
            tab.setTextSize(12);
            tab.setPadding(0, tab.getPaddingTop(), 0, tab.getPaddingBottom());
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            // Width 0 with weight 1 gives each of the five buttons an equal fifth of the bar.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // A fresh start shows Events (index 0). After recreation the FragmentManager has already
        // restored the tagged fragments, so showTab finds them and attaches one instead of adding
        // a duplicate.
        showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt(CURRENT_TAB));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_TAB, currentTab);
    }

    /**
     * Shows the fragment of a tab, made the first time; the others are detached, as a tab host
     * does.
     */
    public void showTab(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.tabs);
        for (int i = 0; i < TABS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TABS[i]);
            // Three cases for each tab. The chosen tab with no fragment yet is created and added
            // under its tag. The chosen tab with a fragment is attached. Any other tab that is
            // still attached is detached, which drops its view but keeps the fragment instance and
            // its state.
            if (i == index && fragment == null) {
                // Fragment.instantiate builds the fragment from its class name through the
                // no-argument constructor.
                transaction.add(R.id.realtabcontent, Fragment.instantiate(this, TAB_FRAGMENTS[i].getName()), TABS[i]);
            } else if (i == index) {
                transaction.attach(fragment);
            } else if (fragment != null && !fragment.isDetached()) {
                transaction.detach(fragment);
            }
            // Assumes the buttons added in onCreate are the bar's only children, in TABS order.
            tabBar.getChildAt(i).setBackgroundColor(i == index ? SELECTED_TAB_COLOR : Color.TRANSPARENT);
        }
        // All adds, attaches and detaches go into one transaction. commit only schedules it, so
        // currentTab changes before the fragments do.
        transaction.commit();
        currentTab = index;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Example: after setEventTabLoaded(false) while Events is on screen, returning here
        // detaches and reattaches it. If Calendar was on screen instead, Events is already
        // detached and nothing happens now. Choosing Events later attaches it and builds a new
        // view anyway.
        reloadTab(TAB_EVENTS, eventTabLoaded);
        reloadTab(TAB_CALENDAR, calendarTabLoaded);
        reloadTab(TAB_PROMOTIONS, promotionTabLoaded);
        reloadTab(TAB_SOCIAL, socialTabLoaded);
        // Resetting every flag means the next resume rebuilds nothing unless a setter clears a
        // flag again.
        eventTabLoaded = calendarTabLoaded = socialTabLoaded = promotionTabLoaded = true;
    }

    /**
     * A tab on screen is built again at once; one not on screen is built when it is chosen.
     */
    private void reloadTab(String tag, boolean loaded) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (!loaded && fragment != null && !fragment.isDetached()) {
            // Detach and attach in one transaction destroy and recreate the fragment's view while
            // keeping the same fragment instance.
            fragmentManager.beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    /**
     * Returns null for a tab that has never been shown.
     */
    private Fragment tab(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Precondition: the Social tab's fragment must already exist, because the cast result is used
     * without a null check. The same holds for the More tab in the handlers below.
     */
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
