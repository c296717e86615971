/*
 * Shows a list of document categories. Above the category rows sit a clickable "All documents" row
 * and a "Categories" header that can't be clicked. Tapping a row opens the "DocumentListing"
 * screen, either with no category or with the tapped row's category as filter and title. onCreate
 * sets the layout, hides the banner image, adds both header views in setupActivity, then passes
 * the row layout to setRowContentView. bindListViewContents swaps in a fresh category cursor and
 * wires the click listener, and the activity closes the cursor it holds before replacing it and in
 * onDestroy.
 */
package com.dralatix.conference.document;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.ad.RotatingBannerAds;
import com.dralatix.conference.document.adapter.DocumentTracksRowCursorAdapter;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;

public class DocumentTracksActivity extends QMListActivity {

    /**
     * Cursor behind the category rows, owned here: closed before each rebind and again in
     * onDestroy.
     */
    private Cursor mCursor;

    private RotatingBannerAds mBanners;
    private DocumentTracksRowCursorAdapter cursorAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);

        // mBannerAdImageView is inherited; it is hidden so this screen shows no banner image.
        mBannerAdImageView = (ImageView) findViewById(R.id.mainBannerAd);
        mBannerAdImageView.setVisibility(View.GONE);


        // Header views are added in setupActivity. On older Android releases
        // ListView.addHeaderView must come before setAdapter, which bindListViewContents calls.
        setupActivity();
        setRowContentView(R.layout.list_subtitle_row);

    }

    protected void setupActivity() {

        super.setupActivity();

        setBackground(R.drawable.bg_views_default);

        LayoutInflater inflater = getLayoutInflater();

        // "All documents" row at the top of the list
        View scheduleView = inflater.inflate(R.layout.generic_row, null);
        TextView tv = (TextView) scheduleView.findViewById(R.id.generic_text);
        tv.setText(L.getString(this, L.BUTTON_ALL_DOCUMENTS, R.string.BUTTON_ALL_DOCUMENTS));
        tv.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
        tv.setPadding(0, 8, 2, 8);

        ImageView iv = (ImageView) scheduleView.findViewById(R.id.generic_image);
        iv.setVisibility(View.GONE);

        mListView.addHeaderView(scheduleView);

        View header = inflater.inflate(R.layout.header_row, null);
        TextView tvHeader = (TextView) header.findViewById(R.id.headerTextView);

        tvHeader.setText("Categories");

        // Passing false for isSelectable keeps position 1 from firing onItemClick, so only
        // position 0 and the cursor rows from position 2 onward reach the listener.
        mListView.addHeaderView(header, null, false);

    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The listing belongs to this screen's component, whose title its empty state shows.
                bundle.putInt("component_index", getComponentIndex());

                try {
                    // Position 0 adds no category key to the bundle, so the listing gets no
                    // filter.
                    if(position == 0) {
                    bundle.putString("activity_title", L.getString(DocumentTracksActivity.this, L.BUTTON_ALL_DOCUMENTS, R.string.BUTTON_ALL_DOCUMENTS));
                    launchDetailsActivity(bundle, "DocumentListing");
                } else {
                    
                        // For cursor rows, id is the adapter's row id. The Document loaded with it
                        // supplies categoryType, which serves as the filter key, the screen title
                        // and the analytics event name.
                        Document track = new Document(id);
                        bundle.putString(QMBundleKeys.DOCUMENT_TRACKS_CATEGORY_TYPE, track.getString("categoryType"));
                        bundle.putString("activity_title", track.getString("categoryType"));
                        QuickAnalytics.reportEvent(track.getString("categoryType"), "");
                            track.invalidate();
                        
                        launchDetailsActivity(bundle, "DocumentListing");
                }
                } catch (Exception ex) {
                    // Any failure while loading the row is logged at debug level and no screen is
                    // opened.
                    QL.with(this).d(ex.getMessage());
                }

            }
        };

    }

    protected void bindListViewContents(int rowLayoutId) {

        // Closes the previous cursor before querying again, so repeated binds don't leak cursors.
        if (mCursor != null) {
            mCursor.close();
        }

        // One cursor row per document category.
        mCursor = Document.getDocumentsListGroupedByCategory();
        cursorAdapter = new DocumentTracksRowCursorAdapter(this, mCursor, rowLayoutId);


        mListView.setAdapter(cursorAdapter);


        mListView.setOnItemClickListener(getItemClickListener());

    }

    @Override
    protected void bindContents() {

    }



    @Override
    protected void styleViews() {

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Banner rotation runs only between onStart and onStop, and only once a banner set exists.
        if (mBanners != null) {

            mBanners.startRotate();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mBanners != null) {

            mBanners.stopRotate();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
