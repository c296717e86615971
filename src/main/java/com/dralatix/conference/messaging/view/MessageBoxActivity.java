/*
 * Hosts the message list for one folder: it reads the folder name from the intent extras, then
 * puts a MessageBoxFragment built from the component id and that folder into R.id.content. The
 * search action opens the "MessageSearch" details screen, tagged "Search" for analytics and
 * carrying the same folder.
 */
package com.dralatix.conference.messaging.view;

import android.os.Bundle;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class MessageBoxActivity extends QMActionBarFragmentActivity {

    private String folder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activity_basic);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With no extras, folder stays null, and that null is passed unchanged to the fragment
            // and to the search bundle.
            folder = bundle.getString("folder");
        }

        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        MessageBoxFragment messageBoxFragment = MessageBoxFragment.newInstance(qpComponent.getComponentId(), folder);

        // replace, rather than add, keeps a single fragment in the container even when onCreate
        // runs again.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, messageBoxFragment).commit();
    }

    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }

    @Override
    protected void launchSearchView() {
        Bundle bundle = new Bundle();
        bundle.putString("component_name_analytics_override", "Search");
        bundle.putString(QMBundleKeys.SEARCH_MESSAGE_FOLDER, folder);
        launchDetailsActivity(bundle, "MessageSearch");
    }
}
