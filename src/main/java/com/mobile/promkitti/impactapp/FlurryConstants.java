/*
 * Fixed analytics labels, grouped by screen or feature: general actions, page views, ad and event
 * actions, the More screen, sharing and rating, and push-notification opens. The text of each
 * constant is the label itself, so StartActivity passes PUSH_OPEN_APP unchanged to both Log.d and
 * FlurryUtil.logEvent. Editing a value therefore changes the label that is recorded from then on.
 */
package com.mobile.promkitti.impactapp;

public class FlurryConstants {
    /**
     * Labels for opening the two social-network links; keep their text exactly as it is, since the
     * text is what gets recorded.
     */
    public static final String SOCIAL_FB = "Social: Open Facebook";
    public static final String SOCIAL_IG = "Social: Open Instragram";

    /**
     * Action labels for opening events, switching language, sharing, viewing items by id, and
     * Facebook login and logout.
     */
    public static final String OPEN_EVENT_FROM_EVENT_LIST = "Open Event from Event List.";
    public static final String OPEN_EVENT_FROM_CALENDAR = "Open Event from Calendar.";
    public static final String LANG_SWITCH_TO_THAI = "Lang switch to Thai.";
    public static final String LANG_SWITCH_TO_ENG = "Lang switch to English.";
    public static final String SHARE_EVENT_VIA_EMAIL = "Share Event via Email :";
    public static final String SHARE_PROMO = "Share Promotion :";
    public static final String VIEW_EVENT_ID = "View Event Id :";
    public static final String VIEW_PROMO_ID = "View Promo Id :";
    public static final String VIEW_AD_ID = "View Ad Id :";
    public static final String SHARE_EVENT = "Share Event :";
    public static final String SHARE_AD = "Share Ad :";
    public static final String FB_LOGIN = "FB Login.";
    public static final String FB_LOGOUT = "FB Logout.";
    public static final String SHARE_FB_EVENT_ID = "Share FB Event Id:";
    public static final String SHARE_FB_AD_ID = "Share FB Ad Id :";

    /**
     * Page-view labels, each starting with "Page:"; PAGE_PARKING_DETAIL is the only one without a
     * closing period.
     */
    public static final String PAGE_EVENT_DETAIL = "Page: Event Detail.";
    public static final String PAGE_EVENT_LIST = "Page: Event List.";
    public static final String PAGE_PROMO_DETAIL = "Page: Promo Detail.";
    public static final String PAGE_PROMO_LIST = "Page: Promo List.";
    public static final String PAGE_CALENDAR = "Page: Calendar.";
    public static final String PAGE_AD_DETAIL = "Page: Ad Detail.";
    public static final String PAGE_AD_LIST = "Page: Ads List.";
    public static final String PAGE_LANGUAGE_OPTION = "Page: Language Option.";
    public static final String PAGE_MORE = "Page: More.";
    public static final String PAGE_FB_FAN_PAGE = "Page: Facebook Fan Page.";
    public static final String PAGE_PARKING_DETAIL = "Page: Parking Detail";

    /**
     * Labels for actions on the ad and event detail screens; apart from OPEN_AD_LIST, each is
     * prefixed "Ad:" or "Event:".
     */
    public static final String OPEN_AD_LIST = "Open Ad List.";
    public static final String AD_LINK_TO_WEB = "Ad: Link to Web.";
    public static final String AD_SHARE_FB = "Ad: Share FB.";
    public static final String AD_EMAIL = "Ad: Email.";
    public static final String AD_CALL = "Ad: Call.";
    public static final String EVENT_VIEW_ON_FB = "Event: View on FB.";
    public static final String EVENT_DIRECTIONS_TO_EVENT = "Event: Directions to Event.";
    public static final String EVENT_URL = "Event: URL.";
    public static final String EVENT_ORG_INFO = "Event: Org Info.";
    public static final String EVENT_ADDED_TO_CALENDAR = "Event: Added to Calendar.";
    public static final String EVENT_EMAIL = "Event: Email.";
    public static final String EVENT_TICKET_URL = "Event: Ticket URL.";
    public static final String EVENT_TICKET_TEL = "Event: Ticket Tel.";
    public static final String EVENT_SHARE_FB = "Event: Share FB.";
    public static final String EVENT_BUILDINGS = "Event: Buildings.";
    public static final String EVENT_DIRECTIONS_TO_PARKING = "Event: Direction to Parking Google Maps";

    /**
     * Lowercase identifiers with underscores, unlike the readable labels around them; each names
     * one kind of item id: promotion, ad or event.
     */
    public static final String PARAM_PROMO_ID = "promo_id";
    public static final String PARAM_AD_ID = "ad_id";
    public static final String PARAM_EVENT_ID = "event_id";

    /**
     * Labels for the More screen's launches of maps, the website, Facebook login and feedback.
     */
    public static final String MORE_MAPS_LAUNCHED = "More: Google Map launched.";
    public static final String MORE_IMPACT_WEB_LAUNCHED = "More: IMPACT website launched.";
    public static final String MORE_FACEBOOK_LOGIN_LAUNCHED = "More: Facebook Login launched.";
    public static final String MORE_FEEDBACK_LAUNCHED = "More: Feedback launched.";

    /**
     * Labels prefixed "RF:" for sharing with friends, posting to one's own wall, rating the app
     * and email.
     */
    public static final String RF_SHARE_TO_FRIENDS = "RF: Share to friends";
    public static final String RF_POST_ON_MY_FB_WALL = "RF: Post on my FB Wall.";
    public static final String RF_RATE_IMPACT_APP = "RF: Rate IMPACT app.";
    public static final String RF_EMAIL = "RF: Email.";

    /**
     * Push-notification open labels; PUSH_OPEN_APP is the one StartActivity logs when it is
     * started with the DIRECT extra set.
     */
    public static final String PUSH_OPEN_APP = "Push: Open App.";
    public static final String PUSH_OPEN_EVENTS = "Push: Open Events.";
    public static final String PUSH_OPEN_EVENT_ID = "Push: Open Event Id :";
    public static final String PUSH_OPEN_PROMOTIONS = "Push: Open Promotions.";
    public static final String PUSH_OPEN_PROMOTION_ID = "Push: Open Promotion Id :";
    public static final String PUSH_OPEN_ADS = "Push: Open Ads.";
    public static final String PUSH_OPEN_AD_ID = "Push: Open Ad Id :";

    /**
     * Private constructor: the class only holds static constants and is never instantiated.
     */
    private FlurryConstants() {
    }
}
