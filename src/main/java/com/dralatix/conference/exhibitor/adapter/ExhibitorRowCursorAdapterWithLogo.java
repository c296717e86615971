/*
 * Binds each cursor row to an exhibitor row and gives the list section headers keyed by the hash
 * of the category text. Filtering runs in runQueryOnBackgroundThread. A set FilterQueryProvider
 * takes precedence; otherwise the search type picks one of six Exhibitor queries. The result count
 * is then posted through sendMessageHandle before the cursor is returned.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.utility.TextUtility;

/**
 * Exhibitor rows with the company's logo, grouped under their category. The search type picks the
 * filter: 0 company, 1 country, 2 location, 3 booth number, 10 company and 11 booth number of the
 * exhibitors that have a landmark on the map.
 */
public class ExhibitorRowCursorAdapterWithLogo extends QMCursorAdapter {

	private final boolean mShowLogo;

	/**
	 * With logoMode 1 the logo shows; any other value hides it.
	 */
	public ExhibitorRowCursorAdapterWithLogo(Context context, Cursor c, int layout, int logoMode) {
		super(context, c, layout, false, true);
		mShowLogo = logoMode == 1;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// A new Exhibitor is read at the cursor's current position for each row that is bound.
		bindExhibitor(context, view, new Exhibitor(cursor, cursor.getPosition()), mShowLogo);
	}

	/**
	 * Fills a row of exhibitor_row_with_logo: company, booth and logo.
	 */
	static void bindExhibitor(Context context, View view, Exhibitor exhibitor, boolean showLogo) {
		TextUtility.setText((TextView) view.findViewById(R.id.exhibitorRowCompany), exhibitor.getString(Exhibitor.Company));
		TextView booth = (TextView) view.findViewById(R.id.exhibitorRowBooth);
		// An empty booth number leaves the field blank rather than showing the label alone. A
		// booth "214" shows as the localized label, a space, then "214".
		if (TextUtility.isEmpty(exhibitor.getString(Exhibitor.BoothNumber))) {
			TextUtility.setText(booth, "");
		} else {
			TextUtility.setText(booth, L.getString(context, L.LABEL_BOOTH_NUMBER, R.string.LABEL_BOOTH_NUMBER) + " " + exhibitor.getString(Exhibitor.BoothNumber));
		}
		ImageView logo = (ImageView) view.findViewById(R.id.exhibitorRowLogo);
		// Visibility is set on every bind, so a recycled row always matches the adapter's logo
		// mode.
		logo.setVisibility(showLogo ? View.VISIBLE : View.GONE);
		if (showLogo) {
			// The image is cached in memory and on file with no target width, and the default
			// exhibitor image is the fallback.
			new AQuery(context).id(logo).image(exhibitor.getString(Exhibitor.ImageUrl), true, true, 0, R.drawable.image_exhibitor_default);
		}
	}

	@Override
	protected void styleContents() {
	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose category text is equal get the same id and so fall under one header.
		return getHeaderViewText(position).hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		return new Exhibitor(getCursor(), position).getString(Exhibitor.Category);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		// A null constraint searches with an empty string.
		String text = constraint == null ? "" : constraint.toString();
		Cursor cursor;
		// Unlisted search types, 0 among them, fall to the company-name query.
		switch (getSearchType()) {
		case 1:
			cursor = Exhibitor.getExhibitorsFilterByCountry(text);
			break;
		case 2:
			cursor = Exhibitor.getExhibitorsFilterByLocation(text);
			break;
		case 3:
			cursor = Exhibitor.getExhibitorsFilterByNumberBooth(text);
			break;
		case 10:
			cursor = Exhibitor.getExhibitorsWithLandmarkFilterByName(text);
			break;
		case 11:
			cursor = Exhibitor.getExhibitorsWithLandmarkFilterByBoothNumber(text);
			break;
		default:
			cursor = Exhibitor.getExhibitorsFilterByName(text);
			break;
		}
		// The match count is posted before the cursor is handed back.
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
