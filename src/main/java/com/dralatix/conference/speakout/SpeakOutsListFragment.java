/*
 * Shows up to 100 general speak-out posts from the local store, refreshing them from a web service
 * whenever the loader fetches its contents. onCreateView pre-binds a cursor when stored posts
 * already exist, so rows can appear before the loader delivers. getLoaderContents makes a
 * synchronous request whose callback saves each returned record, then queries the store.
 * onLoaderFinish installs the adapter with its empty-state text and a click listener that opens
 * the poster's attendee detail. The menu offers a new post and a refresh, and the refresh item is
 * hidden while the progress bar shows.
 */
package com.dralatix.conference.speakout;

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
import com.dralatix.conference.speakout.adapter.SpeakOutCursorRowAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.SpeakOut;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SpeakOutsModule;

import java.util.ArrayList;

public class SpeakOutsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor>{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without this flag the framework would not call onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean hasSpeakoutsToPreload = SpeakOut.hasSpeakouts();
		// When stored posts exist, the cursor and adapter are set before the super call builds
		// mView, and onLoaderFinish runs right after it so the list shows at once; with no stored
		// posts the list stays unbound until the loader finishes.
		if(hasSpeakoutsToPreload){			mCursor = SpeakOut.getAllGeneralSpeakOutsWithlimit(100);;			mLoaderHelper.setAdapter(createListAdapter(mCursor));		}				mView = super.onCreateView(inflater, container, savedInstanceState);						if(hasSpeakoutsToPreload){			onLoaderFinish(mCursor);		}						return mView;	}
	
	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		// A new helper is returned on each call; it holds the adapter that onLoaderFinish later
		// reads.
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected int getRowLayout() {
		// createListAdapter passes this layout to every row the adapter inflates.
		return R.layout.social_status_row;
	}
	
	@Override
	public Cursor getLoaderContents() {
		// Passing true picks the synchronous module call, so the request is made before the query
		// below instead of alongside it.
		refreshSpeakOuts(true);
		// The limit of 100 matches the preload in onCreateView, so both paths bind the same rows.
		Cursor cursor = SpeakOut.getAllGeneralSpeakOutsWithlimit(100);

		return cursor;
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		// The empty state uses the speak-out background plus a localized title and message, with
		// English fallbacks when no translation exists.
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_speakout, L.getString(L.LABEL_EMPTY_SPEAKOUT_TITLE, "No Conversation"), L.getString(L.LABEL_EMPTY_SPEAKOUT_MESSAGE, "Start a conversation now."));

        // The listener is replaced on every finish, including the early call from onCreateView.
        mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		// The final true is the allowListItemClick flag, which keeps rows clickable for the
		// listener below.
		return new SpeakOutCursorRowAdapter(mContext, data, getRowLayout(), true);
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		 return new AdapterView.OnItemClickListener() {
			 
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	                // The adapter's row id is the speak-out's id, so the record is reloaded here
	                // to read its poster.
	                SpeakOut sp = new SpeakOut(id);
	                String attendeeId = sp.getString("attendeeId");
	                Attendee attendee = new Attendee(attendeeId);
	                
	                // Navigation happens only for an attendee who exists and is flagged publish; a
	                // tap on any other row does nothing visible.
	                if(attendee.exists() && (attendee.getBoolean("publish") == true)){
	                	// The attendee detail screen comes from the event's attendees component,
	                	// found by its component name.
	                	QPComponent qpAttendeeComponent = qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
	                	
	                	Intent intent = qpAttendeeComponent.getDetailIntent(mContext, null);
	        			QL.with(this).i("Item clicked: "+attendee.getId());		        			
	        			Bundle bundle = new Bundle();
	        			// The attendee id goes in the "ID" extra for the detail screen to read.
	        			bundle.putLong("ID", attendee.getId());
	        			intent.putExtras(bundle);
	        			startActivity(intent);
	                }
	                
	                // Both records are invalidated after every tap, whether or not a screen was
	                // opened.
	                attendee.invalidate();
	                sp.invalidate();
	            }
	        };
	}
	
    /**
     * Does nothing offline. The progress bar is shown before the request is made, and both
     * callbacks hide it again.
     */
    private void refreshSpeakOuts(boolean makeSynchronousCall) {
    	if (ActivityUtility.isOnlineForAction(mContext)) {
    		WebService ws = new JSONRPCWebService(getSpeakoutRefreshWebserviceCallBack());
    		setLoadingProgressBarVisible(true);
    		// Only the synchronous branch is reached from getLoaderContents.
    		if(makeSynchronousCall){
    			SpeakOutsModule.getSpeakOutsSynchronous(ws, "", "", 0L, -1);
    		} else {
    			SpeakOutsModule.getSpeakOuts(ws, "", "", 0L, -1);
    		}
        }
    }

    private WebServiceCallbackAdapter getSpeakoutRefreshWebserviceCallBack(){
        return new WebServiceCallbackAdapter(){
            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
                // Each returned record is cast to SpeakOut and saved; an exception from one save
                // is swallowed, so the loop still saves the rest.
                for(int i = 0; i < lists.size(); i++){
                    SpeakOut speakOut = (SpeakOut) lists.get(i);
                        try {
                            speakOut.save();
                        } catch (Exception e){
                        }
                }

                // Bundle.getLong returns 0 when "VINTAGE" is absent, so 0 is stored in that case.
                Long speakoutTimeStamp = bundle.getLong("VINTAGE");
                QMSharedPreferenceUtility.putLongSharedPreferences(mContext, "speakoutLastpUpdateTimeStamp", speakoutTimeStamp);

                // The bar is hidden only after every record and the timestamp have been written.
                setLoadingProgressBarVisible(false);
            }

            @Override
            public void webServiceFail(String errorMessage, Bundle bundle) {
                setLoadingProgressBarVisible(false);
                // The toast is posted to the UI thread because this callback may arrive on another
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtility.showShortToastMessage(mContext, L.getString(mContext, L.ALERT_SPEAKOUT_UNABLE_TO_RETRIEVE_MESSAGE, R.string.SpeakOut_UnableToRetrieve));
                    }
                });
            }
        };
    }

	/**
	 * On success the post is marked inactive locally and the list reloads; on failure a toast
	 * shows and the progress bar is hidden.
	 */
	private WebServiceCallbackAdapter getDeleteSpeakOutWebservice(final SpeakOut qSpeakOut) {
		return new WebServiceCallbackAdapter(){
			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
                ActivityUtility.showShortToastMessage(mContext, L.getString(mContext, L.ALERT_WIFI, R.string.SpeakOut_UnableToDelete));
    			setLoadingProgressBarVisible(false);
			}

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
	            try{
	            	// Set speakout  inactive locally
	            	qSpeakOut.inactivate();
	            } catch (Exception e) {
	            	QL.with(this).e("DB Delete Exception",e);
	            }
                // The reload runs even if inactivate threw, so the list always reflects the store
                // afterwards.
                refresh();
                
			}
		};
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		inflater.inflate(R.menu.menu_speakout, menu);
		
		MenuItem menuItem = menu.findItem(R.id.refresh);
		// The refresh item's visibility is taken from getMenuItemIsVisible, which hides it while
		// loading.
		menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.new_post:
				// A new post opens the "SpeakOutPost" screen with no extras.
				launchDetailsActivity(null, "SpeakOutPost");
				break;
			case R.id.refresh:
				refresh();
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}
	
	@Override
	protected boolean getMenuItemIsVisible(int menuId) {
		switch(menuId) {
			case R.id.refresh:
				// Hiding refresh while the progress bar shows stops a second request from starting
				// mid-load.
				return !isLoadingProgressBarVisible();
			default:
				return super.getMenuItemIsVisible(menuId);
		}
	}

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}
}
