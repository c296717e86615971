/*
 * Hosts the article list as a fragment inside the basic fragment layout. It shows no options menu
 * and reports no analytics itself, while the hosted fragment returns true from its own
 * shouldReportAnalytics.
 */
package com.dralatix.conference.articles.view;

import android.os.Bundle;
import android.view.Menu;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class ArticlesFragmentActivity extends QMActionBarFragmentActivity {


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
    public boolean shouldReportAnalytics(){
        return false;
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        // After a configuration change the fragment manager restores the earlier fragment into
        // R.id.content, so this check keeps a second list from being added over it.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            // Passing null leaves the fragment without arguments; getMainFragment is the path that
            // supplies component_id and snapEventAppId.
            ArticlesListFragment articlesListFragment = ArticlesListFragment.newInstance(null);
            getSupportFragmentManager().beginTransaction().add(R.id.content, articlesListFragment).commit();
        }
    }
}
