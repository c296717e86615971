package com.dralatix.quickstart.configuration;

import android.content.Context;

import com.dralatix.utility.QMSharedPreferenceUtility;

/**
 * Keys of the home screens, and the fragments that show a component inside the drawer home.
 */
public class QMComponentKeys {

	/**
	 * Detail keys of the two home screens in Components.xml.
	 */
	public static final String MAIN_DRAWER = "MainDrawerActivity";
	public static final String MAIN_EVENT = "MainEventActivity";

	/**
	 * The drawer home when the preference settingDev_showDrawerMainEvent is on, else the icon grid.
	 */
	public static String getMainEventQMComponentKey(Context context) {
		if (QMSharedPreferenceUtility.getBooleanSharedPreferences(context, QMSharedPreferenceUtility.SP_SETTING_DEV_SHOW_SHOW_DRAWER_MAIN_EVENTS)) {
			return MAIN_DRAWER;
		}
		return MAIN_EVENT;
	}

	/**
	 * A component's activity (its className) and the QMFragment that shows the same screen in the
	 * drawer home. The classes are held by name and resolved when asked, so this table does not
	 * wait for every screen. A component whose activity is not here opens as its activity.
	 */
	public enum COMP_FRAG_MAP {
		Events("com.dralatix.conference.events.view.EventsViewPagerActivity", "com.dralatix.conference.events.view.EventsViewPagerFragment"),
		Tracks("com.dralatix.conference.event.tracks.TracksFragmentActivity", "com.dralatix.conference.event.tracks.TracksListFragment"),
		WhatsOnNow("com.dralatix.conference.event.WhatsOnNowFragmentActivity", "com.dralatix.conference.event.WhatsOnNowListFragment"),
		Attendees("com.dralatix.conference.attendees.view.AttendeesFragmentActivity", "com.dralatix.conference.attendees.view.AttendeesListFragment"),
		Sponsors("com.dralatix.conference.sponsor.SponsorsFragmentActivity", "com.dralatix.conference.sponsor.SponsorsListFragment"),
		Documents("com.dralatix.conference.document.DocumentsFragmentActivity", "com.dralatix.conference.document.DocumentsListFragment"),
		Articles("com.dralatix.conference.articles.view.ArticlesFragmentActivity", "com.dralatix.conference.articles.view.ArticlesListFragment"),
		Announcements("com.dralatix.conference.announcement.AnnouncementsFragmentActivity", "com.dralatix.conference.announcement.AnnouncementsListFragment"),
		InfoBooths("com.dralatix.conference.infobooth.InfoBoothsFragmentActivity", "com.dralatix.conference.infobooth.InfoBoothsListFragment"),
		Venues("com.dralatix.conference.venue.VenuesFragmentActivity", "com.dralatix.conference.venue.VenuesListFragment"),
		Videos("com.dralatix.conference.video.VideosFragmentActivity", "com.dralatix.conference.video.VideosListFragment"),
		Messaging("com.dralatix.conference.messaging.view.MessageCenterActivity", "com.dralatix.conference.messaging.view.MessageMainFragment"),
		MyFavourites("com.dralatix.conference.myFavourites.MyFavouritesActivity", "com.dralatix.conference.myFavourites.MyFavouritesFragment"),
		SpeakOut("com.dralatix.conference.speakout.SpeakOutsFragmentActivity", "com.dralatix.conference.speakout.SpeakOutsListFragment"),
		ActivityFeed("com.dralatix.conference.activityFeed.ActivityFeedActivity", "com.dralatix.conference.activityFeed.ActivityFeedFragment");

		private final String activityClassName;
		private final String fragmentClassName;

		private COMP_FRAG_MAP(String activityClassName, String fragmentClassName) {
			this.activityClassName = activityClassName;
			this.fragmentClassName = fragmentClassName;
		}

		/**
		 * The mapping of the component's activity, or null when it has none.
		 */
		public static COMP_FRAG_MAP getComponentFragment(QMComponent component) {
			if (component != null) {
				for (COMP_FRAG_MAP mapping : values()) {
					if (mapping.activityClassName.equals(component.getClassName())) {
						return mapping;
					}
				}
			}
			return null;
		}

		/**
		 * The fragment class, or null when it is not in the app.
		 */
		public Class<?> getFragmentClass() {
			try {
				return Class.forName(fragmentClassName);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}

		/**
		 * No mapped fragment adds tagged fragments of its own, so there are none to remove.
		 */
		public Class<?>[] getFragmentClassInvisible() {
			return new Class<?>[0];
		}

		/**
		 * No mapped fragment holds tabs; tabbed screens (the game, meetings) open as activities.
		 */
		public boolean hasTabs() {
			return false;
		}
	}
}
