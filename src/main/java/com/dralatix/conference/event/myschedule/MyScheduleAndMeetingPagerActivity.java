/*
 * Builds a two-page pager whose tabs come from a fixed-tabs view, and on each start asks the
 * server for the user's meetings. onCreate runs setupActivity, bindContents and styleViews in that
 * order, so the pager and tab views exist before anything else touches them. When the meetings
 * call returns, observer message 4 goes out. The schedule page answers message 4 by reloading its
 * list from the database.
 */
package com.dralatix.conference.event.myschedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dralatix.conference.event.myschedule.adapter.MyScheduleAndMeetingPagerTabAdapter;
import com.dralatix.conference.quickmeeting.QuickMeetingFactory;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MeetingsModule;
import com.viewpagerindicator.swipey.FixedTabsView;

import java.util.ArrayList;

/**
 * My Schedule and the meetings as pages: the schedule with its meetings, and the meeting
 * invitations with the responses to the user's own. On every start the meetings are brought up to
 * date from the server, and the pages reload when they come.
 */
public class MyScheduleAndMeetingPagerActivity extends QMActionBarFragmentActivity {

	/**
	 * One list feeds both the pager adapter and the tab adapter, so its order sets the page order
	 * and the tab order: schedule at 0, invitations at 1.
	 */
	private final ArrayList<QMFragment> mFragments = new ArrayList<QMFragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_fragment_pager);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void bindContents() {
		// Both pages get the same activity extras; the invitations page takes three more arguments
		// from its own factory.
		mFragments.add(MyScheduleAndMeetingsListFragment.newInstance(getIntent().getExtras()));
		mFragments.add(MeetingInvitationsAndResponsesListFragment.newInstance(getIntent().getExtras(), true, true, null));
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// FragmentPagerAdapter keeps the fragments it adds in the fragment manager, so getItem
		// hands out the prebuilt instances that the tab adapter was also given.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		});
		FixedTabsView tabs = (FixedTabsView) findViewById(R.id.fixed_tabs);
		tabs.setAdapter(new MyScheduleAndMeetingPagerTabAdapter(getLayoutInflater(), mFragments));
		tabs.setViewPager(pager);
		// Only the fixed tabs show; the strip-style tab row in the same layout is hidden.
		findViewById(R.id.strip_tabs).setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// When logged out or offline no request is made, and the pages keep what the database
		// already holds.
		if (QPUserManagerClassic.sharedUserManager().getUserLoggedIn() && Globals.isOnline(this)) {
			// The stored meeting last-update timestamp goes with the request. The callback ignores
			// the returned records and only broadcasts message 4, so each page rereads its own
			// data.
			MeetingsModule.getMyMeeting(new JSONRPCWebService(new WebServiceCallbackAdapter() {
				@Override
				public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
					notifyObservers(4, null);
				}
			}), new QuickMeetingFactory(), QPUserManagerClassic.sharedUserManager().getMeetingLastUpdateTimeStamp());
		}
	}

	@Override
	protected void styleViews() {
	}
}
