/*
 * Builds the meeting calls (fetch, create, edit, respond, mark read) and parses the fetch and
 * create replies. Each static entry point creates an empty module, fills only the fields its call
 * needs through chained setters, and queues it with a method type. getWebServiceRequestParams
 * dispatches on that type to a builder, and each builder puts the shared user authentication token
 * first in its parameters. handleResponse passes a fetch reply to the meeting factory supplied by
 * getMyMeeting and wraps a create reply in a list of one Meeting; the other types yield null.
 */
package com.dralatix.webservice.module;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.quickmeeting.QuickMeetingFactory;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.webservice.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingsModule extends WebServiceModule {

	private String mMeetingId;
	/**
	 * Each call reads only its own subset of these request fields, and the rest stay null.
	 */
	private String mTimeStamp, mTitle, mOwnerType, mDescription, mLocation, mStartTime, mEndTime, mStatus;
	private ArrayList<String> mInviteeIds;
	private String mOwnerId, mAttendeeId, mResponse, mMessage, mFlag;

	/**
	 * The factory has to be set here because handleResponse for type 129 calls it directly.
	 */
	public static void getMyMeeting(WebService ws, QuickMeetingFactory meetingFactory, String timeStamp) {
		MeetingsModule md = new MeetingsModule();
		md.setTimeStamp(timeStamp)
		.setMeetingFactory(meetingFactory);
		ws.requestAsynchronously(129, md, false);
	}
	
	/**
	 * inviteeIds must not be null, because the create builder walks it to build the attendee
	 * array.
	 */
	public static void createMeeting(WebService ws, String title, String startTime, String endTime, String description, String location, String status, ArrayList<String> inviteeIds, String ownerId, String ownerType) {
		MeetingsModule md = new MeetingsModule();
		md.setTitle(title)
			.setStartTime(startTime)
			.setEndTime(endTime)
			.setDescription(description)
			.setLocation(location)
			.setStatus(status)
			.setInviteeIds(inviteeIds)
			.setOwnerId(ownerId)
			.setOwnerType(ownerType);
		ws.requestAsynchronously(128, md, true);
	}
	
	/**
	 * The request sends the token, the meeting id and the status.
	 */
	public static void editMeeting(WebService ws, String meetingId, String status, String ownerId) {
		MeetingsModule md = new MeetingsModule();
		md.setMeetingId(meetingId)
			.setStatus(status)
			.setOwnerId(ownerId);
		ws.requestAsynchronously(130, md, true);
	}
	
	/**
	 * A null or empty message is sent as "", as the builder shows.
	 */
	public static void sendMeetingResponse(
			WebService ws,
			String response,
			String message,
			String meetingId,
			String attendeeId) {
		MeetingsModule md = new MeetingsModule();
		md.setResponse(response)
			.setMessage(message)
			.setMeetingId(meetingId)
			.setAttendeeId(attendeeId);
		ws.requestAsynchronously(131, md, true);
	}
	
	public static void ownerHasReadMeetingResponse(
			WebService ws, 
			String meetingId,
			String attendeeId,
			String flag) {
		MeetingsModule md = new MeetingsModule();
		md.setMeetingId(meetingId)
			.setAttendeeId(attendeeId)
			.setFlag(flag);
		ws.requestAsynchronously(132, md, true);
	}	
	
	private MeetingsModule(){}
	
	private MeetingsModule(String meetingId){
		mMeetingId = meetingId;
	}
	
	@Override
	public RequestBundle getWebServiceRequestParams(int methodType) {
		RequestBundle requestBundle = null;
		// Each type maps to one builder, and the same number has to be used in the matching static
		// entry point.
		switch(methodType){
			
			case 129:
				requestBundle = getMyMeetings(methodType);
				break;
			case 128:
				requestBundle = createMeeting(methodType);
				break;
			case 130:
				requestBundle = editMeeting(methodType);
				break;
			case 131:
				requestBundle = sendMeetingResponse(methodType);
				break;
			case 132:
				requestBundle = ownerHasReadMeetingResponse(methodType);
				break;
			default:
				// An unknown type is logged and a null bundle is returned.
				QL.with(this).e("No matching Method types found in getRequestParams");
				requestBundle = null;
		}
		return requestBundle;
	}

	@Override
	public ArrayList<? extends ActiveRecord> handleResponse(int methodType,
			JSONObject json, Bundle b) throws JSONException {
		// Type 129 hands its result to the factory and still returns null; types 130 to 132 are
		// not parsed and also return null.
		ArrayList<? extends ActiveRecord> responseList = null;
		switch (methodType) {
		case 129:
			mMeetingFactory.handleSuccessGetMyMeetingsResponse(json);
			break;
		case 128:
			responseList = handleCreateMeeting(json, b);
			break;
		}
		return responseList;
	}	
	
	private ArrayList<? extends ActiveRecord> handleCreateMeeting(JSONObject json, Bundle b)
			throws JSONException {
		// If building the Meeting fails, the list stays empty rather than null.
		ArrayList<Meeting> meetingsList = new ArrayList<Meeting>();

		// A reply without a "Meetings" object throws JSONException to the caller before the try
		// block.
		JSONObject createResults = json.getJSONObject("Meetings");

		// Construction failures are logged and swallowed, so the caller gets an empty list.
		try {

			Meeting newMeeting = new Meeting(createResults);

			meetingsList.add(newMeeting);

		} catch (ClassCastException e) {
			
			QL.with(this).e("Could not cast or commit JSON update:  " + e.getMessage());

		} catch (Exception e) {

			QL.with(this).e("Could not initialize or commit JSON update: " + e.getMessage());

		}

		return meetingsList;
	}	
	
	private RequestBundle getMyMeetings(int methodType){
		RequestBundle listBundle = null;
		
		// The parameters are the token and then the timestamp given to getMyMeeting.
		Object[] postLoveParams = new Object[] { QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), mTimeStamp };

		listBundle = new RequestBundle("getMyMeetings", methodType, "", postLoveParams);
		
		return listBundle;
	}

	private RequestBundle createMeeting(int methodType) {
		RequestBundle bundle = null;
		JSONArray toAttendeeIds = new JSONArray();
		// The ids are copied into a JSONArray so that the whole list goes as one parameter; an
		// empty list is sent as [].
		for (int i = 0; i < mInviteeIds.size(); i++) {
			toAttendeeIds.put(mInviteeIds.get(i));
		}
		// Parameter order: token, title, start, end, description, location, status, invitee array,
		// owner type.
		Object[] params = new Object[] { QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), mTitle, mStartTime, mEndTime, mDescription, mLocation, mStatus, toAttendeeIds, mOwnerType };
		bundle = new RequestBundle("createMeeting", methodType, "", params);
		return bundle;
	}

	private RequestBundle editMeeting(int methodType) {
		RequestBundle bundle = null;
		Object[] params = new Object[] { QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), mMeetingId, mStatus };
		bundle = new RequestBundle("editMeeting", methodType, "", params);
		return bundle;
	}   
	
	private RequestBundle sendMeetingResponse(int methodType) {
		RequestBundle bundle = null;
		// TextUtils.isEmpty is true for both null and "", so either one is replaced by "".
		if (TextUtils.isEmpty(mMessage)) {
			mMessage = "";
		}
		Object[] params = new Object[] { QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), mMeetingId, mResponse, mMessage };
		bundle = new RequestBundle("sendMeetingResponse", methodType, "", params);
		return bundle;
	}	
	
	private RequestBundle ownerHasReadMeetingResponse(int methodType) {
		RequestBundle bundle = null;
		// The attendee id comes before the meeting id here, the reverse of the order the entry
		// point sets them in.
		Object[] params = new Object[] { QPUserManagerClassic.sharedUserManager().getUserAuthenticationToken(), mAttendeeId, mMeetingId };
		bundle = new RequestBundle("ownerHasReadMeetingResponse", methodType, "", params);
		return bundle;
	}

	public String getMeetingId() {
		return mMeetingId;
	}

	/**
	 * Each setter returns this so the static entry points can chain calls.
	 */
	public MeetingsModule setMeetingId(String mMeetingId) {
		this.mMeetingId = mMeetingId;
		return this;
	}

	public String getTimeStamp() {
		return mTimeStamp;
	}

	public MeetingsModule setTimeStamp(String mTimeStamp) {
		this.mTimeStamp = mTimeStamp;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}

	public MeetingsModule setTitle(String mTitle) {
		this.mTitle = mTitle;
		return this;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public MeetingsModule setStartTime(String mStartTime) {
		this.mStartTime = mStartTime;
		return this;
	}

	public String getEndTime() {
		return mEndTime;
	}

	public MeetingsModule setEndTime(String mEndTime) {
		this.mEndTime = mEndTime;
		return this;
	}

	public String getDescription() {
		return mDescription;
	}

	public MeetingsModule setDescription(String mDescription) {
		this.mDescription = mDescription;
		return this;
	}

	public String getLocation() {
		return mLocation;
	}

	public MeetingsModule setLocation(String mLocation) {
		this.mLocation = mLocation;
		return this;
	}

	public String getStatus() {
		return mStatus;
	}

	public MeetingsModule setStatus(String mStatus) {
		this.mStatus = mStatus;
		return this;
	}

	public ArrayList<String> getInviteeIds() {
		return mInviteeIds;
	}

	public MeetingsModule setInviteeIds(ArrayList<String> mInviteeIds) {
		this.mInviteeIds = mInviteeIds;
		return this;
	}

	public String getmOwnerId() {
		return mOwnerId;
	}

	public MeetingsModule setOwnerId(String mOwnerId) {
		this.mOwnerId = mOwnerId;
		return this;
	}
	
    public String getmOwnerType() {
        return mOwnerType;
    }
    
    public MeetingsModule setOwnerType(String type) {
        mOwnerType = type;
        return this;
    }

    public MeetingsModule setMessage(String message){
    	mMessage = message;
    	return this;
    }
    
    public MeetingsModule setResponse(String response){
    	mResponse = response;
    	return this;
    }
    
    public MeetingsModule setAttendeeId(String attendeeId){
    	mAttendeeId = attendeeId;
    	return this;
    }   
    
    public MeetingsModule setFlag(String flag){
    	mFlag = flag;
    	return this;
    }
	/**
	 * Only getMyMeeting sets this factory; the type 129 reply branch uses it.
	 */
	private QuickMeetingFactory mMeetingFactory;
	
    public void setMeetingFactory(QuickMeetingFactory meetingFactory){
    	mMeetingFactory = meetingFactory;
    }
}
