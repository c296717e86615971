/*
 * Shows a venue's description as web content. onCreate builds the Venue from the intent's "ID"
 * extra, and setupActivity also looks up an empty-state text view. bindContents then puts a
 * QMWebFragment holding the description into the content container.
 */
package com.dralatix.conference.venue.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;

public class VenueInfoFragment extends QMWebActivity {

    private Venue venue;
    private TextView mEmptyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Bundle.getLong returns 0 when the "ID" key is absent, so the venue is then built with id
        // 0.
        long _id = getIntent().getExtras().getLong("ID");
        venue = new Venue(_id);
        // venue is assigned before super.onCreate, so it is already set if the base class binds
        // contents during its own onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mEmptyTextView = (TextView) findViewById(R.id.emptyTextView);
    }

    @Override
    protected void bindContents() {
        // A fragment already in the container, such as one restored after the activity is
        // recreated, stops a second one being added.
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            return;
        }
        String content = venue.getString("description");
        QPWebViewBundleBuilder webViewBundleBuilder = new QPWebViewBundleBuilderImpl();

        // A null or empty description adds no fragment and leaves the container empty.
        if(!TextUtils.isEmpty(content)) {
            Bundle bundle = webViewBundleBuilder.content(content).build();
            QMWebFragment frag = QMWebFragment.newInstance(bundle);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, frag)
                    .commit();
        }
    }
}
