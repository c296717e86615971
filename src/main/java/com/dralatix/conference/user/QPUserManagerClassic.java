/*
 * Provides one shared user manager that hands most reads and writes straight to the User store,
 * but keeps its own copy of the attendee id, token, name and email. The copy is refreshed from
 * User after login, logout and event logout. Each of those getters returns User's value whenever
 * the cached one is empty. The meeting timestamp is cached the same way in a static field that
 * logout clears.
 */
package com.dralatix.conference.user;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.TextUtility;

public class QPUserManagerClassic implements UserManagerInterface{
	/**
	 * Created lazily on the first sharedUserManager call and reused by every later call.
	 */
	private static QPUserManagerClassic userManager = null;
	private String qpUserId = "";
	private String qpUserAuthenticationToken = "";
	private String qpUserName = "";
	private String qpUserEmail = "";
	/**
	 * Static, so it is shared by every instance; an empty value makes the getter read User
	 * instead.
	 */
	private static String meetingLastupdateTimeStamp = "";
	
	public static QPUserManagerClassic sharedUserManager() {
		if(userManager == null) {
			userManager = new QPUserManagerClassic();
		}
		return userManager;
	}
	@Override
	public void logInUser(Attendee loggedInUser) {
		User.setUser(loggedInUser);
		updateUser();
	}

	@Override
	public void logOut() {
		// Clearing the timestamp sends later getMeetingLastUpdateTimeStamp calls to User, and
		// updateUser recopies the fields from User after the logout.
		User.logout(Globals.context);
		meetingLastupdateTimeStamp = "";
		updateUser();
	}

	@Override
	public void logOutSnapEventForEventId(String appId) {
		User.logout(Globals.context, appId);
		updateUser();
	}

	@Override
	public void saveSettings(int allowEmail, int allowMessage, int allowPhone) {
		User.setUserSettings(allowEmail, allowMessage, allowPhone);
	}

	@Override
	public String getUserAttendeeId() {
		// An empty cached id, as before any login, falls back to reading User directly.
		return TextUtility.isEmpty(qpUserId) ? User.getUserAttendeeId() : qpUserId;
	}

	@Override
	public String getUserAuthenticationToken() {
		return TextUtility.isEmpty(qpUserAuthenticationToken) ? User.getUserAuthenticationToken() : qpUserAuthenticationToken;
	}

	@Override
	public boolean getUserLoggedIn() {
		return User.getUserLoggedIn();
	}

	@Override
	public String getUserName() {
		return TextUtility.isEmpty(qpUserName) ? User.getUserName() : qpUserName;
	}

	@Override
	public String getUserEmail() {
		return TextUtility.isEmpty(qpUserEmail) ? User.getUserEmail() : qpUserEmail;
	}

	@Override
	public boolean getUserAllowMessage() {
		// Stored settings are ints, and any value above zero counts as allowed, so 1 gives true
		// and 0 or a negative gives false.
		return User.getUserMessageSetting() > 0;
	}

	@Override
	public boolean getUserAllowEmail() {
		return User.getUserEmailSetting() > 0;
	}

	@Override
	public boolean getUserAllowPhone() {
		return User.getUserPhoneSetting() > 0;
	}

	private void updateUser() {
		// Must run after every change to User's identity, or the getters keep returning the
		// previous user's cached values.
		qpUserId = User.getUserAttendeeId();
		qpUserName = User.getUserName();
		qpUserAuthenticationToken = User.getUserAuthenticationToken();
		qpUserEmail = User.getUserEmail();
	}

	@Override
	public void setUserLoggedIn(boolean flag) {
		User.setUserLoggedIn(flag);
	}

	@Override
	public void setUserAuthenticationToken(String token) {
		// Writes to User, then refreshes the cached token from it so the getter sees the new one.
		User.setUserAuthenticationToken(token);
		qpUserAuthenticationToken = User.getUserAuthenticationToken();
	}

	@Override
	public void setUserHasSeenComponentLoginWarningOnMainMenu(boolean hasSeen) {
		User.setUserHasSeenComponentLoginWarningOnMainMenu(hasSeen);
	}

	@Override
	public boolean getUserHasSeenComponentLoginWarningOnMainMenu() {
		return User.getUserHasSeenComponentLoginWarningOnMainMenu();
	}

	@Override
	public boolean getUserHasChosenEvent() {
		return User.getUserHasChosenEvent();
	}

	@Override
	public void setUserHasChosenEvent(boolean hasChosenEvent) {
		User.setUserHasChosenEvent(hasChosenEvent);
	}

	@Override
	public void setMeetingLastUpdateTimeStamp(String timestamp) {
		// Writes through to User and caches what User reads back, not the argument itself.
		User.setMeetingLastUpdateTimeStamp(timestamp);
		meetingLastupdateTimeStamp = User.getMeetingLastUpdateTimeStamp();
	}

	@Override
	public String getMeetingLastUpdateTimeStamp() {
		return meetingLastupdateTimeStamp.isEmpty() ? User.getMeetingLastUpdateTimeStamp() : meetingLastupdateTimeStamp;
	}

	@Override
	public boolean getUserShouldDownloadMySchedule() {
		return User.getUserShouldDownloadMySchedule();
	}

	@Override
	public void setUserShouldDownloadMySchedule(boolean shouldDownloadMySchedule) {
		User.setUserShouldDownloadMySchedule(shouldDownloadMySchedule);
	}
	@Override
	public boolean getUserHasSeenPhotoUploadDisclaimer() {
		return User.getUserHadSeenPhotoUploadDisclaimer();
	}
	@Override
	public void setUserHasSeenPhotoUploadDisclaimer(boolean flag) {
		User.setUserHadSeenPhotoUploadDisclaimer(flag);
	}

	
}
