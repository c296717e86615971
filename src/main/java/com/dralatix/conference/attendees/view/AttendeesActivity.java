/*
 * Deprecated entry point that behaves exactly like AttendeesFragmentActivity, adding nothing
 * beyond the inherited onCreate.
 */
package com.dralatix.conference.attendees.view;

import android.os.Bundle;

/**
 * @deprecated use
 *             {@link AttendeesFragmentActivity}
 *             {@link AttendeesListFragment}
 * 
 */
@Deprecated
public class AttendeesActivity extends AttendeesFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
