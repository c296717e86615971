/*
 * Base for an events screen with one page per event date. onCreate reads an optional track name
 * from the intent; the subclass then sets a layout and runs setupActivity, which finds the pager
 * and both tab views, and bindContents. bindContents loads the dates for the track, builds a pager
 * with one page per date, uses fixed tabs for fewer than five dates and a scrolling strip
 * otherwise, and opens on today's date if it is listed, else on the first page. Selecting a page
 * stores its index and reports analytics with that date.
 */
package com.dralatix.conference.event;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.adapter.EventFixedTabsAdapter;
import com.dralatix.conference.events.adapter.EventFragmentPagerAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.DateTimeExtensions;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.PagerSlidingTabStrip;

import java.util.ArrayList;

public class EventsPagerParentActivity extends QMActionBarFragmentActivity implements ViewPager.OnPageChangeListener{

    protected   ViewPager mViewPager;
    private     FixedTabsView mFixedTabsView;
    private     PagerSlidingTabStrip mStripTabsView;
    protected	ArrayList<String> eventDates;
    /**
     * Index of the selected page, set in onPageSelected and used to pick the date for analytics.
     */
    protected   int currentPageDateIndex=0;
    protected   String mTrackName = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getExtras()!=null){
        	mTrackName = getIntent().getExtras().getString(QMBundleKeys.EVENT_TRACKS_TRACK_ID);
        }
    }

    @Override
	protected void setupActivity() {
		super.setupActivity();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mFixedTabsView = (FixedTabsView) findViewById(R.id.fixed_tabs);
        mStripTabsView = (PagerSlidingTabStrip) findViewById(R.id.strip_tabs);
	}
    
	@Override
	protected void styleViews() {
	}

    protected void bindContents() {
        // Each row is read by position into an Event to copy its "eventDate"; the cursor is closed
        // once all dates are copied.
        Cursor cursor = Event.getAllDates(mTrackName);
        eventDates = new ArrayList<String>();
        for(int i=0; i < cursor.getCount(); i++){
        	Event qEvent = new Event(cursor, i);
        	eventDates.add(qEvent.getString("eventDate"));
        }
        cursor.close();
        
		EventFragmentPagerAdapter mPagerAdapter =  new EventFragmentPagerAdapter(getSupportFragmentManager(), eventDates, mTrackName);
        mViewPager.setAdapter(mPagerAdapter);

        //Tab views: fixed tabs for few dates, scrolling strip otherwise
        mStripTabsView.setViewPager(mViewPager);
        mStripTabsView.setOnPageChangeListener(this);
        EventFixedTabsAdapter mFixedTabsAdapter = new EventFixedTabsAdapter(getLayoutInflater(), eventDates);
        mFixedTabsView.setAdapter(mFixedTabsAdapter);
        // For example, 4 dates show the fixed tabs and hide the strip; 5 or more show the strip.
        if(eventDates.size() < 5){
        	mFixedTabsView.setVisibility(View.VISIBLE);
            mFixedTabsView.setViewPager(mViewPager);
            mStripTabsView.setVisibility(View.GONE);
        }else{
        	mFixedTabsView.setVisibility(View.GONE);
            mStripTabsView.setViewPager(mViewPager);
            mStripTabsView.setVisibility(View.VISIBLE);
        }   
        
        boolean currentDateSet = false;
		String currentDateString = DateTimeExtensions.getCurrentDateString();
		for(int i = 0; i < eventDates.size(); i++) {
			// An exact string match, so a date is found only when the stored "eventDate" uses the
			// same format as DateTimeExtensions.getCurrentDateString().
			if (eventDates.get(i).equals(currentDateString)) {
				mViewPager.setCurrentItem(i);
				// When the strip is hidden, the fixed tabs are told of the selection directly.
				if(mStripTabsView.getVisibility() != View.VISIBLE){
					mFixedTabsView.onPageSelected(i);
				}
				currentDateSet = true;
				break;
			}
		}
		// Falls back to the first page when today's date is not among the event dates.
		if (!currentDateSet) {
			mViewPager.setCurrentItem(0);
		}
        
    }
    
    
    @Override
    protected void launchSearchView() {
        QPComponent qpEventsComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
        Intent intent = qpEventsComponent.getSearchIntent(this);
        
        // send extra so analytics reports the component name as "Search"
        Bundle bundle = new Bundle();
        // This extra makes analytics report the component name as "Search".
        bundle.putString("component_name_analytics_override", "Search");
		intent.putExtras(bundle);
        startActivity(intent);
	}


	@Override
	public void refresh() {
		
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "listing:primary";
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		currentPageDateIndex = arg0;
		// Reports analytics with an empty first argument and the date of the selected page.
		this.reportAnalytics("", eventDates.get(currentPageDateIndex));
	}

}
