/*
 * Drives a list screen from one support loader with id 0: onActivityCreated starts it, refresh()
 * restarts it, and each finished load replaces mAdapter with a newly built adapter. The nested
 * loader calls back into the fragment for its data and caches the last result. When it starts
 * again after a stop, it hands that result back instead of loading again.
 */
package com.dralatix.qmactivity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;

import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.quickstart.configuration.QMComponent;

/**
 * A list fragment filled by a support loader: getLoaderContents runs on the loader's thread, then
 * on the main thread createListAdapter builds the adapter, the loader helper keeps it and
 * onLoaderFinish shows it. refresh() loads again.
 */
public abstract class QMListLoaderFragment<A extends BaseAdapter, D> extends QMListFragment {

	private static final int LOADER_ID = 0;

	protected A mAdapter;
	protected LoaderAdapterHelper<A, D> mLoaderHelper;

	protected abstract LoaderAdapterHelper<A, D> getLoaderHelper();

	public abstract D getLoaderContents();

	protected abstract A createListAdapter(D contents);

	protected abstract void onLoaderFinish(D contents);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, before onActivityCreated starts the loader, so onLoadFinished can hand the
		// adapter to the helper.
		mLoaderHelper = getLoaderHelper();
		// Without component arguments, the fragment shows the host screen's component.
		if (qComponent == null && getActivity() instanceof QMActionBarFragmentActivity) {
			int hostIndex = ((QMActionBarFragmentActivity) getActivity()).getComponentIndex();
			// A negative index leaves qComponent null.
			if (hostIndex >= 0) {
				qComponent = QMComponent.getComponentWithIndex(hostIndex);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses a loader that already has this id, for example after a configuration
		// change, so its cached contents are delivered without a new load.
		getLoaderManager().initLoader(LOADER_ID, null, mLoaderCallbacks);
	}

	/**
	 * Left empty: the adapter comes from createListAdapter once a load finishes.
	 */
	@Override
	protected void bindListViewContents(int rowLayout) {
	}

	@Override
	public void refresh() {
		// A fragment already taken off its screen has no loader to restart.
		if (isAdded()) {
			// restartLoader drops the old loader and its cached contents, so getLoaderContents
			// runs again.
			getLoaderManager().restartLoader(LOADER_ID, null, mLoaderCallbacks);
		}
	}

	private final LoaderManager.LoaderCallbacks<D> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<D>() {

		@Override
		public Loader<D> onCreateLoader(int id, Bundle args) {
			// The loader keeps the fragment so that loadInBackground can call back into
			// getLoaderContents.
			return new ContentsLoader<D>(mContext, QMListLoaderFragment.this);
		}

		@Override
		public void onLoadFinished(Loader<D> loader, D data) {
			// Each load gets a new adapter rather than updating the old one.
			mAdapter = createListAdapter(data);
			mLoaderHelper.setAdapter(mAdapter);
			onLoaderFinish(data);
		}

		@Override
		public void onLoaderReset(Loader<D> loader) {
		}
	};

	private static class ContentsLoader<D> extends AsyncTaskLoader<D> {
		private final QMListLoaderFragment<?, D> mFragment;
		private D mContents;

		ContentsLoader(Context context, QMListLoaderFragment<?, D> fragment) {
			super(context);
			mFragment = fragment;
		}

		@Override
		protected void onStartLoading() {
			// Contents of null count as not loaded, so they are fetched again on every start.
			if (mContents != null) {
				deliverResult(mContents);
			} else {
				forceLoad();
			}
		}

		@Override
		public void deliverResult(D contents) {
			// Kept even while stopped, so the next onStartLoading can deliver them at once.
			mContents = contents;
			if (isStarted()) {
				super.deliverResult(contents);
			}
		}

		@Override
		public D loadInBackground() {
			// Runs off the main thread, so getLoaderContents must not touch views.
			return mFragment.getLoaderContents();
		}
	}
}
