/*
 * Builds a pager with one page per event date, optionally filtered by track, and picks fixed tabs
 * or a sliding strip to navigate it. onCreate reads the track from the arguments. onCreateView
 * finds the views in setupFragment and then runs bindContents, which queries the dates, builds the
 * pager and tab adapters, and opens today's page if it is listed, otherwise the first. Page
 * changes reach onPageSelected through the strip's listener, which records the index and reports
 * the date to analytics.
 */
package com.dralatix.conference.events.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.adapter.EventFixedTabsAdapter;
import com.dralatix.conference.events.adapter.EventFragmentPagerAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.PagerSlidingTabStrip;

import java.util.ArrayList;

public class EventsViewPagerFragment extends QMFragment implements
		ViewPager.OnPageChangeListener {

	protected ViewPager mViewPager;
	private PagerSlidingTabStrip mStripTabsView;
	private FixedTabsView mFixedTabsView;

	protected ArrayList<String> eventDates;

	protected int currentPageDateIndex = 0;
	protected String mTrackName = null;

	public static EventsViewPagerFragment newInstance(Bundle intent) {
		EventsViewPagerFragment frag = new EventsViewPagerFragment();
		// With no arguments none are set, so mTrackName stays null and Event.getAllDates receives
		// null.
		if (intent != null) {
			frag.setArguments(intent);
		}
		return frag;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.events_fragment_pager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			mTrackName = getArguments().getString(
					QMBundleKeys.EVENT_TRACKS_TRACK_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// setupFragment must run before bindContents, which uses mViewPager and both tab views
		// found here.
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mViewPager.setPageMargin(getResources().getDimensionPixelSize(
				R.dimen.view_pager_separator_width));
		mViewPager.setPageMarginDrawable(R.drawable.pager_separator);
		mFixedTabsView = (FixedTabsView) view.findViewById(R.id.fixed_tabs);

		mStripTabsView = (PagerSlidingTabStrip) view
				.findViewById(R.id.strip_tabs);
	}

	@Override
	protected void bindContents() {
		super.bindContents();

		// Create a list of dates to pass in to the view pager adapter
		Cursor get = Event.getAllDates(mTrackName);
		eventDates = new ArrayList<String>();

		// Each cursor row i is wrapped as an Event and its eventDate copied, so the cursor order
		// becomes the page order; the cursor is closed once the strings are copied.
		for (int i = 0; i < get.getCount(); i++) {
			Event qEvent = new Event(get, i);
			eventDates.add(qEvent.getString("eventDate"));
		}
		get.close();
		EventFragmentPagerAdapter mPagerAdapter = new EventFragmentPagerAdapter(
				qpComponent.getQPSnapEvent().getAppKey(),
				qpComponent.getComponentId(), getChildFragmentManager(),
				eventDates, mTrackName);
		mViewPager.setAdapter(mPagerAdapter);
		mStripTabsView.setViewPager(mViewPager);
		// The strip is always the page-change listener source, even when it is hidden below.
		mStripTabsView.setOnPageChangeListener(this);

		
		EventFixedTabsAdapter mFixedTabsAdapter = new EventFixedTabsAdapter(
				getLayoutInflater(null), eventDates);
		mFixedTabsView.setAdapter(mFixedTabsAdapter);
		
		
		
		// Fewer than five dates use fixed tabs: four dates show fixed tabs, while five or more
		// switch to the scrolling strip.
		if (eventDates.size() < 5){
			mFixedTabsView.setVisibility(View.VISIBLE);
			mFixedTabsView.setViewPager(mViewPager);
			mStripTabsView.setVisibility(View.GONE);
		}
		else {
			mFixedTabsView.setVisibility(View.GONE);
			mStripTabsView.setViewPager(mViewPager);
			mStripTabsView.setVisibility(View.VISIBLE);
		}

		// Select today's page if it is one of the event dates
		boolean currentDateSet = false;
		String currentDateString = DateTimeExtensions.getCurrentDateString();
		for (int i = 0; i < eventDates.size(); i++) {
			// Plain string equality, so eventDate values must use the same format as
			// getCurrentDateString; for example, if today equals the third date, page 2 opens.
			if (eventDates.get(i).equals(currentDateString)) {
				mViewPager.setCurrentItem(i);
				// When fixed tabs are showing, they are told of the selection directly so their
				// highlight matches page i.
				if(mStripTabsView.getVisibility() != View.VISIBLE){
					mFixedTabsView.onPageSelected(i);
				}
				currentDateSet = true;
				break;
			}
		}

		if (!currentDateSet) {
			// Also reached with an empty date list, leaving the pager on index 0 with no pages.
			mViewPager.setCurrentItem(0);
		}
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items added elsewhere, so only the standard list menu shows.
		menu.clear();
		inflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
		case R.id.search:
			Intent intent = qpComponent.getSearchIntent(mContext);
			startActivity(intent);
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		currentPageDateIndex = position;
		// The index comes from the pager, so it is always a valid position in eventDates.
		reportAnalytics("", eventDates.get(currentPageDateIndex));
	}

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "listing:primary";
	}
	
}
