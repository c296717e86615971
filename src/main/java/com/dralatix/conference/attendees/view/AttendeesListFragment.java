/*
 * Shows every attendee in a divider-less list backed by a cursor. On the loader path,
 * getLoaderContents queries Attendee.getAttendeesList, createListAdapter wraps the cursor in an
 * AttendeeRowCursorAdapter using the attendees_row layout, and onLoaderFinish installs the adapter
 * and the click listener. bindListViewContents does the same work synchronously. Tapping a row
 * starts the attendee component's detail intent with the row id, and the search menu item starts
 * its search intent; both look the component up by name from qpSnapEvent.
 */
package com.dralatix.conference.attendees.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.model.Attendee;

public class AttendeesListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

    public static AttendeesListFragment newInstance(Bundle args) {
        // Null args leave the fragment without arguments.
        AttendeesListFragment f = new AttendeesListFragment();
        if (args != null) {
            f.setArguments(args);
        }
        return f;
    }

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the search item is not
        // shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Clearing the divider and setting its height to 0 removes row separators entirely.
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On each start the current rows are redrawn from the existing cursor, without running a
        // new query.
        refresh();
    }

    @Override
    public void refresh() {
        // The adapter is still null until one of the binding paths has installed it.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                QPComponent qpAttendeeComponent = qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
                Intent intent = qpAttendeeComponent.getDetailIntent(mContext, null);
                QL.with(this).i("Item clicked: " + id);
                Bundle bundle = new Bundle();
                // The detail screen receives the clicked row id under the key "ID".
                bundle.putLong("ID", id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
    }


    @Override
    protected void bindListViewContents(int rowResourceId) {
        // Unlike the loader path, this runs the query on the calling thread and uses a differently
        // worded empty-list message.
        mCursor = Attendee.getAttendeesList();
        QPAttendeesComponent qpAttendeesComponent = (QPAttendeesComponent) qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        AttendeeRowCursorAdapter attendeeAdapter = new AttendeeRowCursorAdapter(mContext, qpAttendeesComponent, mCursor, rowResourceId, true);
        setListAdapter(attendeeAdapter, "No Attendees avaialble now.");
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public Cursor getLoaderContents() {
        return Attendee.getAttendeesList();
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        // The list is built from the adapter the loader helper holds, and the click listener is
        // reattached each time loading finishes.
        setListAdapter(mLoaderHelper.getAdapter(), "No attendees available now");
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_standard_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.search:
                QPComponent qpAttendeeComponent = qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
                Intent intent = qpAttendeeComponent.getSearchIntent(mContext);
                startActivity(intent);
                consumed = true;
                break;
            default:
                // Menu items other than search go to the superclass, and its result decides
                // whether the event counts as consumed.
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        // The component registered under the attendees name must be a QPAttendeesComponent, or
        // this cast throws.
        QPAttendeesComponent qpAttendeesComponent = (QPAttendeesComponent) qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        return new AttendeeRowCursorAdapter(mContext, qpAttendeesComponent, data, getRowLayout(), true);
    }

    @Override
    protected int getRowLayout() {
        return R.layout.attendees_row;
    }

    @Override
    public boolean shouldReportAnalytics() {
        // Analytics are reported here, while the hosting activity turns them off.
        return true;
    }
}
