/*
 * Builds the fixed tab buttons for a day-by-day view, one per entry in the supplied date list,
 * each labelled with its date reformatted by the shared date helper.
 */
package com.dralatix.conference.event.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.utility.DateTimeExtensions;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

public class EventFixedTabsAdapter implements TabsAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> eventDates;

	public EventFixedTabsAdapter(LayoutInflater inflater, ArrayList<String> eventDates){
		this.inflater = inflater;
		this.eventDates = eventDates;
	}
	
	@Override
	public View getView(int position) {
		
		ViewPagerTabButton tab = (ViewPagerTabButton)inflater.inflate(R.layout.tab_fixed, null);
		// Positions past the end of the list still get an inflated tab, just with no text, instead
		// of an index error.
		if(position < eventDates.size()){
			String unformattedDate = eventDates.get(position);
			// The pattern gives an abbreviated weekday, an abbreviated month and an unpadded day,
			// e.g. Mon, Jun 2.
			String formattedDate = DateTimeExtensions.formatDateString(unformattedDate, "EEE, MMM d");
			tab.setText(formattedDate);
		}
		
		return tab;
	}

}
