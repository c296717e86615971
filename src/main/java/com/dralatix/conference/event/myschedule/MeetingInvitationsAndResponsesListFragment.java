/*
 * Shows, in one list, the meeting invitations sent to the current attendee followed by the
 * responses to meetings that attendee owns. bindListViewContents re-queries both cursors, copies
 * their rows into Meeting lists, joins them and installs a fresh adapter. onStart and observer
 * message 4 both call refresh. A tap opens one of two detail screens, depending on whether the
 * meeting belongs to the current user. The two cursors live in fields and are closed before being
 * replaced and again in onDestroy.
 */
package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.conference.event.myschedule.adapter.MeetingInvitationsAndResponsesArrayRowAdapter;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Meeting;

import java.util.ArrayList;

public class MeetingInvitationsAndResponsesListFragment extends QMListFragment implements AbsListView.OnScrollListener {

    private Cursor mMeetingInvitesCursor;
    private Cursor mMeetingInviteResponsesCursor;
    
    private MeetingInvitationsAndResponsesArrayRowAdapter mAdapter;

    public static MeetingInvitationsAndResponsesListFragment newInstance(Bundle arguments,
            boolean showMyScheduleAndMeetings, boolean showMeetingInvitationsAndNotifications, String myScheduleListingType) {
       MeetingInvitationsAndResponsesListFragment f = new MeetingInvitationsAndResponsesListFragment();
       f.setArguments(arguments);
       return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables this fragment's contributions to the options menu.
        setHasOptionsMenu(true);
    }
    
    @Override
    protected int getRowLayout() {
        return R.layout.list_generic_header;
    }
    
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky;
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		// This list is built from the two meeting cursors, so the inherited cursor is closed
		// rather than used.
		if(mCursor!=null){
			mCursor.close();
		}
		mListView = (ListView) mView.findViewById(R.id.listView);
		return mView;
	}

    @Override
    public void onStart() {
		super.onStart();
		// Calls refresh on every start, not only after the first creation.
		refresh();
    }
    
    @Override
    public void bindListViewContents(int rowLayout) {
    	if(mCursor != null){
    		mCursor.close();
    	}
        String emptyTitle;
        String emptySubText = "";
        // The previous cursor is closed before the field is overwritten, so repeated binds do not
        // leave queries open.
        if(mMeetingInvitesCursor != null){
        	mMeetingInvitesCursor.close();
        }
        mMeetingInvitesCursor = Meeting.getMeetingInvitesForAttendee(QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
        // toArrayList copies the rows into Meeting objects; the cursor itself stays open in the
        // field until the next bind or onDestroy.
        ArrayList <Meeting> listOfInvites = Meeting.toArrayList(mMeetingInvitesCursor);
        
        emptyTitle = L.getString(L.LABEL_EMPTY_QUICKMEETINGS_TITLE, getString(R.string.LABEL_EMPTY_QUICKMEETINGS_TITLE));
        
        if(mMeetingInviteResponsesCursor != null){
        	mMeetingInviteResponsesCursor.close();
        }
        mMeetingInviteResponsesCursor = Meeting.getMeetingInviteResponseForOwner(QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
        ArrayList <Meeting> inviteResp = Meeting.toArrayList(mMeetingInviteResponsesCursor);
        
        // Invites come first and responses after them; with 2 invites and 3 responses, positions
        // 0–1 are invites and 2–4 are responses.
        listOfInvites.addAll(inviteResp);
        
        mAdapter = new MeetingInvitationsAndResponsesArrayRowAdapter(mContext, rowLayout, listOfInvites);
        setListAdapter(mAdapter, R.drawable.bg_my_schedule, emptyTitle, emptySubText);
        mListView.setOnItemClickListener(getOnItemClickListener());
        mListView.setLongClickable(true);
        mListView.setOnScrollListener(this);
        // Restores the row that was last tapped, so returning from details keeps the user's place.
        mListView.setSelection(mListPositionToRemember);
        mView.setBackgroundColor(0x00000000);
    }
    @Override
    protected void styleViews() {
    }
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered before launching, so the next bind can scroll back to this row.
                mListPositionToRemember = position;
                Object obj = mListView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                // Rows that are not Meeting objects (including a null item) are ignored.
                if (Meeting.class.isInstance(obj)) {
                	Meeting meeting = (Meeting)obj;
                	String mId;
                	// The owner id is preferred; when it is null or empty, the meeting's attendee
                	// id decides instead.
                	if(TextUtils.isEmpty(meeting.getString("ownerId"))){
                		mId = meeting.getString("attendeeId");
                	}else{
                		mId = meeting.getString("ownerId");
                	}
                	// A meeting whose chosen id equals the current attendee id opens
                	// "QuickMeetingDetails"; any other id opens "QuickMeetingResponseDetails".
                	if(mId.equals(QPUserManagerClassic.sharedUserManager().getUserAttendeeId())){
                		launchDetailsActivity(bundle, "QuickMeetingDetails");
                	}else{
                		launchDetailsActivity(bundle, "QuickMeetingResponseDetails");
                	}
                }
            }
        };

	}
	
    @Override
    public void onDestroy() {
        if (mMeetingInviteResponsesCursor != null) {
        	mMeetingInviteResponsesCursor.close();
        }
        
        if (mMeetingInvitesCursor != null) {
        	mMeetingInvitesCursor.close();
        }
        super.onDestroy();
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // On every scroll, the adapter is told the first visible row.
        mAdapter.setVisiblePosition(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

	@Override
	protected boolean handleObserverMessage(Message msg) {
		boolean handled = false;
    	switch (msg.what) {
    	// Message code 4 reloads the list and counts as handled; every other code goes to the base
    	// class.
    	case 4:
            refresh();
            handled = true;
            break;
        default:
        	handled = super.handleObserverMessage(msg);
        	break;
        }
    	return handled;
	}

}
