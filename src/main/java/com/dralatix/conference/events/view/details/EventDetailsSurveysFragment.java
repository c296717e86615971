/*
 * Builds the session's survey rows by hand into a ViewGroup, as the speakers section does, but
 * binds them on start rather than in onCreateView. For each survey session of the event, it looks
 * up the current attendee's survey state once. That state sets the pending icon for every row and
 * decides "complete" for surveys. Polls take their completeness from CompletedPoll instead.
 */
package com.dralatix.conference.events.view.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.CompletedPoll;
import com.dralatix.quickstart.model.CompletedSurvey;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.TextUtility;

/**
 * Details section listing the surveys and polls of one session ("ID" long argument), each with
 * the current attendee's state; a row opens the survey.
 */
public class EventDetailsSurveysFragment extends QMDetailsListPartialFragment {

	private ViewGroup mListViewPartial;
	private View mSectionHeader;
	private boolean mShowSectionHeader = true;

	public static EventDetailsSurveysFragment newInstance(Bundle b) {
		EventDetailsSurveysFragment frag = new EventDetailsSurveysFragment();
		frag.setArguments(b);
		return frag;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_fragment_partial;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDetailObject = new Event(getArguments().getLong("ID"));
		mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Nothing is bound here; the views found by setupFragment are filled when the fragment
		// starts.
		setupFragment(mView);
		return mView;
	}

	/**
	 * The rows are rebuilt on every start, so a survey answered meanwhile shows its new state.
	 */
	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mSectionHeader = view.findViewById(R.id.headerSection);
		mListViewPartial = (ViewGroup) view.findViewById(R.id.genericListLayout);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		TextUtility.setLocalizedSectionHeaderView(mSectionHeader, L.componentSurveysTitle, getString(R.string.LABEL_SURVEYS),
				QMDefaultStyleSheet.getSecondaryColor(), QMDefaultStyleSheet.getDefaultTextSize() + 4.0F, 2);
		if (!mShowSectionHeader) {
			TextUtility.setViewVisibility(mSectionHeader, View.GONE);
		}
		// Every start binds again, so without this clear each return to the screen would append
		// another copy of the rows.
		mListViewPartial.removeAllViews();
		mCursor = new SurveySession().getFragmentContent(mDetailObject.getString(Event.EventId));
		// The attendee id is read once and used for every row's lookups.
		String attendeeId = QPUserManagerClassic.sharedUserManager().getUserAttendeeId();
		for (int i = 0; i < mCursor.getCount(); i++) {
			SurveySession session = new SurveySession(mCursor, i);
			// Inflated with no parent; the row takes its place only through addView below.
			View rowView = View.inflate(mContext, R.layout.list_subtitle_row, null);
			TextUtility.setText((TextView) rowView.findViewById(R.id.listSubtitleRowTitle), session.getString("title"));
			SurveySession.SURVEY_STATE state = CompletedSurvey.getCompletedSurveyStateWithSurveySessionId(session.getObjectId(), attendeeId);
			// A survey counts as complete only in state sent; a poll asks CompletedPoll and
			// ignores that state.
			boolean complete = session.getBoolean("isPoll") ? CompletedPoll.isPollCompleted(session, attendeeId) : state == SurveySession.SURVEY_STATE.sent;
			TextUtility.setText((TextView) rowView.findViewById(R.id.listSubtitleRowSubtitle),
					complete ? L.getString(L.LABEL_SURVEY_COMPLETE, getString(R.string.survey_Complete)) : "");
			((ImageView) rowView.findViewById(R.id.rowArrow)).setImageResource(state == SurveySession.SURVEY_STATE.pending ? R.drawable.image_pending : 0);
			// A tap opens SurveyDetails for that row's session.
			rowView.setOnClickListener(getItemClickListener(session, "SurveyDetails"));
			mListViewPartial.addView(rowView);
		}
	}

	@Override
	protected void styleViews() {
	}
}
