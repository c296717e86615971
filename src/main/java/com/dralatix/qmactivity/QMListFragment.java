package com.dralatix.qmactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * Base list fragment: the fragment twin of QMListActivity. Its layout holds the list and an empty
 * state (a message, or an icon with a title and a subtitle) shown instead of the list when the
 * adapter has no rows. refresh() rebinds the rows with the row layout.
 */
public abstract class QMListFragment extends QMFragment {

	protected ListView mListView;
	protected TextView mEmptyListTextView;
	protected View mEmptyDetailsView;
	protected Cursor mCursor;
	protected int mListPositionToRemember = 0;

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky;
	}

	/**
	 * The layout of one row, handed to bindListViewContents.
	 */
	protected int getRowLayout() {
		return 0;
	}

	protected abstract void bindListViewContents(int rowLayout);

	protected abstract AdapterView.OnItemClickListener getOnItemClickListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setupBaseListFragment();
		return mView;
	}

	protected void setupBaseListFragment() {
		mListView = (ListView) mView.findViewById(R.id.listView);
		mEmptyListTextView = (TextView) mView.findViewById(R.id.empty);
		mEmptyDetailsView = mView.findViewById(R.id.emptyDetailsView);
	}

	@Override
	public void refresh() {
		bindListViewContents(getRowLayout());
	}

	protected void setListAdapter(BaseAdapter adapter, String headerMessage) {
		setListAdapter(adapter, 0, null, headerMessage);
	}

	/**
	 * Shows the rows, or the empty state built from the icon, title and message when there are
	 * none.
	 */
	protected void setListAdapter(BaseAdapter adapter, int drawableId, String headerTitle, String headerMessage) {
		if (adapter == null || adapter.getCount() == 0) {
			setListHeaderMessage(drawableId, headerTitle, headerMessage);
		} else {
			showListView();
		}
		mListView.setAdapter(adapter);
	}

	private void setListHeaderMessage(int drawableId, String headerTitle, String headerMessage) {
		if (TextUtils.isEmpty(headerTitle) && TextUtils.isEmpty(headerMessage)) {
			return;
		}
		if (mEmptyDetailsView != null) {
			mEmptyDetailsView.setBackgroundColor(QMDefaultStyleSheet.getBackgroundColor());
			ImageView icon = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
			TextView title = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
			TextView subtitle = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);
			if (drawableId != 0) {
				icon.setImageResource(drawableId);
				icon.setVisibility(View.VISIBLE);
			} else {
				icon.setVisibility(View.GONE);
			}
			TextUtility.setTextStylePrimary(title);
			TextUtility.setTextStylePrimary(subtitle);
			TextUtility.setText(title, headerTitle);
			TextUtility.setText(subtitle, headerMessage);
			mEmptyDetailsView.setVisibility(View.VISIBLE);
		} else {
			TextUtility.setText(mEmptyListTextView, headerMessage);
			TextUtility.setViewVisibility(mEmptyListTextView, View.VISIBLE);
		}
		mListView.setVisibility(View.GONE);
	}

	protected void showListView() {
		mListView.setVisibility(View.VISIBLE);
		TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
		TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
	}

	@Override
	public void onDestroy() {
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		super.onDestroy();
	}
}
