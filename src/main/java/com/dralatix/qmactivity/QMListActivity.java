/*
 * Base for list screens. setupActivity finds the list, banner and empty-state views. Subclasses
 * bind rows through bindListViewContents and install an adapter with setListAdapter, which shows
 * either the list or an empty-state view depending on the row count. The scroll position, as the
 * first visible index plus the pixel offset of the top child, is captured in onPause, carried
 * through instance state and reapplied by goToListViewPosition. refresh rebinds only after
 * setRowContentView has recorded a row layout.
 */
package com.dralatix.qmactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public abstract class QMListActivity extends QMActionBarFragmentActivity {
    protected ListView mListView;
    protected View emptyListHeaderView;
    protected BaseAdapter mAdapter;
    protected ImageView mBannerAdImageView;
    protected View mEmptyDetailsView;
    protected TextView mEmptyListTextView;

    /**
     * Called with the row layout by setRowContentView and again by refresh.
     */
    protected abstract void bindListViewContents(int layout);

    /**
     * Holds callbacks whose three methods all do nothing; onCreateLoader returns null.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;
    /**
     * Remains -1 until setRowContentView runs; refresh treats -1 as "no layout yet" and skips
     * rebinding.
     */
    private int mLayout = -1;

    public static final int NONE = 0;
    /**
     * Index of the first visible row and the top child's pixel offset, used together by
     * setSelectionFromTop.
     */
    protected int mListPositionToRemember = 0;
    protected int mListPositionOffset = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mListPositionToRemember = savedInstanceState.getInt("activityListLastKnownPosition", 0);
            mListPositionOffset = savedInstanceState.getInt("activityListLastKnownPositionPixelOffset",
                    0);
        }
        mLoaderCallbacks = getLoaderCallbacks();
    }

    private LoaderManager.LoaderCallbacks<Cursor> getLoaderCallbacks() {
        return new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                /*
                 * method intentionally left blank override it
                 */
                return null;

            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                /*
                 * method intentionally left blank override it
                 */

            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                /*
                 * method intentionally left blank override it
                 */

            }

        };
    }

    public abstract AdapterView.OnItemClickListener getItemClickListener();

    @Override
    protected void onPause() {
        super.onPause();

        if (mListView != null) {
            mListPositionToRemember = mListView.getFirstVisiblePosition();
            if (mListView.getAdapter() != null && !mListView.getAdapter().isEmpty() && mListView.getChildAt(0) != null) {
                mListPositionOffset = mListView.getChildAt(0).getTop();
            }
        }
    }

    protected void hideHeader() {
        TextUtility.setViewVisibility(findViewById(R.id.headerBarLayout), View.GONE);
    }

    /**
     * The cursor must be non-null; only its row count is read and reported through QL.
     */
    public final void showCursorCount(final Cursor cursor, String tag) {
        if (cursor.getCount() == 0) {
            QL.with(this).i("No "+tag+"found in the database");
        } else {
            QL.with(this).i(cursor.getCount() + tag+" found");
        }
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mListView = (ListView)findViewById(R.id.listView);
        mBannerAdImageView = (ImageView)findViewById(R.id.mainBannerAd);
        mEmptyListTextView = (TextView)findViewById(R.id.empty);
        mEmptyDetailsView = findViewById(R.id.emptyDetailsView);
    }

    /**
     * Posting defers the call until after the pending layout pass, so the list has rows to select.
     * It needs mListView to have been found in setupActivity.
     */
    protected void goToListViewPosition() {
        // restore the remembered position once the list has been laid out
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelectionFromTop(mListPositionToRemember, mListPositionOffset);
            }
        });
    }

    /**
     * Shows no icon and no title in the empty state.
     */
    protected void setListAdapter(final BaseAdapter adapter, final String headerMessage) {
        setListAdapter(adapter, 0, null, headerMessage);
    }

    /**
     * The adapter is installed even when it is null or empty. The empty state appears only when
     * setListHeaderMessage receives a non-empty title or message; otherwise the visibility is left
     * unchanged.
     */
    protected void setListAdapter(final BaseAdapter adapter, int drawableId, String headerTitle,
                                  final String headerMessage) {

        mAdapter = adapter;

        if (adapter == null || adapter.getCount() == 0) {
            ActivityUtility.showDebugMessage(this, "Nothing found in db");
            setListHeaderMessage(drawableId, headerTitle, headerMessage);
        } else {
            ActivityUtility.showDebugMessage(this, adapter.getCount() + " rows found");
            showListView();
        }

        mListView.setAdapter(adapter);
    }

    /**
     * Does nothing when both texts are empty. With mEmptyDetailsView present, the icon shows only
     * for a non-zero drawableId. Without that view, only the message goes into mEmptyListTextView
     * and the title is not shown.
     */
    protected void setListHeaderMessage(int drawableId, String headerTitle, String headerMessage) {
        if (!TextUtils.isEmpty(headerTitle) || !TextUtils.isEmpty(headerMessage)) {
            if (mEmptyDetailsView != null) {
                mEmptyDetailsView.setBackgroundColor(QMDefaultStyleSheet.getBackgroundColor());

                ImageView icon =
                        (ImageView)mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
                TextView title = (TextView)mEmptyDetailsView.findViewById(R.id.title_textView);
                TextView subtitle = (TextView)mEmptyDetailsView.findViewById(R.id.subtitle_textView);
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
            } else {
                TextUtility.setText(mEmptyListTextView, headerMessage);
            }
            showEmptyTextView();
        }
    }

    @Override
    public void refresh() {
        if (mLayout == -1) {
            ActivityUtility.showDebugMessage(this, "super.bindListViewContents(layout) must be called");
        } else {
            QMCommon.refresh(this);
            bindListViewContents(mLayout);
        }
    }

    /**
     * Subclasses call this to record the row layout; refresh does nothing useful until it has.
     */
    public void setRowContentView(int layout) {
        mLayout = layout;
        bindListViewContents(layout);
    }

    protected int getRowLayout() {
        return mLayout;
    }

    protected void showListView() {
        mListView.setVisibility(View.VISIBLE);
        TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
        TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
    }

    /**
     * Hides the list and shows mEmptyDetailsView when the layout has one, otherwise the plain
     * empty text view.
     */
    protected void showEmptyTextView() {
        mListView.setVisibility(View.GONE);
        if (mEmptyDetailsView == null) {
            TextUtility.setTextVisibility(mEmptyListTextView, View.VISIBLE);
            TextUtility.setTextVisibility(mEmptyDetailsView, View.GONE);
        } else {
            TextUtility.setTextVisibility(mEmptyListTextView, View.GONE);
            TextUtility.setTextVisibility(mEmptyDetailsView, View.VISIBLE);
        }

    }

    /**
     * Hides the list and both empty-state views.
     */
    protected void showLoadingLayout() {
        mListView.setVisibility(View.GONE);
        if (mEmptyDetailsView == null) {
            TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
            TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
        } else {
            TextUtility.setViewVisibility(mEmptyListTextView, View.GONE);
            TextUtility.setViewVisibility(mEmptyDetailsView, View.GONE);
        }

    }

    @Override
    protected String getAnalyticsViewKey() {
        return "listing:primary";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activityListLastKnownPosition", mListPositionToRemember);
        outState.putInt("activityListLastKnownPositionPixelOffset", mListPositionOffset);
    }


}
