/*
 * Keeps one list of cards, mFeedItems, which FeedAdapter shows and FeedLoadTask fills. Each task
 * asks the aggregator for the next page in the background and appends it on the UI thread. At most
 * one task runs, held in mLoadTask; loadNextPage starts one only when none is running, whether the
 * scroll listener or a refresh calls it. Picking a filter sets it on the aggregator, shows its
 * title and refreshes, which clears the list and loads from the first page.
 */
package com.dralatix.conference.activityFeed;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralatix.conference.activityFeed.dataSource.DataSource;
import com.dralatix.conference.activityFeed.dataSource.DataSourceAggregator;
import com.dralatix.conference.activityFeed.dataSource.DataSourceFeedItemLink;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.twitter.TwitterHelper;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;

/**
 * The activity feed: the cards of every enabled source in one list, highest priority first, a page
 * at a time; the next page loads when the list is scrolled to its end. The action bar shows the
 * filter, which offers the sources whose type is shown in the filter.
 */
public class ActivityFeedFragment extends QMListFragment {

	private DataSourceAggregator mDataSourceAggregator;
	private final ArrayList<FeedItem> mFeedItems = new ArrayList<FeedItem>();
	private BaseAdapter mFeedAdapter;
	private FeedLoadTask mLoadTask;
	/**
	 * Set when a refresh comes while a page is loading. That page belongs to the old list, so its
	 * result is thrown away and a load from the first page follows.
	 */
	private boolean mDiscardLoad = false;
	/**
	 * True only when the last page came back full; scrolling to the end then asks for another
	 * page.
	 */
	private boolean mHasMorePages = false;
	private TextView mFilterView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDataSourceAggregator = new DataSourceAggregator(mContext, qpSnapEvent, false);
		TwitterHelper.getInstance(mContext).setDataSourceAggregator(mDataSourceAggregator);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		mFeedAdapter = new FeedAdapter();
		mListView.setAdapter(mFeedAdapter);
		mListView.setOnItemClickListener(getOnItemClickListener());
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires once the last row is visible: with 12 rows, first visible 8 and 4 visible,
				// 8 + 4 >= 12 loads a page. The count check keeps an empty list from asking.
				// loadNextPage ignores the repeated calls that arrive while a page loads.
				if (mHasMorePages && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadNextPage();
				}
			}
		});
		mFilterView = (TextView) inflater.inflate(R.layout.activity_feed_filter, null);
		mFilterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});
		setActionBarCustomView(mFilterView);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The feed starts again after a Twitter login asked for it.
		if (mFeedItems.isEmpty() || mDataSourceAggregator.isReset()) {
			refresh();
		}
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * The feed again from its first page. A page still loading is dropped.
	 */
	@Override
	protected void bindListViewContents(int rowLayout) {
		mFeedItems.clear();
		mFeedAdapter.notifyDataSetChanged();
		// While a task runs, loadNextPage below does nothing. That task's onPostExecute sees the
		// flag and starts the first-page load instead.
		mDiscardLoad = mLoadTask != null;
		loadNextPage();
	}

	private void loadNextPage() {
		if (mLoadTask == null) {
			// The list is empty only after a clear, so an empty list means starting again from the
			// first page.
			mLoadTask = new FeedLoadTask(mFeedItems.isEmpty());
			mLoadTask.execute();
		}
	}

	private void showFilterDialog() {
		final ArrayList<DataSourceFeedItemLink.ComponentType> types = new ArrayList<DataSourceFeedItemLink.ComponentType>();
		final ArrayList<String> titles = new ArrayList<String>();
		// Index 0 is All, with a null type. types and titles are filled in step, so the tapped
		// index which picks both.
		types.add(null);
		titles.add(getString(R.string.ActivityFeed_filterAll));
		for (DataSourceFeedItemLink.ComponentType type : DataSourceFeedItemLink.ComponentType.values()) {
			if (type.getDisplayInFilter()) {
				types.add(type);
				titles.add(type.getDefaultTitle());
			}
		}
		ActivityUtility.getAlertDialogBuilder(mContext)
				.setTitle(L.getString(mContext, L.LABEL_FILTER, R.string.LABEL_FILTER))
				.setItems(titles.toArray(new String[titles.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDataSourceAggregator.setFilter(types.get(which));
						mFilterView.setText(titles.get(which));
						refresh();
					}
				}).show();
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes mFeedItems directly, the same list the adapter
				// counts, and each card handles its own tap.
				mFeedItems.get(position).onItemClick(mContext);
			}
		};
	}

	private class FeedAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFeedItems.size();
		}

		@Override
		public FeedItem getItem(int position) {
			return mFeedItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each card shows one section of the layout, so cards are not reused for others.
			View view = LayoutInflater.from(mContext).inflate(R.layout.activity_feed_card, parent, false);
			mFeedItems.get(position).populateView(view);
			return view;
		}
	}

	private class FeedLoadTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {
		private final boolean mFromFirstPage;

		FeedLoadTask(boolean fromFirstPage) {
			mFromFirstPage = fromFirstPage;
		}

		@Override
		protected ArrayList<FeedItem> doInBackground(Void... nothing) {
			return mDataSourceAggregator.getNextFeedItems(mFromFirstPage);
		}

		@Override
		protected void onPostExecute(ArrayList<FeedItem> page) {
			// Cleared first, so that loadNextPage, whether called here or from the next scroll,
			// can start a new task.
			mLoadTask = null;
			if (mDiscardLoad) {
				mDiscardLoad = false;
				loadNextPage();
				return;
			}
			// A page shorter than DataSource.NUMBER_ITEMS_DISPLAYED is taken as the last one, so
			// paging stops until the next refresh.
			mHasMorePages = page.size() == DataSource.NUMBER_ITEMS_DISPLAYED;
			mFeedItems.addAll(page);
			mFeedAdapter.notifyDataSetChanged();
		}
	}
}
