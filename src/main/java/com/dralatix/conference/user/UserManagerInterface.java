package com.dralatix.conference.user;

import com.dralatix.quickstart.model.Attendee;

/**
 * Contract for the signed-in user's identity, token, contact permissions and one-time UI flags.
 * The allow getters report as booleans the int settings passed to saveSettings.
 */
public interface UserManagerInterface {
/**
 * Log a user in
 * @param user
 */
public void logInUser(Attendee user);

/**
 * Logs the user out
 */
public void logOut();

/**
 * Logs the user out of snap event
 */
public void logOutSnapEventForEventId(String eventId);

/**
 * Save a user's settings
 */
public void saveSettings(int allowEmail, int allowMessage, int allowPhone);

/**
 * Get the user's attendee ID
 */
public String getUserAttendeeId();

/**
 * Get the user's authentication token
 */
public String getUserAuthenticationToken();

/**
 * Set the user's authentication token
 * @param userAuthToken
 */
public void setUserAuthenticationToken(String userAuthToken);

/**
 * Get whether or not the user is logged in
 */
public boolean getUserLoggedIn();

/**
 * Set whether the user is logged in or not
 * @param loggedIn
 */
public void setUserLoggedIn(boolean loggedIn);

/**
 * Get the user's name
 */
public String getUserName();

/**
 * Get the user's email
 */
public String getUserEmail();

/**
 * Get the user's allow message setting
 */
public boolean getUserAllowMessage();

/**
 * Get the user's allow email setting
 */
public boolean getUserAllowEmail();

/**
 * Get the user's allow phone setting
 */
public boolean getUserAllowPhone();

/**
 * Set the user's has seen component warning on the main menu
 * @param hasSeen
 */
public void setUserHasSeenComponentLoginWarningOnMainMenu(boolean hasSeen);

/**
 * Get the user's has seen component warning on the main menu
 */
public boolean getUserHasSeenComponentLoginWarningOnMainMenu();

/**
 * Get the user's has chosen event
 */
public boolean getUserHasChosenEvent();

/**
 * Set the user's has chosen event
 * @param hasChosenEvent
 */
public void setUserHasChosenEvent(boolean hasChosenEvent);

/**
 * Set the meeting last update time stamp
 * @param timeStamp
 */
public void setMeetingLastUpdateTimeStamp(String timeStamp);

/**
 * Get the meeting last update time stamp
 */
public String getMeetingLastUpdateTimeStamp();

/**
 * Get the user should download my schedule
 */
public boolean getUserShouldDownloadMySchedule();

/**
 * Set the user should download my schedule
 * @param shouldDownloadMySchedule
 */
public void setUserShouldDownloadMySchedule(boolean shouldDownloadMySchedule);

/*
 * Get whether the user has seen the photo upload disclaimer
 */
@Deprecated
public boolean getUserHasSeenPhotoUploadDisclaimer();

/*
 * Whether the user has seen the photo upload disclaimer
 */
@Deprecated
public void setUserHasSeenPhotoUploadDisclaimer(boolean flag);


}
