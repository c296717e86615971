/*
 * Shows one pager page per event date, optionally limited to the track named in the fragment
 * arguments, and opens on today's date when it is one of them. onCreate reads the track, and
 * onCreateView then runs setupFragment, bindContents and styleViews in that order. bindContents
 * loads the dates, builds the page adapter and both tab views, and shows fixed tabs or a scrolling
 * strip depending on how many dates there are. Each page selection records the index and reports
 * analytics with that page's date.
 */
package com.dralatix.conference.event;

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
import com.dralatix.conference.event.adapter.EventFixedTabsAdapter;
import com.dralatix.conference.events.adapter.EventFragmentPagerAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.PagerSlidingTabStrip;

import java.util.ArrayList;

public class EventsViewPagerFragment extends QMFragment implements ViewPager.OnPageChangeListener{
	
	protected ViewPager mViewPager;
	/**
	 * Index into eventDates of the page last selected; only onPageSelected changes it.
	 */
	protected int currentPageDateIndex = 0;
	private FixedTabsView mFixedTabsView;
	private PagerSlidingTabStrip mStripTabsView;
	/**
	 * Built by bindContents with one string per cursor row, in cursor order, and shared by the
	 * pager adapter, the fixed tabs adapter and onPageSelected.
	 */
	protected ArrayList<String> eventDates;
	/**
	 * Stays null when there are no arguments; it is passed as given to the date query and to the
	 * pager adapter.
	 */
	protected String mTrackName = null;
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.events_fragment_pager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if(getArguments() != null){
			mTrackName = getArguments().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// setupFragment must run first, because bindContents uses the pager and tab views it looks
		// up.
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mViewPager =  (ViewPager)view.findViewById(R.id.pager);
		mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.view_pager_separator_width));
		mViewPager.setPageMarginDrawable(R.drawable.pager_separator);
		
		mFixedTabsView = (FixedTabsView)view.findViewById(R.id.fixed_tabs);
		mStripTabsView = (PagerSlidingTabStrip)view.findViewById(R.id.strip_tabs);
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		Cursor cursor = Event.getAllDates(mTrackName);
		eventDates = new ArrayList<String>();
		// Each cursor row i becomes one date string, so N rows give N pages.
		for(int i = 0; i < cursor.getCount(); i++){
			Event qEvent = new Event(cursor, i);
			eventDates.add(qEvent.getString("eventDate"));
		}
		// The cursor can be closed here because the adapters only use the copied list.
		cursor.close();
		EventFragmentPagerAdapter mPagerAdapter = new EventFragmentPagerAdapter(getChildFragmentManager(), eventDates, mTrackName);
		mViewPager.setAdapter(mPagerAdapter);
		
		// The strip is bound and given this fragment as its page listener before the tab style is
		// chosen below, whichever style is then shown.
		mStripTabsView.setViewPager(mViewPager);
		mStripTabsView.setOnPageChangeListener(this);
		
		EventFixedTabsAdapter mFixedTabsAdapter = new EventFixedTabsAdapter(getLayoutInflater(null), eventDates);
		mFixedTabsView.setAdapter(mFixedTabsAdapter);
		
		// Fewer than five dates use fixed tabs, otherwise the strip, so 4 dates show fixed tabs
		// and 5 show the strip.
		if(eventDates.size() < 5){
			mFixedTabsView.setVisibility(View.VISIBLE);
			mFixedTabsView.setViewPager(mViewPager);
			mStripTabsView.setVisibility(View.GONE);
		}
		else{
			mFixedTabsView.setVisibility(View.GONE);
			mStripTabsView.setViewPager(mViewPager);
			mStripTabsView.setVisibility(View.VISIBLE);
		}
		
		//set the fragment view to current day by default
		boolean currentDateSet = false;
		// Plain string equality, so a date only matches if it is in exactly the same format as the
		// values in eventDates.
		String currentDateString = DateTimeExtensions.getCurrentDateString();
		for(int j = 0; j < eventDates.size(); j++){
			if(eventDates.get(j).equals(currentDateString)){
				mViewPager.setCurrentItem(j);
				// When the fixed tabs are shown they are also told the selection directly, so
				// their highlight matches the page opened for today.
				if(mStripTabsView.getVisibility() != View.VISIBLE){
					mFixedTabsView.onPageSelected(j);
				}
				currentDateSet = true;
				break;
			}
		}
		// When today is not one of the dates, the first date is shown.
		if(!currentDateSet){
			mViewPager.setCurrentItem(0);
		}		
	}
	
	@Override
	protected void styleViews() {
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.search:{
						// Looks up the events component by name and opens its search screen,
						// tagging the analytics name as "Search".
						QPComponent qpEventsComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
						Intent intent = qpEventsComponent.getSearchIntent(mContext);
						Bundle b = new Bundle();
						b.putString("component_name_analytics_override", "Search");
						intent.putExtras(b);
						startActivity(intent);
						result = true;
						break;
				}
			default:{
					result = super.onOptionsItemSelected(item);
					break;
				}
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// arg0 is the new page position, which also indexes eventDates because the pager adapter
		// was built from the same list.
		currentPageDateIndex = arg0;
		reportAnalytics("", eventDates.get(currentPageDateIndex));
	}
	
	
}
