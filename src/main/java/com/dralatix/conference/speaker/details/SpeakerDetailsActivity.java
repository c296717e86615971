/*
 * Shows one speaker, looked up by the long "ID" extra, and lists that speaker's sessions below the
 * biography. onCreate sets the layout and loads the Speaker into mDetailObject. It then calls
 * setupActivity, bindContents and styleViews in that order, because binding and styling use the
 * views that setupActivity finds. Sessions are read from an event cursor, and an
 * EventRowCursorAdapter turns each one into a row added to a plain ViewGroup. The cursor stays
 * open for the life of the activity and is closed in onDestroy. Tapping a session opens the events
 * component's detail screen for that event.
 */
package com.dralatix.conference.speaker.details;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.adapter.EventRowCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.QPic;
import com.dralatix.utility.TextUtility;

/**
 * A speaker ("ID": the speaker's row id): photo, name, title, biography, and the sessions the
 * speaker gives; a session opens its details.
 */
public class SpeakerDetailsActivity extends QMDetailsActivity {

	private ImageView mImageView;
	private TextView mNameTextView;
	private TextView mTitleTextView;
	private TextView mBiographyTextView;
	private TextView mSessionsHeader;
	private ViewGroup mSessionsLayout;
	private Cursor mEventsCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speaker_details);
		// getLongExtra gives 0 when the extra is absent.
		mDetailObject = new Speaker(getIntent().getLongExtra("ID", 0));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mImageView = (ImageView) findViewById(R.id.speakerDetailsImage);
		mNameTextView = (TextView) findViewById(R.id.speakerDetailsName);
		mTitleTextView = (TextView) findViewById(R.id.speakerDetailsTitle);
		mBiographyTextView = (TextView) findViewById(R.id.speakerDetailsBiography);
		mSessionsHeader = (TextView) findViewById(R.id.headerSection);
		mSessionsLayout = (ViewGroup) findViewById(R.id.genericListLayout);
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(mNameTextView, mDetailObject.getDisplayName());
		String title = mDetailObject.getString("title");
		String company = mDetailObject.getString(Speaker.Company);
		// This uses the same joining rule as the speaker rows: a comma only when both title and
		// company are non-empty.
		TextUtility.setText(mTitleTextView, title.isEmpty() || company.isEmpty() ? title + company : title + ", " + company);
		TextUtility.setText(mBiographyTextView, mDetailObject.getString("biography"));
		QPic.with(this).loadWithoutMemCache(mDetailObject.getString("mediumImageUrl"))
				.placeholder(R.drawable.image_speaker_default).into(mImageView);
		TextUtility.setText(mSessionsHeader, L.getString(L.LABEL_SESSIONS, getString(R.string.speaker_Sessions)));

		// The cursor is kept in a field so that onDestroy can close it; the adapter reads its rows
		// from this cursor while they are built below.
		mEventsCursor = Event.getEventsListBySpeakerId(mDetailObject.getObjectId());
		EventRowCursorAdapter adapter = new EventRowCursorAdapter(this, mEventsCursor, R.layout.events_row);
		adapter.setShowDate(true);
		// Every session row is built up front with no view recycling, because the container is a
		// plain ViewGroup and not a list. A speaker with ten sessions creates ten row views at
		// once.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, mSessionsLayout);
			// The id is copied into a final local for each row, so each listener opens its own
			// session and not the last one in the loop.
			final long eventId = adapter.getItemId(i);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The events component is looked up when the row is tapped. Its detail intent
					// gets the event id under "ID", the same key this screen reads for its own
					// speaker.
					QPComponent events = qpSnapEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
					Intent intent = events.getDetailIntent(SpeakerDetailsActivity.this, null);
					intent.putExtra("ID", eventId);
					startActivity(intent);
				}
			});
			mSessionsLayout.addView(row);
		}
	}

	@Override
	protected void styleViews() {
		// The name is drawn 4 points above the default text size and the sessions header 2 points
		// above it, both bold.
		TextUtility.setTextStyle(mNameTextView, QMDefaultStyleSheet.getDefaultTextSize() + 4, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyleSecondary(mTitleTextView);
		TextUtility.setTextStylePrimary(mBiographyTextView);
		TextUtility.setTextStyle(mSessionsHeader, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getSecondaryColor(), Typeface.BOLD);
	}

	@Override
	protected void onDestroy() {
		// The cursor is only assigned in bindContents, so this null check covers a destroy that
		// happens before binding.
		if (mEventsCursor != null) {
			mEventsCursor.close();
		}
		super.onDestroy();
	}
}
