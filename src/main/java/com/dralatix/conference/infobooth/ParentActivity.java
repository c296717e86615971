/*
 * Lists the info booths from InfoBooth.getInfoBoothsList through InfoBoothRowCursorAdapter,
 * showing an empty message that names the component. A tap on a row opens the InfoBoothDetails
 * screen for that booth.
 */
package com.dralatix.conference.infobooth;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.InfoBooth;

/**
 * Base of the info booth lists: the booths by sort order, a tap opens the booth's details.
 */
public class ParentActivity extends QMListActivity {

	@Override
	protected void bindListViewContents(int layout) {
		Cursor cursor = InfoBooth.getInfoBoothsList();
		// The cursor is registered under the key "infoBooths" so the base activity manages it.
		manageCursor(cursor, "infoBooths");
		String emptyMessageTitle = L.getString(L.LABEL_EMPTY_INFO_BOOTH, getString(R.string.Component_emptyMessage));
		// The empty text is the localized template filled with the component's title; no subtitle
		// is given.
		setListAdapter(new InfoBoothRowCursorAdapter(this, cursor, layout), 0,
				L.format(emptyMessageTitle, qComponent.getTitle()), "");
		mListView.setOnItemClickListener(getItemClickListener());
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The row id from the list goes to the details screen as "ID".
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "InfoBoothDetails");
			}
		};
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
}
