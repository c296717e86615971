/*
 * Provides a message search screen on top of SearchActivity. setupActionItems registers three
 * filters (sender = 1, recipient = 2, subject = 3) and setupAdapters builds the message-row cursor
 * adapter for the current folder. bindContents reads the folder and the starting filter index from
 * the launching intent. Tapping a result opens the messaging component's detail screen with the
 * row id and folder. Coming back from that screen writes the search text into the field again.
 */
package com.dralatix.conference.messaging.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.adapter.MessageRowCursorAdapter;
import com.dralatix.conference.search.SearchActivity;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

public class MessageSearchActivity extends SearchActivity {

	private static final String TAG = MessageSearchActivity.class.getName();

	/**
	 * Request code for the detail screen, so onActivityResult can tell its return from others.
	 */
	private static final int MESSAGE_SEARCH_RETURN = 12345;

	/**
	 * Fallback filter titles, used when the localization table has no entry for the key.
	 */
	private static final String SEARCH_TITLE_BY_SUBJECT = "Subject";
	private static final String SEARCH_TITLE_BY_SENDER = "Sender name";
	private static final String SEARCH_TITLE_BY_RECIPIENT = "Recipient name";

    /**
     * Folder being searched. It is passed both to the row adapter and to the detail screen, and it
     * falls back to "Inbox" when the intent gives none.
     */
    private String mFolderType = "Inbox";

    protected MessageRowCursorAdapter messageRowAdapter;

    @Override
	public void onCreate(Bundle b) {
        super.onCreate(b);
	}

	@Override
	public void setupActionItems() {
        String hint = L.getString(this, L.LABEL_SEARCH, R.string.Search);

        // search types: 1 = sender, 2 = recipient, 3 = subject
        QMSearchFilterItem filterBySender = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_MESSAGE_FROM, SEARCH_TITLE_BY_SENDER), hint, 1);
        QMSearchFilterItem filterByRecipient = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_MESSAGE_TO, SEARCH_TITLE_BY_RECIPIENT), hint, 2);
        QMSearchFilterItem filterBySubject = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_MESSAGE_SUBJECT, SEARCH_TITLE_BY_SUBJECT), hint, 3);

        // The filters are added in sender, recipient, subject order, the same order as their type
        // numbers 1 to 3.
        mListOfFilterItems.add(filterBySender);
        mListOfFilterItems.add(filterByRecipient);
        mListOfFilterItems.add(filterBySubject);
	}

	@Override
	public void setupAdapters() {
        // The adapter starts with a null cursor and the sender filter (type 1) selected.
        messageRowAdapter = new MessageRowCursorAdapter(this, null, R.layout.message_row, mFolderType);
        messageRowAdapter.setSearchType(1);
        mCurrentAdapter = messageRowAdapter;
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> v, View view, int position, long id) {
				// The detail screen receives the tapped row id under "ID" and the folder under
				// "folder".
				Bundle b = new Bundle();
				b.putLong("ID", id);
                b.putString("folder", mFolderType);

                // The messaging component is looked up by name in the event's component map, and
                // that component builds the detail intent.
                QPComponent comp = qpSnapEvent.getQPComponentsByName().get(QPMessagingComponent.getComponentName());
                Intent i = comp.getDetailIntent(MessageSearchActivity.this, null);

                i.putExtras(b);
				startActivityForResult(i, MESSAGE_SEARCH_RETURN);
			}
		};
		return onListClick;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case MESSAGE_SEARCH_RETURN:
				// Setting the field to its own text still notifies any text-change listeners
				// attached to it.
				mSearchEditText.setText(mSearchEditText.getText().toString());
				break;
			default:
				break;
		}
	}

	@Override
	protected void bindContents() {
        super.bindContents();

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// getString returns null when the key is absent, and TextUtils.isEmpty treats both
			// null and "" as empty, so either case falls back to "Inbox".
			mFolderType = b.getString(QMBundleKeys.SEARCH_MESSAGE_FOLDER);
            if (TextUtils.isEmpty(mFolderType)) {
                mFolderType = "Inbox";
            }

            mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));

            // getInt gives 0 when the key is missing, so extras without an index start at state 0,
            // while no extras at all start at state 1.
            int index = b.getInt(QMBundleKeys.SEARCH_INDEX);
			mCurrentState = index;
		} else {
			mCurrentState = 1;
        }

	}



}
