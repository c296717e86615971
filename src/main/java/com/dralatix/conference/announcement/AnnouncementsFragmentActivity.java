/*
 * Hosts the announcement list screen. onCreate sets a layout with a content container, and
 * bindContents places an AnnouncementsListFragment in it. The search action opens the announcement
 * search screen.
 */
package com.dralatix.conference.announcement;

import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class AnnouncementsFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_fragment_activity_basic);
        
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void launchSearchView() {
        launchDetailsActivity(new Bundle(), "AnnouncementSearch");
    }

    @Override
    protected void bindContents() {
        // After a configuration change the fragment manager puts the earlier fragment back into
        // R.id.content, so adding another here would stack a second list.
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            return;
        }
        AnnouncementsListFragment frag = AnnouncementsListFragment.newInstance(null);
        getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
    }

}
