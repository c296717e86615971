/*
 * Loader-driven version of the video list. getLoaderContents supplies the cursor from
 * Video.getVideosListByTitle, getLoaderHelper supplies a CursorLoaderHelperImpl, and
 * createListAdapter wraps a cursor in a VideoRowCursorAdapter with the video_row layout.
 * onLoaderFinish installs the helper's adapter with a localized empty message and attaches the tap
 * handler. The handler opens YouTube links through an ACTION_VIEW intent and other links in the
 * device browser, then reports analytics.
 */
package com.dralatix.conference.video;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.video.adapter.VideoRowCursorAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Video;
import com.dralatix.utility.ActivityUtility;

public class VideosListFragment extends QMListLoaderFragment<QMCursorAdapter,Cursor> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment adds no options menu entries.
        setHasOptionsMenu(false);
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected int getRowLayout() {
        return R.layout.video_row;
    }

    /**
     * Left empty because in this class the adapter is set in onLoaderFinish.
     */
    @Override
    protected void bindListViewContents(int layout) {
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {

        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Video video = new Video(id);
                String url = video.getString("AndroidUrl");

                // Substring test: any URL containing "youtube" uses the intent, and everything
                // else goes to the browser.
                if(url.contains("youtube")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch(Exception e) {
                        // getActivity() supplies the Context, since a fragment is not a Context
                        // itself.
                        ActivityUtility.showShortToastMessage(getActivity(), "No activity found to handle " +url);
                    }
                } else {
                    ActivityUtility.openInDeviceBrowser(getActivity(), url);
                }

                reportAnalytics("details:primary", video.getObjectId());

                video.invalidate();

            }
        };
    }

    @Override
    public Cursor getLoaderContents() {
        return Video.getVideosListByTitle();
    }

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        String emptyMessageTitle = L.getString(L.LABEL_EMPTY_VIDEOS, getString(R.string.Component_emptyMessage));
        // The adapter is taken from mLoaderHelper rather than built from data here, and the empty
        // message is formatted with the component title.
        setListAdapter(mLoaderHelper.getAdapter(), 0, L.format(emptyMessageTitle, qComponent.getTitle()), "");
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        // Uses getRowLayout so that the row layout is defined in one place.
        return new VideoRowCursorAdapter(mContext,data, getRowLayout(), mListView);
    }

    @Override
    public boolean shouldReportAnalytics() {
        return true;
    }

}
