package com.dralatix.conference.events.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralatix.conference.events.view.EventPagerFragment;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

/**
 * One page per event date, each listing that date's events (of the track, when one is given). The
 * page titles are the dates, for the tab strip.
 */
public class EventFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private final String mAppKey;
	private final String mComponentId;
	private final ArrayList<String> mEventDates;
	private final String mTrackId;
	private final boolean mComponentPages;

	public EventFragmentPagerAdapter(String appKey, String componentId, FragmentManager fm, ArrayList<String> eventDates, String trackId) {
		super(fm);
		mAppKey = appKey;
		mComponentId = componentId;
		mEventDates = eventDates;
		mTrackId = trackId;
		mComponentPages = true;
	}

	/**
	 * The pages of the older event screens, which find the Events component by its name.
	 */
	public EventFragmentPagerAdapter(FragmentManager fm, ArrayList<String> eventDates, String trackId) {
		super(fm);
		mAppKey = null;
		mComponentId = null;
		mEventDates = eventDates;
		mTrackId = trackId;
		mComponentPages = false;
	}

	@Override
	public Fragment getItem(int position) {
		if (mComponentPages) {
			return EventPagerFragment.newInstance(mAppKey, mComponentId, mEventDates.get(position), mTrackId);
		}
		return com.dralatix.conference.event.EventPagerFragment.newInstance(mEventDates.get(position), mTrackId);
	}

	@Override
	public int getCount() {
		return mEventDates.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return DateTimeExtensions.formatDateString(mEventDates.get(position), "EEE, MMM d");
	}
}
