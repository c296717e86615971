/*
 * Binds sponsor rows from a cursor and groups them under headers. Each bind builds a Sponsor at
 * the cursor's position, sets the name, and loads the logo through AQuery with a default image. A
 * row's header text is its sponsorType, and its header id is that text's hash. Filtering works as
 * in the speaker adapter but matches names only.
 */
package com.dralatix.conference.sponsor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.TextUtility;

/**
 * Sponsor rows (logo and name) grouped under their sponsor type; filtering searches the names.
 */
public class SponsorRowCursorAdapter extends QMCursorAdapter {

	public SponsorRowCursorAdapter(Context context, Cursor c, int layout, boolean autoRequery, boolean allowItemClick) {
		super(context, c, layout, autoRequery, allowItemClick);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Sponsor sponsor = new Sponsor(cursor, cursor.getPosition());
		TextUtility.setText((TextView) view.findViewById(R.id.sponsorRowName), sponsor.getString("name"));
		// In AQuery's image call the two true flags turn on memory and file caching, 0 asks for no
		// downsampling, and the drawable is the fallback image.
		new AQuery(context).id((ImageView) view.findViewById(R.id.sponsorRowLogo)).image(sponsor.getString("imageUrl"), true, true, 0,
				R.drawable.image_sponsor_default);
	}

	@Override
	protected void styleContents() {
	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose sponsorType strings are equal get the same header id.
		return getHeaderViewText(position).hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		// The Sponsor is read from the adapter's own cursor at the requested position, not from
		// the row currently being bound.
		return new Sponsor(getCursor(), position).getString("sponsorType");
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		// A null constraint is turned into an empty string before the name search runs.
		Cursor cursor = Sponsor.getSponsorsListFilterByName(constraint == null ? "" : constraint.toString());
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
