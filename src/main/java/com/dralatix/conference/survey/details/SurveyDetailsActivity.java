/*
 * Shows a survey session's questions and keeps the chosen answers in the adapter's
 * selectedSurveyAnswers, one slot per question row. Tapping a row opens a dialog chosen by the
 * question type: text input, check boxes, or a single choice. The dialog opens unless the survey,
 * or for a poll that question, is already sent. OK stores the chosen answers in the slot, or null
 * when nothing was chosen. A survey sends all its slots together from submit, and only once every
 * slot is filled. A poll sends each question as soon as it is answered. Before each request a
 * pending record is saved; on success a record with state sent is saved and the state label and
 * button are refreshed.
 */
package com.dralatix.conference.survey.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.conference.events.view.details.QuestionAndAnswerDetailsActivity;
import com.dralatix.conference.survey.details.adapter.SurveyQuestionRowCursorAdapter;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.CompletedPoll;
import com.dralatix.quickstart.model.CompletedSurvey;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.quickstart.model.SurveyQuestion;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SurveysModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A survey of a session ("ID": the survey session's row id): its questions, each answered in a
 * dialog (one choice, several choices or text), then submitted once with submitSurvey. The
 * attendee's state is kept in CompletedSurveys: pending while the answers are on their way, sent
 * once the server has them, after which the survey can no longer be answered. A poll (isPoll)
 * sends each question's answer on its own, its state kept per question in CompletedPolls.
 */
public class SurveyDetailsActivity extends QMDetailsActivity {

	private ListView mListView;
	private TextView mStateTextView;
	private Button mSubmitButton;
	private Cursor mQuestionsCursor;
	private SurveyQuestionRowCursorAdapter mAdapter;
	private boolean mIsPoll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_details);
		// getLongExtra gives 0 when the extra is absent.
		mDetailObject = new SurveySession(getIntent().getLongExtra("ID", 0));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mListView = (ListView) findViewById(R.id.listView);
		mStateTextView = (TextView) findViewById(R.id.surveyDetailsState);
		mSubmitButton = (Button) findViewById(R.id.surveyDetailsSubmitButton);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindContents() {
		TextUtility.setText((TextView) findViewById(R.id.surveyDetailsTitle), mDetailObject.getString("title"));
		mQuestionsCursor = SurveyQuestion.getSurveyQuestionsBySurveyId(mDetailObject.getString("surveyId"));
		mAdapter = new SurveyQuestionRowCursorAdapter(this, mQuestionsCursor, R.layout.list_subtitle_row, (SurveySession) mDetailObject);
		// One slot per question, all null at first. The raw array type is used because Java cannot
		// create arrays of a generic type, which is also why the unchecked warning is suppressed.
		mAdapter.selectedSurveyAnswers = new ArrayList[mQuestionsCursor.getCount()];
		mIsPoll = mDetailObject.getBoolean("isPoll");
		mAdapter.setSurveyIsPoll(mIsPoll);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cursor is moved to the tapped row so that SurveyQuestion reads that
				// question.
				mQuestionsCursor.moveToPosition(position);
				// In a poll, only questions without a completed record for their id open. In a
				// survey, every question opens until the state is sent, so a survey still pending
				// can be edited.
				if (mIsPoll ? !((SurveySession) mDetailObject).isCompleted(new SurveyQuestion(mQuestionsCursor).getObjectId()) : !isSent()) {
					showAnswers(position);
				}
			}
		});
		mSubmitButton.setText(L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		bindState();
	}

	private boolean isSent() {
		// Only the state sent counts; a pending or missing record means the survey is not sent.
		return CompletedSurvey.getCompletedSurveyStateWithSurveySessionId(mDetailObject.getObjectId(),
				QPUserManagerClassic.sharedUserManager().getUserAttendeeId()) == SurveySession.SURVEY_STATE.sent;
	}

	private void bindState() {
		// A poll counts as complete through CompletedPoll.isPollCompleted for the whole poll; a
		// survey counts as complete through its sent state.
		boolean sent = mIsPoll ? CompletedPoll.isPollCompleted((SurveySession) mDetailObject, QPUserManagerClassic.sharedUserManager().getUserAttendeeId()) : isSent();
		TextUtility.setText(mStateTextView, sent ? L.getString(L.LABEL_SURVEY_COMPLETE, getString(R.string.survey_Complete)) : "");
		// Polls never show the submit button, because each answer is sent as soon as it is chosen;
		// surveys hide it once they are sent.
		mSubmitButton.setVisibility(sent || mIsPoll ? View.GONE : View.VISIBLE);
	}

	/**
	 * The question's answers in a dialog; OK keeps the choice for the question's row.
	 */
	private void showAnswers(final int position) {
		mQuestionsCursor.moveToPosition(position);
		SurveyQuestion question = new SurveyQuestion(mQuestionsCursor);
		String type = question.getString("type");
		final ArrayList<SurveyAnswer> answers = new ArrayList<SurveyAnswer>();
		// The answers are copied into SurveyAnswer objects and their cursor is closed at once, so
		// only the list is used by the dialog callbacks.
		Cursor cursor = SurveyAnswer.getSurveyAnswersBySurveyQuestionId(question.getObjectId());
		for (int i = 0; i < cursor.getCount(); i++) {
			answers.add(new SurveyAnswer(cursor, i));
		}
		cursor.close();
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(question.getString("question"))
				.setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), null);
		// The question type string is compared with the enum's toString. Any type other than TEXT
		// or CHECK_BOXES is shown as a single choice.
		if (type.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.TEXT.toString())) {
			final EditText input = new EditText(this);
			builder.setView(input).setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A text question stores its text on the question's first answer, or on a new
					// SurveyAnswer when the question has none.
					SurveyAnswer answer = answers.isEmpty() ? new SurveyAnswer() : answers.get(0);
					answer.response = input.getText().toString().trim();
					ArrayList<SurveyAnswer> bucket = new ArrayList<SurveyAnswer>();
					bucket.add(answer);
					// An empty text stores null, so the question counts as unanswered again.
					keepAnswers(position, TextUtility.isEmpty(answer.response) ? null : bucket);
				}
			});
		} else {
			String[] titles = new String[answers.size()];
			// Fresh answer objects are built each time the dialog opens, so every box starts
			// unticked and earlier choices are not shown.
			boolean[] checked = new boolean[answers.size()];
			for (int i = 0; i < answers.size(); i++) {
				titles[i] = answers.get(i).getString("title");
			}
			if (type.equals(SurveyQuestion.SURVEY_QUESTION_TYPE.CHECK_BOXES.toString())) {
				builder.setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						answers.get(which).selected = isChecked;
					}
				});
			} else {
				// The value -1 means no choice is preselected.
				builder.setSingleChoiceItems(titles, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < answers.size(); i++) {
							// Exactly one answer ends up selected: tapping the third of four
							// leaves false, false, true, false.
							answers.get(i).selected = i == which;
						}
					}
				});
			}
			builder.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The whole list is stored, unselected entries included, and send keeps only
					// the selected ones. If nothing is ticked, the slot is cleared to null.
					boolean any = false;
					for (SurveyAnswer answer : answers) {
						any |= answer.selected;
					}
					keepAnswers(position, any ? answers : null);
				}
			});
		}
		builder.show();
	}

	private void keepAnswers(int position, ArrayList<SurveyAnswer> answers) {
		mAdapter.selectedSurveyAnswers[position] = answers;
		// The adapter is refreshed so the row shows its new answers.
		mAdapter.notifyDataSetChanged();
		if (mIsPoll && answers != null) {
			// A poll sends only this question, as the range from position to position + 1.
			send(position, position + 1);
		}
	}

	/**
	 * Sends the answers when every question has one.
	 */
	private void submit() {
		// Any null slot stops the submit with a toast. With no questions the array is empty, the
		// check passes, and an empty response array is sent.
		for (ArrayList<SurveyAnswer> bucket : mAdapter.selectedSurveyAnswers) {
			if (bucket == null) {
				ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_SURVEY_ANSWER_ALL_QUESTIONS_MESSAGE, getString(R.string.survey_AnswerAll)));
				return;
			}
		}
		send(0, mAdapter.selectedSurveyAnswers.length);
	}

	/**
	 * Sends the answers of the questions from first to end (exclusive): one response per chosen
	 * answer, or the text. A poll sends one question, whose id it keeps the state under.
	 */
	private void send(int first, int end) {
		JSONArray responses = new JSONArray();
		// After the loop this holds the last question processed; for a poll's single-question
		// range, that is the poll question.
		String questionId = null;
		try {
			for (int i = first; i < end; i++) {
				mQuestionsCursor.moveToPosition(i);
				questionId = new SurveyQuestion(mQuestionsCursor).getObjectId();
				for (SurveyAnswer answer : mAdapter.selectedSurveyAnswers[i]) {
					// Only answers that are selected or carry a response produce an item. Its
					// response is the typed text, or else the answer title: ticking "Red" and
					// "Blue" yields two items whose responses are "Red" and "Blue".
					if (answer.selected || answer.response != null) {
						responses.put(new JSONObject().put("surveyQuestionId", questionId).put("surveyAnswerId", answer.getObjectId())
								.put("response", answer.response != null ? answer.response : answer.getString("title")));
					}
				}
			}
		} catch (Exception e) {
			// A JSON error stops everything before any state is saved or any request is sent.
			ActivityUtility.showDebugMessage(this, e.getMessage());
			return;
		}
		// The online check comes before saving state, so going offline leaves no pending record
		// behind.
		if (!Globals.isOnline(this)) {
			ActivityUtility.showMissingInternetToast(this);
			return;
		}
		// This is null for a survey, which makes saveState write a CompletedSurvey record instead
		// of a CompletedPoll record.
		final String pollQuestionId = mIsPoll ? questionId : null;
		// The pending record is saved before the request starts.
		saveState(SurveySession.SURVEY_STATE.pending, pollQuestionId);
		mSubmitButton.setEnabled(false);
		setLoadingProgressBarVisible(true);
		SurveysModule.submitSurvey(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
				setLoadingProgressBarVisible(false);
				// A sent record is saved; bindState then shows the complete label and hides the
				// button.
				saveState(SurveySession.SURVEY_STATE.sent, pollQuestionId);
				mAdapter.notifyDataSetChanged();
				bindState();
				ActivityUtility.showShortToastMessage(SurveyDetailsActivity.this, L.getString(L.LABEL_SURVEY_COMPLETE, getString(R.string.survey_Complete)));
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle data) {
				setLoadingProgressBarVisible(false);
				// On failure the pending record stays. Since only sent blocks answering, the
				// questions stay editable and the survey can be submitted again.
				mSubmitButton.setEnabled(true);
				ActivityUtility.showSmartToastMessage(SurveyDetailsActivity.this, L.getString(L.LABEL_UNABLE_TO_SEND_SURVEY, getString(R.string.survey_UnableToSend)));
			}
		}), mDetailObject.getObjectId(), responses, QuestionAndAnswerDetailsActivity.getLocale(this));
	}

	/**
	 * The attendee's state of the survey, or of the poll's question.
	 */
	private void saveState(SurveySession.SURVEY_STATE state, String pollQuestionId) {
		String attendeeId = QPUserManagerClassic.sharedUserManager().getUserAttendeeId();
		ActiveRecord completed = pollQuestionId == null ? new CompletedSurvey() : new CompletedPoll();
		// The id joins the session id and the attendee id, for example "42-7". A poll appends the
		// question id, giving "42-7-99".
		String id = mDetailObject.getObjectId() + "-" + attendeeId;
		if (pollQuestionId == null) {
			completed.setValue(CompletedSurvey.CompletedSurveyId, id);
		} else {
			completed.setValue(CompletedPoll.CompletedPollId, id + "-" + pollQuestionId);
			completed.setValue(CompletedPoll.SurveyQuestionId, pollQuestionId);
		}
		// Both record types are given their session, attendee and state through the
		// CompletedSurvey column constants.
		completed.setValue(CompletedSurvey.SurveySessionId, mDetailObject.getObjectId());
		completed.setValue(CompletedSurvey.AttendeeId, attendeeId);
		completed.setValue(CompletedSurvey.State, state.name());
		try {
			// A failed save only shows a debug message; send still goes on with the request.
			completed.save();
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getMessage());
		}
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void onDestroy() {
		// The cursor is only assigned in bindContents, so this null check covers a destroy that
		// happens before binding.
		if (mQuestionsCursor != null) {
			mQuestionsCursor.close();
		}
		super.onDestroy();
	}
}
