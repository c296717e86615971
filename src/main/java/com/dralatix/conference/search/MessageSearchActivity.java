/*
 * Message search screen scoped to one folder. The folder name comes from the launching intent, is
 * passed to the row adapter, and is sent to the details screen along with the row id. Sender,
 * recipient and subject filters use ids 1 to 3, and the adapter starts with search type 1.
 * mFolderType is read both when setupAdapters builds the adapter and when a row is tapped, so each
 * use sees "Inbox" unless bindContents has replaced it by then.
 */
package com.dralatix.conference.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.adapter.MessageRowCursorAdapter;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

public class MessageSearchActivity extends SearchActivity {

	protected MessageRowCursorAdapter messageRowAdapter;
	/**
	 * Default folder, replaced in bindContents when the intent names a non-empty one.
	 */
	private String mFolderType = "Inbox";
	/**
	 * These literal texts are passed together with the label keys in setupActionItems.
	 */
	private static final String SEARCH_TITLE_BY_SENDER = "Sender name";
	private static final String SEARCH_TITLE_BY_RECIPIENT = "Recipient name";
	private static final String SEARCH_TITLE_BY_SUBJECT = "Subject";
	private static final String TAG = MessageSearchActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupActionItems() {
		String rootTitle = L.getString(this, L.LABEL_SEARCH, R.string.Search);
		// Ids start at 1 here, not 0. The adapter's initial search type 1 and the no-extras state
		// of 1 both line up with the sender filter.
		QMSearchFilterItem searchBySender = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_MESSAGE_FROM, SEARCH_TITLE_BY_SENDER), rootTitle, 1);
		QMSearchFilterItem searchByRecipient = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_MESSAGE_TO, SEARCH_TITLE_BY_RECIPIENT), rootTitle, 2);
		QMSearchFilterItem searchBySubject = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_MESSAGE_SUBJECT, SEARCH_TITLE_BY_SUBJECT), rootTitle, 3);

		mListOfFilterItems.add(searchBySender);
		mListOfFilterItems.add(searchByRecipient);
		mListOfFilterItems.add(searchBySubject);
	}

	@Override
	public void setupAdapters() {
		// The adapter is built with the folder value current at this point and a null starting
		// cursor.
		messageRowAdapter = new MessageRowCursorAdapter(this, null, R.layout.message_row, mFolderType);
		messageRowAdapter.setSearchType(1);
		mCurrentAdapter = messageRowAdapter;
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				// The folder travels with the id, so the detail intent carries both "ID" and
				// "folder".
				bundle.putString("folder", mFolderType);
				QPComponent comp = qpSnapEvent.getQPComponentsByName().get(QPMessagingComponent.getComponentName());
				Intent intent = comp.getDetailIntent(MessageSearchActivity.this, null);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		};
		return onListClick;
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		Bundle extra = getIntent().getExtras();

		if (extra != null) {
			// A missing folder extra gives null and an empty one gives "". Both pass isEmpty and
			// become "Inbox".
			mFolderType = extra.getString(QMBundleKeys.SEARCH_MESSAGE_FOLDER);
			if (TextUtils.isEmpty(mFolderType)){
				mFolderType = "Inbox";
			}
			mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));
			// Without SEARCH_INDEX, Bundle.getInt returns 0, so extras lacking the key give state
			// 0, while a missing bundle gives 1.
			int currentState = extra.getInt(QMBundleKeys.SEARCH_INDEX);
			mCurrentState = currentState;
		} else {
			mCurrentState = 1;
		}

	}

}
