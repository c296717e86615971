/*
 * Shows the messages of one folder for the current user's attendee id, loaded as a Cursor through
 * the list-loader base class and drawn by MessageRowCursorAdapter. On each onStart, if the device
 * is online, it shows the progress bar and asks the messaging component to refresh. The callback
 * then hides the bar, rebuilds the options menu and reloads the list on the UI thread. Tapping a
 * row opens the component's detail screen with the row id, folder and component id. The menu
 * offers compose, search and refresh: compose is hidden when messaging is admin-only, and refresh
 * is hidden while loading.
 */
package com.dralatix.conference.messaging.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.adapter.MessageRowCursorAdapter;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.ActivityUtility;

public class MessageBoxFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

    /**
     * Read from the arguments in onCreate and may be null; it selects the query, the row adapter,
     * the analytics names and the search filter.
     */
    protected String folder;

    public static MessageBoxFragment newInstance(Bundle bundle) {
        // Rejecting null means every instance made here has arguments; the null check in onCreate
        // covers instances the framework creates with the empty constructor.
        if (bundle == null) {
            throw new IllegalArgumentException("Bundle must not be null");
        }

        MessageBoxFragment frag = new MessageBoxFragment();
        frag.setArguments(bundle);
        return frag;
    }

    public static MessageBoxFragment newInstance(String componentId, String folder) {
        Bundle bundle = new Bundle();
        // These keys match the ones read back in onCreate and written again by the row click
        // handler.
        bundle.putString("component_id", componentId);
        bundle.putString("folder", folder);
        return MessageBoxFragment.newInstance(bundle);
    }

    // Public so the framework can re-create the fragment; callers use newInstance
    public MessageBoxFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            folder = getArguments().getString("folder");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getNewMessages();
        // The screen name is built from the folder, e.g. "Inbox" gives "MessageInbox", and a null
        // folder gives "Messagenull".
        reportAnalytics("Message" + folder, "");
    }

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        // Both localized strings fall back to the bundled string resources; the empty-box label is
        // formatted with the messages label.
        String emptyString = localer.formatWithLocalizedKey(L.LABEL_EMPTY_MESSAGE_BOX, getString(R.string.LABEL_EMPTY_MESSAGE_BOX), localer.getString(L.LABEL_MESSAGES, getString(R.string.LABEL_MESSAGES)));
        setListAdapter(mLoaderHelper.getAdapter(), emptyString);
        // The click listener is set again on every load finish, after the new adapter is in place.
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {
        return new MessageRowCursorAdapter(mContext, data, getRowLayout(), folder);
    }

    @Override
    public Cursor getLoaderContents() {
        // The query is scoped to both the folder and the signed-in user's attendee id.
        return Message.getMessagesFrom(folder, QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // id is the row id the adapter reports for the tapped row.
                bundle.putLong("ID", id);
                bundle.putString("folder", folder);
                bundle.putString("component_id", qpComponent.getComponentId());
                Intent intent = qpComponent.getDetailIntent(mContext, null);
                // The extras are added to whatever intent the component returns, after it is
                // built.
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };
    }

    @Override
    protected void styleViews() {
    }

    protected void getNewMessages() {
        // When offline, no refresh starts and the progress bar stays hidden; the list shows only
        // what the loader already has.
        if(ActivityUtility.isOnlineForAction(mContext)){
            checkingForNewMessages();
            qpComponent.refresh(getRefreshMessageCallback());
        }
    }

    protected QMCallback<Boolean> getRefreshMessageCallback() {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean completed, Exception e) {
                // An error only adds a toast; the finish step below still runs, so the progress
                // bar is cleared either way.
                if(e != null) {
                    String errorMessage = localer.getString(L.ALERT_ERROR_MESSAGE, mContext.getString(R.string.ALERT_ERROR_MESSAGE));
                    ActivityUtility.showShortToastMessage(mContext, errorMessage);
                }
                finishedCheckingForNewMessages();
            }
        };
    }

    protected void checkingForNewMessages() {
        setLoadingProgressBarVisible(true);
    }

    protected void finishedCheckingForNewMessages() {
        // The callback is not assumed to arrive on the main thread, so the view and menu updates
        // are posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingProgressBarVisible(false);
                // Rebuilding the menu re-runs getMenuItemIsVisible, so the refresh item that was
                // hidden while loading comes back.
                invalidateOptionsMenu();
                // Reloads the cursor so that refreshed messages appear in the list.
                refresh();
            }
        });
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.message_row;
    }

    protected void launchSearchView() {
        Bundle bundle = new Bundle();
        // Unlike the activity's version, the folder key is set only for a non-empty folder.
        if(!TextUtils.isEmpty(folder)) {
            bundle.putString(QMBundleKeys.SEARCH_MESSAGE_FOLDER, folder);
        }
        bundle.putString("component_name_analytics_override", "Search");
        launchDetailsActivity(bundle, "MessageSearch");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing after the super call drops any items super added, so only menu_messaging's
        // items remain.
        menu.clear();

        inflater.inflate(R.menu.menu_messaging, menu);

        MenuItem refreshItem = menu.findItem(R.id.refresh);
        refreshItem.setVisible(getMenuItemIsVisible(refreshItem.getItemId()));

        MenuItem composeItem = menu.findItem(R.id.new_message);
        composeItem.setVisible(getMenuItemIsVisible(composeItem.getItemId()));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.new_message:
                // The cast requires qpComponent to be a QPMessagingComponent or null; for null,
                // nothing is launched but the item still counts as handled.
                QPMessagingComponent qpMessaging = (QPMessagingComponent)qpComponent;
                if(qpMessaging != null) {
                    Intent intent = qpMessaging.getMessageComposeIntentForRecipient(mContext, null);
                    startActivity(intent);
                }
                result = true;
                break;
            case R.id.search:
                launchSearchView();
                // the search item is also passed on to the default handling
                result = super.onOptionsItemSelected(item);
                break;
            case R.id.refresh:
                // A manual refresh takes the same path as onStart, including the online check.
                getNewMessages();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemId) {
        boolean result;

        switch (itemId) {
            case R.id.new_message:
                QPMessagingComponent qpMessaging = (QPMessagingComponent)qpComponent;
                boolean isVisible = false;
                if(qpMessaging != null) {
                    isVisible = qpMessaging.isMessagingTypeAdminOnly();
                }
                // Compose is shown unless messaging is admin-only; a null component counts as not
                // admin-only, so compose is shown.
                result = isVisible ? false : true;
                break;
            case R.id.refresh:
                // Hidden while the progress bar is up, so a second refresh cannot be started from
                // the menu mid-check.
                result = isLoadingProgressBarVisible() ? false : true;
                break;
            default:
                result = super.getMenuItemIsVisible(itemId);
                break;
        }
        return result;
    }

    @Override
    public boolean shouldReportAnalytics() {
        return true;
    }

    @Override
    protected String getAnalyticsViewKey() {
        // Only the exact folder "Inbox" maps to the secondary key; any other folder, including
        // null, gives the tertiary key.
        return "Inbox".equals(folder) ? "listing:secondary" : "listing:tertiary";
    }
}
