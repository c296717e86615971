/*
 * Exercises the schedule features end to end: day pages, track filtering, What's On Now, session
 * details tabs, My Schedule, meeting invitations and surveys. The Events component, looked up
 * before each test, supplies the intents that open the schedule and its details screens. Helpers
 * map a server id to the local row id those intents carry. They also start whatever activity a
 * screen launched, read list rows once their loaders finish, and count requests the server
 * received, so tests can wait for a call rather than sleep. Dialogs are answered through the
 * latest AlertDialog, then the main looper is idled so the click's work completes.
 */
package com.dralatix.conference.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dralatix.conference.ConferenceTestBase;
import com.dralatix.conference.event.WhatsOnNowFragmentActivity;
import com.dralatix.conference.event.myschedule.MyScheduleActivity;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingPagerActivity;
import com.dralatix.conference.event.tracks.TracksFragmentActivity;
import com.dralatix.conference.events.view.EventsViewPagerActivity;
import com.dralatix.conference.events.view.details.EventDetailsTabFragmentActivity;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMSnapBase;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.utility.DateTimeExtensions;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The schedule's jobs against the stand-in server's data, through the screens the home screen
 * and the detail keys open.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends ConferenceTestBase {

	/**
	 * Set before each test; its intents carry the app's configuration for the Events component.
	 */
	private QPComponent events;

	@Before
	public void findTheEventsComponent() {
		events = QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(QMSnapBase.getAppId()).getQPComponentsByName().get("Events");
	}

	/**
	 * Maps a server id to the local _id, which details intents expect under "ID". The table and
	 * column are placed in the SQL text, while the id is bound as a query argument.
	 */
	private long id(String table, String idColumn, String id) {
		Cursor row = Database.getInstance(host, Database.CONFERENCE_DB_NAME).runQuery("SELECT _id FROM " + table + " WHERE " + idColumn + " = ?", new String[] { id });
		long rowId = row.getLong(0);
		row.close();
		return rowId;
	}

	/**
	 * Counts received requests with this method whose params, as JSON text, contain param. The
	 * match is a substring, so a param such as "E2","Add" matches two adjacent array elements, and
	 * tests compare against an exact count to catch repeated sends.
	 */
	private int calls(String method, String param) throws Exception {
		int calls = 0;
		for (JSONObject call : server.received()) {
			calls += call.getString("method").equals(method) && call.getJSONArray("params").toString().contains(param) ? 1 : 0;
		}
		return calls;
	}

	/** The screen that the last one started. */
	private Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// setup runs the activity through create, start and resume, so its views exist when
		// returned.
		return (Activity) Robolectric.buildActivity((Class<? extends Activity>) intentClass(intent), intent).setup().get();
	}

	private static Class<?> intentClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A missing class fails the test as an assertion instead of surfacing as a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private EventDetailsTabFragmentActivity details(String eventId) {
		// The null second argument is passed as given; only the added "ID" extra chooses the
		// session.
		Intent intent = events.getDetailIntent(host, null).putExtra("ID", id("Events", "eventId", eventId));
		return Robolectric.buildActivity(EventDetailsTabFragmentActivity.class, intent).setup().get();
	}

	/** The rows of a list, once its loader has filled it, by the text of one view of each. */
	private static ArrayList<String> rows(ListView list, int textId) throws Exception {
		// Loaders fill the list asynchronously, so the adapter is absent until they finish.
		waitFor(() -> list.getAdapter() != null);
		ArrayList<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing a null convert view builds a fresh row for every position, so rows off
			// screen are read as well.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	/** The list of a page, as the user sees it on turning to it. */
	private static ListView page(ViewPager pager, int position) throws Exception {
		// Turning to the page first makes the pager create its fragment, and the wait covers the
		// time until the fragment has a view.
		pager.setCurrentItem(position);
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
		waitFor(() -> page.getView() != null);
		return (ListView) page.getView().findViewById(R.id.listView);
	}

	/**
	 * A choice of -1 presses only the positive button, as for yes/no dialogs and free-text
	 * dialogs. A choice of 0 or more first selects that list item.
	 */
	private static void answer(int choice) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (choice >= 0) {
			shadowOf(dialog).clickOnItem(choice);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theScheduleShowsEachDaysSessionsAndATrackFiltersThem() throws Exception {
		ViewPager days = (ViewPager) Robolectric.buildActivity(EventsViewPagerActivity.class, events.getMainViewIntent(host)).setup().get().findViewById(R.id.pager);
		// Two days give two pages; the sessions of each day below follow their start order.
		assertEquals(2, days.getAdapter().getCount());
		assertEquals("[Opening Keynote, New Model Line-up, Winning the Showroom]", rows(page(days, 0), R.id.eventRowTitle).toString());
		assertEquals("[Connected Vehicles, Fleet Sales Workshop, Closing Awards]", rows(page(days, 1), R.id.eventRowTitle).toString());
		// the row of a session not in My Schedule, reused for one that is, shows the mark
		ListView first = page(days, 0);
		View reused = first.getAdapter().getView(1, null, first);
		assertEquals(View.VISIBLE, first.getAdapter().getView(0, reused, first).findViewById(R.id.eventMyScheduleInd).getVisibility());

		TracksFragmentActivity tracks = open(TracksFragmentActivity.class, "Tracks");
		ListView trackList = (ListView) tracks.findViewById(R.id.listView);
		// "Full Schedule" comes first, so position 2 is the "Sales" track.
		assertEquals("[Full Schedule, Product, Sales]", rows(trackList, R.id.listSubtitleRowTitle).toString());
		// The item id passed equals the position, matching what the list would report for this
		// row.
		trackList.performItemClick(null, 2, 2);
		days = (ViewPager) next(tracks).findViewById(R.id.pager);
		// The filtered pager keeps both days and shows only the track's sessions on each.
		assertEquals("[Winning the Showroom]", rows(page(days, 0), R.id.eventRowTitle).toString());
		assertEquals("[Fleet Sales Workshop, Closing Awards]", rows(page(days, 1), R.id.eventRowTitle).toString());
	}

	@Test
	public void whatsOnNowShowsTheSessionsRunningNow() throws Exception {
		// Saved with today's date and a range covering the whole day, so the session counts as
		// running whenever the test runs.
		new ActiveRecord(new JSONObject().put("eventId", "E9").put("title", "All-day Test Drives").put("eventDate", DateTimeExtensions.getCurrentDateString())
				.put("startTime", "00:00:00").put("endTime", "23:59:59"), "Events").save();
		WhatsOnNowFragmentActivity now = open(WhatsOnNowFragmentActivity.class, "WhatsOnNow");
		assertEquals("[All-day Test Drives]", rows((ListView) now.findViewById(R.id.listView), R.id.eventRowTitle).toString());
	}

	@Test
	public void aSessionShowsItsInfoSpeakersDocumentsAndSurveysTakesQuestionsAndASpeakerListsTheirSessions() throws Exception {
		EventDetailsTabFragmentActivity details = details("E2");
		assertEquals("New Model Line-up", text(details.findViewById(R.id.eventInfoFragment), R.id.eventDetailsTitle));
		RadioGroup tabs = (RadioGroup) details.findViewById(R.id.eventTabsRadioGroup);
		ViewGroup content = (ViewGroup) details.findViewById(R.id.content);
		// RadioGroup.check takes a button id; here 1, 2 and 3 select the speakers, surveys and
		// documents tabs, as the asserted rows show. Each change is followed by an idle so the
		// tab's fragment replaces the content before it is read.
		tabs.check(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Model Line-up Slides", text(content, R.id.documentRowTitle));
		tabs.check(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Line-up Session Feedback", text(content, R.id.listSubtitleRowTitle));
		tabs.check(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ivan Grant", text(content, R.id.speakerRowName));

		((ViewGroup) content.findViewById(R.id.genericListLayout)).getChildAt(0).performClick();
		ViewGroup sessions = (ViewGroup) next(details).findViewById(R.id.genericListLayout);
		assertEquals(2, sessions.getChildCount());
		assertEquals("Connected Vehicles", text(sessions.getChildAt(1), R.id.eventRowTitle));

		// a question on the session reaches the server
		shadowOf(details).clickMenuItem(R.id.session_qa);
		Activity question = next(details);
		((EditText) question.findViewById(R.id.qaQuestion)).setText("When do they ship?");
		question.findViewById(R.id.qaSubmitButton).performClick();
		// Exactly one call must arrive; a duplicate submission would keep the count at two and
		// time out.
		waitFor(() -> calls("submitPost", "When do they ship?") == 1);

		// a session without documents or surveys hides those tabs
		tabs = (RadioGroup) details("E3").findViewById(R.id.eventTabsRadioGroup);
		// Children 2 and 3 are the surveys and documents tabs, hidden rather than left empty for a
		// session with neither.
		assertEquals(View.GONE, tabs.getChildAt(2).getVisibility());
		assertEquals(View.GONE, tabs.getChildAt(3).getVisibility());
	}

	@Test
	public void addingAndRemovingASessionReachesTheServerAndShowsInMySchedule() throws Exception {
		// The initial data puts two sessions in My Schedule, the baseline that the add and remove
		// below return to.
		assertEquals("[Opening Keynote, Winning the Showroom]", rows((ListView) open(MyScheduleActivity.class, "My Schedule").findViewById(R.id.listView), R.id.eventRowTitle).toString());

		EventDetailsTabFragmentActivity details = details("E2");
		// The same menu item toggles: the first press adds the session and the second removes it.
		// Each press is confirmed through the dialog's positive button.
		shadowOf(details).clickMenuItem(R.id.my_schedule);
		answer(-1);
		waitFor(() -> calls("AddRemoveMySchedule", "\"E2\",\"Add\"") == 1);
		ListView mySchedule = (ListView) open(MyScheduleActivity.class, "My Schedule").findViewById(R.id.listView);
		// The list reloads asynchronously after the server call, so the test waits for the third
		// row before reading titles.
		waitFor(() -> mySchedule.getAdapter() != null && mySchedule.getAdapter().getCount() == 3);
		assertTrue(rows(mySchedule, R.id.eventRowTitle).contains("New Model Line-up"));

		shadowOf(details).clickMenuItem(R.id.my_schedule);
		answer(-1);
		waitFor(() -> calls("AddRemoveMySchedule", "\"E2\",\"Remove\"") == 1);
		assertEquals("[Opening Keynote, Winning the Showroom]", rows((ListView) open(MyScheduleActivity.class, "My Schedule").findViewById(R.id.listView), R.id.eventRowTitle).toString());
	}

	@Test
	public void aMeetingInvitationReachesTheInviteeAndTheAnswerComesBack() throws Exception {
		Bundle invitee = new Bundle();
		// The invitee is given by local row id, as the meeting screen reads it from the "ID"
		// extra.
		invitee.putLong("ID", id("Attendees", "attendeeId", "A2"));
		QMCommon.launchDetailsActivity(host, invitee, "QuickMeetingNew");
		Activity invitation = next(host);
		((EditText) invitation.findViewById(R.id.quickMeetingTitle)).setText("Fleet pricing");
		((EditText) invitation.findViewById(R.id.quickMeetingStartTime)).setText("12:00");
		((EditText) invitation.findViewById(R.id.quickMeetingEndTime)).setText("12:30");
		invitation.findViewById(R.id.quickMeetingSendButton).performClick();
		// The invitation screen finishes once the send has completed, which the wait relies on.
		waitFor(invitation::isFinishing);

		// Logging in as the invitee makes the invitation appear on the second page, which lists
		// invitations.
		logIn("ben.carter@example.com", "welcome2");
		Activity meetings = open(MyScheduleAndMeetingPagerActivity.class, "QuickMeetings");
		ListView invitations = page((ViewPager) meetings.findViewById(R.id.pager), 1);
		waitFor(() -> invitations.getAdapter() != null && invitations.getCount() == 1);
		assertEquals("Fleet pricing", rows(invitations, R.id.rowTextCenter).get(0));
		invitations.performItemClick(null, 0, invitations.getItemIdAtPosition(0));
		Activity response = next(meetings);
		response.findViewById(R.id.quickMeetingDetailsPositiveButton).performClick();
		waitFor(response::isFinishing);
		// Exactly one "accepted" response reaches the server from the positive button.
		assertEquals(1, calls("sendMeetingResponse", "accepted"));

		logIn("anna.berg@example.com", "welcome1");
		meetings = open(MyScheduleAndMeetingPagerActivity.class, "QuickMeetings");
		ListView responses = page((ViewPager) meetings.findViewById(R.id.pager), 1);
		waitFor(() -> responses.getAdapter() != null && responses.getCount() == 1);
		responses.performItemClick(null, 0, responses.getItemIdAtPosition(0));
		// Back as the inviter, the meeting's details list each invitee's answer by name.
		assertEquals("Ben Carter: Accepted", text(next(meetings).getWindow().getDecorView(), R.id.quickMeetingDetailsResponses));
		// Once accepted, the meeting joins the schedule page after the sessions.
		assertEquals("[Opening Keynote, Winning the Showroom, Fleet pricing]", rows(page((ViewPager) meetings.findViewById(R.id.pager), 0), R.id.rowTextCenter).toString());
	}

	@Test
	public void aSurveyIsAnsweredAndSubmittedOnce() throws Exception {
		EventDetailsTabFragmentActivity details = details("E2");
		((RadioGroup) details.findViewById(R.id.eventTabsRadioGroup)).check(2);
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) details.findViewById(R.id.genericListLayout)).getChildAt(0).performClick();
		Activity survey = next(details);
		ListView questions = (ListView) survey.findViewById(R.id.listView);
		View submit = survey.findViewById(R.id.surveyDetailsSubmitButton);

		submit.performClick();
		// Submitting with unanswered questions only shows this toast; nothing is sent.
		assertEquals("Please answer all questions.", ShadowToast.getTextOfLatestToast());
		questions.performItemClick(null, 0, 0);
		// answer(0) and answer(1) pick the first and second choices of the two multiple-choice
		// questions.
		answer(0);
		questions.performItemClick(null, 1, 1);
		answer(1);
		questions.performItemClick(null, 2, 2);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("More range");
		answer(-1);
		assertEquals("[Very useful, Electric cars, More range]", rows(questions, R.id.listSubtitleRowSubtitle).toString());
		submit.performClick();
		// The submit button is hidden when the server accepts the survey, which marks completion.
		waitFor(() -> submit.getVisibility() == View.GONE);
		assertEquals(1, calls("submitSurvey", "SA4"));

		// A new activity from the same intent still hides submit, so the submitted state is kept
		// beyond the first screen's views.
		Activity again = Robolectric.buildActivity(survey.getClass(), survey.getIntent()).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.surveyDetailsSubmitButton).getVisibility());

		// a poll sends each answer on its own, and an answered question is closed
		details = details("E4");
		((RadioGroup) details.findViewById(R.id.eventTabsRadioGroup)).check(2);
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) details.findViewById(R.id.genericListLayout)).getChildAt(0).performClick();
		ListView poll = (ListView) next(details).findViewById(R.id.listView);
		poll.performItemClick(null, 0, 0);
		// In a poll each answer is sent as soon as it is chosen, without a submit button.
		answer(1);
		waitFor(() -> calls("submitSurvey", "SA2") == 1);
		AlertDialog answered = ShadowAlertDialog.getLatestAlertDialog();
		poll.performItemClick(null, 0, 0);
		// The latest dialog is still the earlier one, so tapping an answered question opened no
		// new dialog.
		assertEquals(answered, ShadowAlertDialog.getLatestAlertDialog());
		// Only the first question was answered, so the other two rows show empty subtitles.
		assertEquals("[Not useful, , ]", rows(poll, R.id.listSubtitleRowSubtitle).toString());
	}
}
