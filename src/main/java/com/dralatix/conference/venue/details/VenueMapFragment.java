/*
 * Reuses the venue details screen for a map view. It hides the info block and the name, address,
 * city/state, phone and website views, leaving the rest of the venue_details layout visible, and
 * it turns analytics off.
 */
package com.dralatix.conference.venue.details;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dralatix.maritz.ford2014.R;

public  class VenueMapFragment extends ParentDetailsActivity {

    private static String TAG = VenueMapFragment.class.getName();
    private View venueDetailsInfoLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venue_details);

        // setupActivity runs after setContentView because its findViewById lookups need the
        // inflated venue_details layout.
        setupActivity();

        mName.setVisibility(View.GONE);
        mAddress.setVisibility(View.GONE);
        mCityState.setVisibility(View.GONE);
        mPhone.setVisibility(View.GONE);
        mWebsite.setVisibility(View.GONE);
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        venueDetailsInfoLayout = (View) findViewById(R.id.venueDetailsInfoLayout);
        venueDetailsInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Left empty, so requests to add middle bar buttons have no effect on this screen.
     */
    @Override
    public void setCenterMiddleBarButton(Context c, String name) {

    }

    @Override
    public void setLeftMiddleBarButton(Context c, String name) {

    }

    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }
}
