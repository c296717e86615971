/*
 * Lists the current attendee's scheduled events from a local query and lets a long-press remove
 * one. On each start, and from the refresh menu item, it downloads the schedule from the server
 * when the user flag allows it. Removal either inactivates the local record or asks the server
 * first, depending on whether the entry is deletable and on the schedule mode flags. Server
 * callbacks hide the progress indicator and post refresh to the UI thread. mCursor always holds
 * the latest query; the previous one is closed whenever it is replaced.
 */
package com.dralatix.conference.event.myschedule;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MySchedulesModule;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

public class MyScheduleActivity extends QMListActivity{

    /**
     * Passed to manageCursor to tag the cursor registered by this activity.
     */
    private final static String TAG = MyScheduleActivity.class.getName();
    
    protected Cursor mCursor;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before setupActivity so that the view lookups find the list.
        setContentView(R.layout.list_view_sticky);
        setupActivity();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Re-syncs with the server every time the activity starts, subject to the download flag.
        getMyScheduleFromWebservice();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        setRowContentView(R.layout.events_row); 
    }
    
    @Override
    protected void styleViews() {
    }
    
    @Override
    protected void bindContents() {
    }
    
    @Override
    protected void bindListViewContents(int layout) {
        // Closing the old cursor before querying again keeps only one schedule cursor open per
        // activity.
        if(mCursor != null){
            mCursor.close();
        }
        mCursor = MySchedule.getMyScheduleEvents();
        manageCursor(mCursor,TAG);
        MyScheduleCursorRowAdapter qAdapter = new MyScheduleCursorRowAdapter(this, mCursor, R.layout.events_row);

        String compTitle = qComponent.getTitle();
        String eventsComponentTitle = QMComponent.getComponentByName("Events").getTitle();
        String title = L.formatWithLocalizedKey(this, L.LABEL_EMPTY_MY_SCHEDULE_TITLE, R.string.MyComponent_emptyMessage, new String[]{compTitle});
        String subtext = L.formatWithLocalizedKey(this, L.LABEL_EMPTY_MY_SCHEDULE_MESSAGE, R.string.LABEL_EMPTY_MY_SCHEDULE_MESSAGE, new String[]{eventsComponentTitle});
        setListAdapter(qAdapter, R.drawable.bg_my_schedule, L.format(title, compTitle), subtext);
        mListView.setOnItemClickListener(getItemClickListener());
        mListView.setLongClickable(true);
        registerForContextMenu(mListView);
    }
    
    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If no Events component is registered, taps do nothing.
                QPComponent eventComponent = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
                if (eventComponent != null) {
                    Intent intent = eventComponent.getDetailIntent(MyScheduleActivity.this, null);
                    // The row id of the tapped cursor row travels under the "ID" key.
                    intent.putExtra("ID", id);
                    startActivity(intent);
                }
            }
        };
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the schedule list gets this menu, and it holds a single remove entry.
        if (v.getId() == mListView.getId()) {

            menu.setHeaderTitle(L.getString(L.LABEL_EDIT, getString(R.string.Edit)));

            menu.add(L.getString(L.LABEL_REMOVE, TextUtility.getTextFromResource(MyScheduleActivity.this, R.string.MySchedule_removeScheduleWarning)));
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Because the menu has only one entry, any selection is treated as remove for the pressed
        // row.
        handleMyScheduleRemove(info.position);
        return true;
    }
    
    /**
     * Decision table: two-way goes to the server; one-way-full with a user-added entry is removed
     * locally, otherwise it goes to the server; one-way user-restricted is removed locally;
     * neither mode is removed locally. One-way that is neither full nor restricted does nothing. A
     * non-deletable entry shows a read-only toast.
     */
    private void handleMyScheduleRemove(int position){
        Event qEvent = new Event(mCursor, position);
        MySchedule mySchedule =  new MySchedule(qEvent.getObjectId(),QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
        if (mySchedule.isDeletable()) {
            if (MySchedule.isMyScheduleTwoWay()) {
                deleteItemUsingWebservice(mySchedule, qEvent);
            } else if (MySchedule.isMyScheduleOneWay()) {
                if (MySchedule.isMyScheduleOneWayFull()){
                    if (mySchedule.isUserAdded()) {
                        deleteItemsLocally(mySchedule);
                    } else {
                        deleteItemUsingWebservice(mySchedule, qEvent);
                    }
                } else if (MySchedule.isMyScheduleUserRestricted()) {
                    deleteItemsLocally(mySchedule);
                }
            } else {
                deleteItemsLocally(mySchedule);
            }
        } else {
            ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE, getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
        }
        // Runs on every path, including the read-only branch.
        mySchedule.invalidate();
    }
    
    private void deleteItemUsingWebservice(MySchedule mySchedule, 
            Event event) {
        // Offline, nothing is removed; only the missing-internet toast appears.
        if (!Globals.isOnline(this)) {
            ActivityUtility.showMissingInternetToast(this);
        } else {
            // tell the server
            WebService ws = new JSONRPCWebService(getRemoveMyScheduleWSCallback(event));
            // The server is told the record's objectId; the local record is inactivated only
            // later, in the success callback.
            MySchedulesModule.removeFromMySchedule(ws, mySchedule.getString("objectId"));
            setLoadingProgressBarVisible(true);
            ActivityUtility.showShortToastMessage(this, "Synchronizing...");
        }
    }
    
    private void deleteItemsLocally(MySchedule mySchedule) {
        try {
            mySchedule.inactivate();
            // The list refreshes only after inactivation succeeds; an exception skips the refresh
            // and only prints the stack trace.
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private WebServiceCallback getRemoveMyScheduleWSCallback(final Event qEvent) {
        return new WebServiceCallbackAdapter() {

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle info) {
                setLoadingProgressBarVisible(false);
                try {
                    // The record is looked up again from the event id and the attendee id instead
                    // of reusing the object from the removal request.
                    MySchedule mySchedule = new MySchedule(qEvent.getObjectId(),
                            QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
                    String myScheduleId = mySchedule.getObjectId();
                    // Inactivation happens only if the record still exists, but analytics are
                    // reported either way, with the id read beforehand.
                    if (mySchedule.exists()) {
                        mySchedule.inactivate();
                    }
                    reportAnalytics("MyScheduleDelete", myScheduleId);
                    // refresh is posted to the UI thread because it rebuilds views from this
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                } catch (final Exception e) {
                    QL.with(this).e("Failed to add to MySchedule: "+ e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showDebugMessage(MyScheduleActivity.this, e.getMessage(), 0);
                        }
                    });
                }
            }

            @Override
            public void webServiceFail(String errorMessage, Bundle info) {
                // A failed removal leaves the local record untouched and only logs and hides the
                // progress indicator.
                QL.with(this).e("Failed to remove from MySchedule");
                setLoadingProgressBarVisible(false);
            }
        };
    }
    
    private void getMyScheduleFromWebservice(){
        // Without the download flag, no request is made and the list shows local data only.
        if (User.getUserShouldDownloadMySchedule()) {
            if (!Globals.isOnline(this)) {
                ActivityUtility.showMissingInternetToast(this);
            } else {
                WebService ws = new JSONRPCWebService(myScheduleGetWebserviceCallback);
                MySchedulesModule.getMySchedules(ws);
                // The progress indicator stays on until one of the callbacks below hides it.
                setLoadingProgressBarVisible(true);
            }
        }
    }
    
    WebServiceCallbackAdapter myScheduleGetWebserviceCallback = new WebServiceCallbackAdapter() {
        
        @Override
        public void webServiceFail(String errorMessage, Bundle info) {
            setLoadingProgressBarVisible(false);
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    ActivityUtility.showShortToastMessage(MyScheduleActivity.this, "Was unable to retrieve your Schedule. Please try again later.");
                }
            });
        }
        
        // The raw HTTP response is ignored; success is handled only through the parsed callback.
        @Override
        public void webServiceResponse(HttpResponse response) {
            
        }
        
        @Override
        public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle info) {
            // Once the download finishes, the list is rebuilt on the UI thread from the stored
            // data.
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    refresh();
                }
            });
            setLoadingProgressBarVisible(false);
        }
    };
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch(item.getItemId()){
        // The refresh item re-runs the same download used on start.
        case R.id.refresh:
            getMyScheduleFromWebservice();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
    
    @Override
    protected boolean getMenuItemIsVisible(int menuId, QMHeader qmHeader) {
        boolean visible = false;
        
        switch (menuId) {
        case R.id.refresh:
            // Shown only when downloads are enabled and no indeterminate progress is visible, so
            // another sync cannot be started while one is showing progress.
            visible = User.getUserShouldDownloadMySchedule() && !isProgressBarIndeterminateVisible;
            break;
        default:
            visible = super.getMenuItemIsVisible(menuId, qmHeader);
            break;
        }
        return visible;
    }
}
