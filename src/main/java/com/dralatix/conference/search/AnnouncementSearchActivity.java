/*
 * Gives the base search screen one announcement adapter whose filter runs in two steps. It first
 * reads the current announcements and matches their titles against the query in Java, ignoring
 * case. It then queries the table again for just the matching row ids, ordered by scheduled date
 * and then time, newest first. Tapping a result opens the announcement's details.
 */
package com.dralatix.conference.search;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;

import com.dralatix.conference.announcement.adapter.AnnouncementRowCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Announcement;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Announcement search by title among the announcements the list shows now, with no filter
 * choices. A tapped row opens "AnnouncementDetails" with the row id under "ID".
 */
public class AnnouncementSearchActivity extends SearchActivity {

	@Override
	public void setupActionItems() {
		//no filters
	}

	@Override
	public void setupAdapters() {
		// The adapter starts with no cursor; its rows come only from the filter below.
		mCurrentAdapter = new AnnouncementRowCursorAdapter(this, null, R.layout.cards_row, true, true);
		mCurrentAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// A null query becomes "", and an empty string is contained in every title, so all
				// current announcements show.
				return getCurrentAnnouncementsFilterByTitle(constraint == null ? "" : constraint.toString());
			}
		});
	}

	/**
	 * The current announcements (as Announcement.getCurrentAnnouncements gives them) whose title
	 * holds the text, newest first.
	 */
	private static Cursor getCurrentAnnouncementsFilterByTitle(String text) {
		Cursor current = Announcement.getCurrentAnnouncements();
		ArrayList<String> ids = new ArrayList<String>();
		for (Announcement announcement : Announcement.getAnnouncements(current)) {
			// Lower-casing both sides makes "Lunch" match "lunch" and "LUNCH".
			if (announcement.getString("title").toLowerCase().contains(text.toLowerCase())) {
				ids.add(String.valueOf(announcement.getId()));
			}
		}
		// The source cursor is closed before the second query; the cursor returned by that query
		// goes to the adapter.
		current.close();
		// One placeholder per matched id, for example three ids give "_id IN (?,?,?)" with the ids
		// bound as arguments.
		return new ActiveRecord.QueryBuilder()
				.setSelect("*")
				.setFrom(Announcement.TABLE_NAME)
				.setWhereWithArgs("_id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")", ids.toArray(new String[ids.size()]))
				.setOrderBy(Announcement.ScheduledDate + " DESC", Announcement.ScheduledTime + " DESC")
				.execute();
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "AnnouncementDetails");
			}
		};
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		// The hint is set after super.bindContents, which does nothing in the base class.
		mSearchEditText.setHint(L.getString(this, L.LABEL_SEARCH, R.string.Search));
	}
}
