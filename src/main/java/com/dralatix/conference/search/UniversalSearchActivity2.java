/*
 * Searches several kinds of conference records at once and shows every match in one list. Each
 * text change from the watcher runs a custom Filter. performFiltering queries events, speakers,
 * sponsors and attendees in that order, turns each cursor into model objects and collects them,
 * and publishResults replaces the header-row adapter's contents with that collection. A tap is
 * resolved by reading the object at the tapped position from listOfItems and choosing a detail
 * screen by its record type.
 */
package com.dralatix.conference.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.search.adapter.UniversalSearchHeaderRowAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.quickstart.model.Track;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A variation on the search implementation that searches multiple components,
 * not just one at a time, and shows the results in a single list.
 * The filter by search type button is not implemented.
 */
public class UniversalSearchActivity2 extends SearchActivity {

    private static final String TAG = UniversalSearchActivity2.class.getName();

    private static final int SEARCH_EVENTS = 1;
    /**
     * The single adapter for all kinds, built over listOfItems in setupAdapters and fed only
     * through the filter from getSearchFilter.
     */
    protected QMHeaderRowArrayAdapter mAdapter;

    /**
     * Backs mAdapter, and setupAdapters replaces it with a fresh list before handing it over. The
     * click listener reads rows from this list by position, so it relies on the adapter's contents
     * and this list staying in step.
     */
    private ArrayList listOfItems = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String enteredText = mSearchEditText.getText().toString();
        if(!TextUtils.isEmpty(enteredText)) {
        }
    }

    @Override
    public void setupActionItems() {}

    @Override
    public void setupAdapters() {
        listOfItems = new ArrayList();
        mAdapter = new UniversalSearchHeaderRowAdapter(this, qpSnapEvent, R.layout.list_generic_header, 0, listOfItems, true, Object.class, mListView);

        mListView.setAdapter(mAdapter);
        // The custom filter is installed here, so typing has an effect only after this method has
        // run. The text watcher's null checks turn earlier changes into no-ops.
        mAdapter.setFilter(getSearchFilter());

        // Scrolling the results hides the keyboard. The kind spinner is hidden when there are no
        // filter items, and setupActionItems here adds none.
        mListView.setOnScrollListener(getHideKeyboardOnScrollListener());
        if(mListOfFilterItems == null || mListOfFilterItems.isEmpty()) {
            TextUtility.setViewVisibility(mSpinner, View.GONE);
        }
    }


    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String detailComponent = "";
                // Rows that are not ActiveRecord instances are ignored. For records, the row id
                // goes into the bundle as "ID".
                Object qObj = listOfItems.get(position);
                if(qObj instanceof ActiveRecord){
                    ActiveRecord qActiveRecord = (ActiveRecord)qObj;
                    Intent intent = null;
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", id);
                    // Events and tracks open through the events component's detail intent, and the
                    // tap does nothing if that component is missing. A track also passes its title
                    // as the screen title and its object id as the track id. The other known types
                    // only name a detail screen, which launchDetailsActivity opens with the same
                    // bundle, and an unmatched type opens nothing.
                    if(qActiveRecord instanceof Event) {
                        QPComponent eventComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
                        if(eventComponent==null) return;
                        intent = eventComponent.getDetailIntent(UniversalSearchActivity2.this, null);
                        intent.putExtras(bundle);
                    } else if (qActiveRecord instanceof Speaker){
                        detailComponent = "SpeakerDetails";
                    } else if (qActiveRecord instanceof Attendee){
                        detailComponent = "AttendeeDetails";
                    } else if (qActiveRecord instanceof Exhibitor){
                        detailComponent = "ExhibitorDetails";
                    }else if (qActiveRecord instanceof Document){
                        detailComponent = "DocumentDetails";
                    }else if (qActiveRecord instanceof Sponsor){
                        detailComponent = "SponsorDetails";
                    }else if (qActiveRecord instanceof Track){
                        bundle.putString("activity_title", qActiveRecord.getString("title"));
                        bundle.putString(QMBundleKeys.EVENT_TRACKS_TRACK_ID, qActiveRecord.getObjectId());
                        QPComponent eventComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
                        if(eventComponent==null) return;
                        intent = eventComponent.getDetailIntent(UniversalSearchActivity2.this, null);
                        intent.putExtras(bundle);
                    }
                    if(intent!=null){
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(detailComponent)){
                        launchDetailsActivity(bundle, detailComponent);
                    }
                }

            }
        };
        return onListClick;
    }

    @Override
    protected void bindContents()
    {
        super.bindContents();

        mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));

        // If there are no extras or no SEARCH_INDEX key, the state falls back to SEARCH_EVENTS. A
        // supplied index is taken with no range check.
        Bundle bundle =  getIntent().getExtras();
        // if there is  bundle info
        if(bundle!=null){
            // if there are search settings
            if(bundle.containsKey(QMBundleKeys.SEARCH_INDEX)){
                int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
                mCurrentState = index;
            } else {
                mCurrentState = SEARCH_EVENTS;
            }
        }else {
            mCurrentState = SEARCH_EVENTS;
        }
    }

    @Override
    protected void styleViews(){
        super.styleViews();
    }


    @Override
    public String[] getAnalyticsParams() {
        // Always reports a single empty label, whatever is being searched.
        String state = "";

        String[] params = {state};
        return params;
    }

    //Returns a text watcher for the searchEditText
    @Override
    protected TextWatcher getSearchListTextWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs the whole current text through the filter on every change, so each
                // keystroke starts a fresh query across all kinds.
                if(mAdapter != null && mAdapter.getFilter() != null) {
                    mAdapter.getFilter().filter(s);
                }
            }
        };
    }

    private Filter getSearchFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

                // Copies the results into a new list before clearing the adapter, then adds the
                // items back one by one and refreshes. An empty result leaves the list empty, and
                // setListAdapter is passed the localized no-results text.
                ArrayList resultingList = (ArrayList)results.values;
                ArrayList tempList = new ArrayList(resultingList);
                mAdapter.clear();

                Iterator iter = tempList.iterator();
                while(iter.hasNext()) {
                    Object item = iter.next();
                    mAdapter.add(item);
                }

                mAdapter.notifyDataSetChanged();
                setLoadingProgressBarVisibility(false);
                setListAdapter(mAdapter, L.getString(L.LABEL_SEARCH_NO_RESULTS, "No Results"));
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android's Filter calls this off the main thread and calls publishResults on it
                // afterwards. Blank or whitespace-only text such as "  " yields an empty list with
                // count 0 without running any query.
                setLoadingProgressBarVisibility(true);

                Filter.FilterResults results = new Filter.FilterResults();

                if(TextUtils.isEmpty(constraint) || TextUtils.isEmpty(constraint.toString().trim())) {
                    results.values = new ArrayList();
                    results.count = 0;
                } else {
                    ArrayList searchListItems = new ArrayList();

                    // Each kind is queried only if its component is searchable, and matches are
                    // appended in this order. Typing "an" with two matching events and three
                    // matching speakers gives five rows, events first. Each cursor is read into
                    // objects and then handed to manageCursor under its kind's tag.
                    if(QMComponent.isSearchable("Events")) {
                        Cursor eventCursor = Event.getEventsListFilterByTitle(constraint.toString());
                        ArrayList<Event> listOfEvents = Event.getEvents(eventCursor);
                        if(!listOfEvents.isEmpty()) searchListItems.addAll(listOfEvents);
                        manageCursor(eventCursor,"events");
                    }

                    if(QMComponent.isSearchable("Speakers")) {
                        Cursor speakerCursor = Speaker.getSpeakersListFilterByNameAndCompanies(constraint.toString());
                        ArrayList<Speaker> listOfSpeakers = Speaker.getSpeakers(speakerCursor);
                        if(!listOfSpeakers.isEmpty()) searchListItems.addAll(listOfSpeakers);
                        manageCursor(speakerCursor,"speakers");
                    }

                    if(QMComponent.isSearchable("Sponsors")) {
                        Cursor sponsorsCursor = Sponsor.getSponsorsListFilterByName(constraint.toString());
                        ArrayList<Sponsor> listOfSponsors = Sponsor.getSponsors(sponsorsCursor);
                        if(!listOfSponsors.isEmpty()) searchListItems.addAll(listOfSponsors);
                        manageCursor(sponsorsCursor,"sponsors");
                    }

                    // Attendees are left out whenever their component requires login, even when
                    // that component is searchable.
                    if(QMComponent.isSearchable("Attendees") && !QMComponent.isLoginRequired("Attendees")) {
                        Cursor attendeeCursor = Attendee.getAttendeesListFilterByNameCompany(constraint.toString());
                        ArrayList<Attendee> listOfAttendees = Attendee.getAttendees(attendeeCursor);
                        if(!listOfAttendees.isEmpty()) searchListItems.addAll(listOfAttendees);
                        manageCursor(attendeeCursor,"attendees");
                    }

                     /* Finalizing filter results */
                    results.values = searchListItems;
                    results.count = searchListItems.size();
                }

                return results;
            }
        };
    }

}
