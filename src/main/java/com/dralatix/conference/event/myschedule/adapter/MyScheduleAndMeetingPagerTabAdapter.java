/*
 * Builds the tab buttons for a pager of schedule and meeting fragments. Each tab is labelled from
 * the enum constant whose name equals the fragment's simple class name.
 */
package com.dralatix.conference.event.myschedule.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.MySchedule;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

public class MyScheduleAndMeetingPagerTabAdapter implements TabsAdapter{
	
	private LayoutInflater inflater;

	private ArrayList<QMFragment> mListOfFragment;

	public MyScheduleAndMeetingPagerTabAdapter(LayoutInflater inflater, ArrayList<QMFragment> listOfFragment){
		this.inflater = inflater;
		this.mListOfFragment = listOfFragment;
	}
	@Override
	public View getView(int index) {
			// A fresh tab view is inflated on each call, with no parent.
			ViewPagerTabButton tab = (ViewPagerTabButton) inflater.inflate(R.layout.tab_fixed, null);
			QMFragment fragment = mListOfFragment.get(index);
			// Default label, kept when the fragment's class name matches no enum constant.
			MySchedule.MYSCHEDULE_AND_MEETINGS_TAB tabEnum = MySchedule.MYSCHEDULE_AND_MEETINGS_TAB.MyScheduleAndMeetingsListFragment;
			try {
				// valueOf throws for unknown names, and the empty catch keeps the default instead.
				tabEnum = MySchedule.MYSCHEDULE_AND_MEETINGS_TAB.valueOf(fragment.getClass().getSimpleName());
			} catch (Exception e) {}
			// The localized string for the label key is used, with the enum's own label as the
			// fallback.
			tab.setText(L.getString(tabEnum.getLabelStringKey(), tabEnum.getLabel()));
			
			return tab;
	}
}
