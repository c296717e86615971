/*
 * Hosts the attendee list screen. onCreate sets the basic list layout, then calls setupActivity,
 * bindContents and styleViews in that order. bindContents places one AttendeesListFragment into
 * R.id.content. The activity does not report analytics; the fragment reports them instead. Search
 * opens the configured component's search intent.
 */
package com.dralatix.conference.attendees.view;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class AttendeesFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_fragment_activity_basic);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void bindContents() {
        // After recreation the fragment manager has already restored the fragment, and adding
        // another would stack a second list.
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            return;
        }
        AttendeesListFragment frag = AttendeesListFragment.newInstance(null);
        getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
    }

    @Override
    protected void styleViews() {
    }

    @Override
    public void launchSearchView() {
        Intent i = qpComponent.getSearchIntent(this);
        startActivity(i);
    }
}
