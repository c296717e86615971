/*
 * Reads the session by row id and shows its title and localized instructions. On submit it trims
 * the text, checks that the text is not empty and that the device is online, then sends it with
 * the session's EventId and the app language. While the request runs, the button is disabled and
 * the loading bar shown. Success shows a confirmation and closes the screen. Failure re-enables
 * the button and leaves the typed text in place.
 */
package com.dralatix.conference.events.view.details;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.SurveysModule;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A question to the speakers of a session ("ID": the session's row id), sent with submitPost.
 */
public class QuestionAndAnswerDetailsActivity extends QMDetailsActivity {

	private EditText mQuestionEditText;
	private Button mSubmitButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_and_answer_details);
		// A missing "ID" extra becomes row id 0.
		mDetailObject = new Event(getIntent().getLongExtra("ID", 0));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mQuestionEditText = (EditText) findViewById(R.id.qaQuestion);
		mSubmitButton = (Button) findViewById(R.id.qaSubmitButton);
	}

	@Override
	protected void bindContents() {
		TextUtility.setText((TextView) findViewById(R.id.qaTitle), mDetailObject.getString(Event.Title));
		TextUtility.setText((TextView) findViewById(R.id.qaInstructions), L.getString(L.LABEL_SESSION_QA_INSTRUCTIONS, getString(R.string.qa_Instructions)));
		mSubmitButton.setText(L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitQuestion();
			}
		});
	}

	private void submitQuestion() {
		// Trimming first means text of only spaces counts as empty and is never sent; the trimmed
		// text is what reaches the server.
		String question = mQuestionEditText.getText().toString().trim();
		if (TextUtility.isEmpty(question)) {
			ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_QA_EMPTY_MESSAGE, getString(R.string.qa_Empty)));
			return;
		}
		// Both checks return before the button is disabled, so it stays usable after a rejected
		// attempt.
		if (!Globals.isOnline(this)) {
			ActivityUtility.showMissingInternetToast(this);
			return;
		}
		// Disabling before the call keeps a second tap from sending the same question again while
		// the first is still in flight.
		mSubmitButton.setEnabled(false);
		setLoadingProgressBarVisible(true);
		SurveysModule.submitPost(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
				setLoadingProgressBarVisible(false);
				ActivityUtility.showShortToastMessage(QuestionAndAnswerDetailsActivity.this,
						L.getString(L.ALERT_SESSION_QA_SUBMITTED_MESSAGE, getString(R.string.qa_Submitted)));
				finish();
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle data) {
				setLoadingProgressBarVisible(false);
				// The button is re-enabled only on failure, and the field is untouched, so the
				// user can resend the question as it is.
				mSubmitButton.setEnabled(true);
				ActivityUtility.showSmartToastMessage(QuestionAndAnswerDetailsActivity.this,
						L.getString(L.ALERT_SESSION_QA_SUBMIT_FAILED, getString(R.string.qa_SubmitFailed)));
			}
		}), mDetailObject.getString(Event.EventId), question, getLocale(this));
	}

	/**
	 * The language the app shows, sent with what the user writes.
	 */
	public static String getLocale(Context context) {
		// Reads CURRENT_APP_LOCALE from shared preferences and passes the device language code,
		// such as "en", as the default value.
		return QMSharedPreferenceUtility.getStringSharedPreferences(context, QMSharedPreferenceUtility.CURRENT_APP_LOCALE,
				Locale.getDefault().getLanguage());
	}

	@Override
	protected void styleViews() {
	}
}
