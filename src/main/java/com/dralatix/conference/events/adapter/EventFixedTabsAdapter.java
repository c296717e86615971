/*
 * Supplies the tab buttons for the event date pager, one per index. getView inflates a new
 * tab_fixed button on every call, with no parent. If the position is within eventDates, it labels
 * the button with that date formatted as "EEE, MMM d" (short weekday, short month, day). A
 * position past the list's end gets the button exactly as inflated, with no text set.
 */
package com.dralatix.conference.events.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.utility.DateTimeExtensions;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.util.ArrayList;

public class EventFixedTabsAdapter implements TabsAdapter {

    private ArrayList<String> eventDates;
    private LayoutInflater inflater;

    public EventFixedTabsAdapter(LayoutInflater inflater, ArrayList<String> eventDates){
        this.inflater = inflater;
        this.eventDates = eventDates;
    }

    @Override
    public View getView(int position) {
        ViewPagerTabButton tab = (ViewPagerTabButton) inflater.inflate(R.layout.tab_fixed, null);
        if (position < eventDates.size()){
            tab.setText(DateTimeExtensions.formatDateString(eventDates.get(position), "EEE, MMM d"));
        }
        return tab;
    }
}
