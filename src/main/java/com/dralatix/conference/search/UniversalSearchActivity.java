/*
 * Searches one kind of conference record at a time (events, speakers, attendees, exhibitors or
 * sponsors), each through its own cursor adapter whose filter is applied to the entered text.
 * setupAdapters opens one cursor per kind, registers each with manageCursor and makes the events
 * adapter the current one. setupActionItems then wraps these adapters in filter items, but only
 * for the kinds whose component is configured. The integer in mCurrentUniversalSearchState is
 * taken from the launching intent in bindContents. It decides both how a tapped row opens its
 * detail screen and which label is reported to analytics.
 */
package com.dralatix.conference.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.conference.speaker.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.quickstart.model.Sponsor;

public class UniversalSearchActivity extends SearchActivity {

    private static final String TAG = UniversalSearchActivity.class.getName();

    /**
     * Codes for the kind being searched. A launching intent can pass one of these as
     * QMBundleKeys.SEARCH_INDEX, and both the click switch and the analytics switch branch on
     * them.
     */
    private static final int SEARCH_EVENTS = 1;
    private static final int SEARCH_SPEAKERS = 2;
    private static final int SEARCH_ATTENDEES = 3;
    private static final int SEARCH_EXHIBITORS = 4;
    private static final int SEARCH_SPONSORS = 5;

    /**
     * One adapter per kind, created in setupAdapters and handed to the filter items built in
     * setupActionItems.
     */
    protected EventRowCursorAdapter eventRowAdapter;
    protected SpeakerRowCursorAdapter speakerRowAdapter;
    protected AttendeeRowCursorAdapter attendeeRowAdapter;
    protected ExhibitorRowCursorAdapterWithLogo exhibitorRowAdapter;
    protected SponsorRowCursorAdapter sponsorRowAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the screen comes back, whatever text is still in the search box is applied again to
        // the current adapter's filter, so the list matches it. With an empty box no filter call
        // is made and the list is left as it is.
        String enteredText = mSearchEditText.getText().toString();
        if(!TextUtils.isEmpty(enteredText))
            mCurrentAdapter.getFilter().filter(enteredText);
    }

    /**
     * Returns the configured title of the named component, or the name itself when no component is
     * found, so a missing "Speakers" component yields "Speakers".
     */
    private static String getComponentTitle(String def){
        QMComponent c = QMComponent.getComponentByName(def);
        return c!=null?c.getTitle():def;
    }

    @Override
    public void setupActionItems() {
        // All filter items share this localized hint.
        String hint = L.getString(this, L.LABEL_SEARCH, R.string.Search);

        // A kind gets a filter item only when its component exists, so with only events and
        // sponsors configured the list gains two items. Each item receives the adapter field's
        // value at this moment, so it carries an adapter only if setupAdapters has already run.
        if(QMComponent.getEventsComponent()!=null){
            QMSearchFilterItem filterByEvents = QMSearchFilterItem.buildSearchFilterItem(QMComponent.getEventsComponent().getTitle(), hint, 0, SEARCH_EVENTS, eventRowAdapter);
            mListOfFilterItems.add(filterByEvents);
        }


        if(QMComponent.getComponentByName("Speakers")!=null){
            QMSearchFilterItem filterBySpeakers = QMSearchFilterItem.buildSearchFilterItem(
                    getComponentTitle("Speakers"), hint, 0, SEARCH_SPEAKERS, speakerRowAdapter);
            mListOfFilterItems.add(filterBySpeakers);
        }

        if(QMComponent.getComponentByName("Attendees")!=null){
            QMSearchFilterItem filterByAttendees = QMSearchFilterItem.buildSearchFilterItem(
                    getComponentTitle("Attendees"), hint, 0, SEARCH_ATTENDEES, attendeeRowAdapter);
            mListOfFilterItems.add(filterByAttendees);
        }

        if(QMComponent.getComponentByName("Exhibitors")!=null){
            QMSearchFilterItem filterByExhibitors = QMSearchFilterItem.buildSearchFilterItem(
                    getComponentTitle("Exhibitors"), hint, 0, SEARCH_EXHIBITORS, exhibitorRowAdapter);
            mListOfFilterItems.add(filterByExhibitors);
        }

        if(QMComponent.getComponentByName("Sponsors")!=null){
            QMSearchFilterItem filterBySponsors = QMSearchFilterItem.buildSearchFilterItem(
                    getComponentTitle("Sponsors"), hint, 0, SEARCH_SPONSORS, sponsorRowAdapter);
            mListOfFilterItems.add(filterBySponsors);
        }


    }

    @Override
    public void setupAdapters() {
        // Opens the cursor for every kind up front, whether or not setupActionItems will offer
        // that kind, and passes each cursor to manageCursor under its own tag.
        Cursor eventCursor = Event.getEventsList();
        manageCursor(eventCursor, "EventSearch");
        eventRowAdapter = new EventRowCursorAdapter(this, eventCursor, R.layout.events_row);
        eventRowAdapter.setSearchType(0);
        eventRowAdapter.setShowDate(true);

        Cursor speakerCursor = Speaker.getSpeakersListSortedByName();
        manageCursor(speakerCursor, "SpeakerSearch");
        speakerRowAdapter = new SpeakerRowCursorAdapter(this, speakerCursor, R.layout.speakers_row, mListView);

        // The attendee component is looked up among the snap event's components and given to the
        // attendee adapter. The cast assumes that whatever is stored under that name is a
        // QPAttendeesComponent.
        QPAttendeesComponent qpAttendeesComponent = (QPAttendeesComponent)qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        Cursor attendeeCursor = Attendee.getAttendeesList();
        manageCursor(attendeeCursor, "AttendeeSearch");
        attendeeRowAdapter = new AttendeeRowCursorAdapter(this, qpAttendeesComponent, attendeeCursor, R.layout.attendees_row, true);

        Cursor exhibitorCursor = Exhibitor.getExhibitorsListSortedByCompany();
        manageCursor(exhibitorCursor, "ExhibitorSearch");
        exhibitorRowAdapter = new ExhibitorRowCursorAdapterWithLogo(this, exhibitorCursor, R.layout.exhibitor_row_with_logo, 1);

        Cursor sponsorCursor = Sponsor.getSponsorsBySponsorType();
        manageCursor(sponsorCursor, "SponsorSearch");
        sponsorRowAdapter = new SponsorRowCursorAdapter(this, sponsorCursor, R.layout.sponsors_row, true, true);

        // Events is the starting adapter, the same kind that bindContents picks by default with
        // SEARCH_EVENTS.
        mCurrentAdapter = eventRowAdapter;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id passed in is forwarded as the "ID" extra. Events and attendees open
                // through their component's detail intent, and the tap does nothing when that
                // component is missing. Speakers, exhibitors and sponsors go through
                // launchDetailsActivity by detail name.
                switch (mCurrentUniversalSearchState) {
                    case SEARCH_EVENTS:
                        Event event = new Event(id);
                        if (event != null) {
                            QPComponent eventComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
                            if (eventComponent != null) {
                                Intent intent = eventComponent.getDetailIntent(UniversalSearchActivity.this, null);
                                intent.putExtra("ID", id);
                                startActivity(intent);
                            }
                        }
                        break;
                    case SEARCH_SPEAKERS:
                        Bundle bundle = new Bundle();
                        bundle.putLong("ID", id);
                        launchDetailsActivity(bundle, "SpeakerDetails");
                        break;
                    case SEARCH_ATTENDEES:
                        QPComponent attendeeComponent = qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
                        if(attendeeComponent!=null) {
                            Intent intent = attendeeComponent.getDetailIntent(UniversalSearchActivity.this, null);
                            intent.putExtra("ID", id);
                            startActivity(intent);
                        }
                        break;
                    case SEARCH_EXHIBITORS:
                        Bundle exhibitorBundle = new Bundle();
                        exhibitorBundle.putLong("ID", id);
                        launchDetailsActivity(exhibitorBundle, "ExhibitorDetails");
                        break;
                    case SEARCH_SPONSORS:
                        Bundle sponsorBundle = new Bundle();
                        sponsorBundle.putLong("ID", id);
                        launchDetailsActivity(sponsorBundle, "SponsorDetails");
                        break;
                    // Reached for any state outside 1 to 5, for example a SEARCH_INDEX of 0 from
                    // the intent. The row is treated as an event, and its detail screen gets the
                    // record's eventId with showAddToSchedule set to false.
                    default:
                        QPComponent eventComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
                        if(eventComponent==null) return;

                        Intent defaultIntent = eventComponent.getDetailIntent(UniversalSearchActivity.this, null);
                        Event newEvent = new Event(id);
                        if (newEvent != null) {
                            Bundle defaultBundle = new Bundle();
                            defaultBundle.putLong("ID", id);
                            defaultBundle.putString(QMBundleKeys.EVENT_ID, newEvent.getString("eventId"));
                            defaultBundle.putBoolean("showAddToSchedule", false);
                            defaultIntent.putExtras(defaultBundle);
                            startActivity(defaultIntent);
                        }
                        break;
                }
            }
        };
        return onListClick;
    }

    @Override
    protected void bindContents()
    {
        super.bindContents();

        // Takes the search kind from the intent's SEARCH_INDEX with no range check, so a value of
        // 3 selects attendees. If there are no extras or no such key, the kind falls back to
        // events.
        Bundle bundle =  getIntent().getExtras();
        // if there is  bundle info
        if(bundle!=null){
            // if there are search settings
            if(bundle.containsKey(QMBundleKeys.SEARCH_INDEX)){
                int index = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
                mCurrentUniversalSearchState = index;
            } else {
                mCurrentUniversalSearchState = SEARCH_EVENTS;
            }
        }else {
            mCurrentUniversalSearchState = SEARCH_EVENTS;
        }
    }

    @Override
    public String[] getAnalyticsParams() {
        // Maps the current kind to one lowercase label in a one-element array. A state with no
        // matching case, such as 0, reports an empty string.
        String state = "";
        switch (mCurrentUniversalSearchState) {
            case SEARCH_EVENTS:
                state = "events";
                break;
            case SEARCH_SPEAKERS:
                state = "speakers";
                break;
            case SEARCH_ATTENDEES:
                state = "attendees";
                break;
            case SEARCH_EXHIBITORS:
                state = "exhibitors";
                break;
            case SEARCH_SPONSORS:
                state = "sponsors";
                break;
        }

        String[] params = {state};
        return params;
    }


}
