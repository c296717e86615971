/*
 * Shows the info booth list in a sticky list layout, binding it with the info booth row layout
 * after the activity setup has run.
 */
package com.dralatix.conference.infobooth;

import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;

public class InfoBoothsActivity extends ParentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();       
        bindListViewContents(R.layout.info_booth_row);
    }
}
