package com.dralatix.conference.messaging.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.event.QPMessagingNumberUnreadMessagesDidChangeEvent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

public class MessageCenterActivity extends QMActionBarFragmentActivity {

    private ViewGroup inboxVG;
    private ViewGroup sentVG;
    public TextView updateTimeStampTV;
    private TextView inboxNumTV;
    private TextView inboxTV;
    private TextView sentTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_center);

        setupActivity();

        styleViews();

        bindContents();

        redirect();
    }

    @Override
    public void setupActivity() {
        super.setupActivity();
        inboxVG = (ViewGroup) findViewById(R.id.inbox);
        sentVG = (ViewGroup) findViewById(R.id.sent);
        inboxNumTV = (TextView) findViewById(R.id.inbox_num);
        sentTV = (TextView) findViewById(R.id.sent_text);
        inboxTV = (TextView) findViewById(R.id.inbox_text);
    }

    @Override
    protected void styleViews() {
        inboxNumTV.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
        inboxTV.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
        sentTV.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
    }

    @Override
    protected void bindContents() {
        inboxVG = (ViewGroup) findViewById(R.id.inbox);
        sentVG = (ViewGroup) findViewById(R.id.sent);

        inboxVG.setClickable(true);
        sentVG.setClickable(true);

        ImageView ivInbox = (ImageView) inboxVG.findViewById(R.id.inbox_image);
        Drawable drawable = DrawableUtility.getDrawable(this, "icon_main_inbox", R.drawable.button_inbox_selector);
        if (drawable != null) {
            ivInbox.setBackgroundDrawable(drawable);
        }

        inboxVG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("activity_title", L.getString(L.LABEL_INBOX, "Inbox"));
                bundle.putString("folder", "Inbox");

                Intent intent = ((QPMessagingComponent) qpComponent).getMessageBoxIntent(MessageCenterActivity.this);
                intent.putExtras(bundle);
                intent.putExtra("component_id", qpComponent.getComponentId());
                startActivity(intent);
            }
        });

        ImageView ivSent = (ImageView) sentVG.findViewById(R.id.sent_image);
        Drawable drawableSent = DrawableUtility.getDrawable(this, "icon_main_sent", R.drawable.button_sent_selector);
        if (drawableSent != null) {
            ivSent.setBackgroundDrawable(drawableSent);
        }

        sentVG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("activity_title", L.getString(L.LABEL_SENT, "Sent"));
                bundle.putString("folder", "Sent");
                attachAppIdToBundle(bundle);

                Intent intent = ((QPMessagingComponent) qpComponent).getMessageBoxIntent(MessageCenterActivity.this);
                intent.putExtras(bundle);
                intent.putExtra("component_id", qpComponent.getComponentId());
                startActivity(intent);
            }
        });

        TextUtility.setLocalizedText(inboxTV, L.LABEL_INBOX);
        TextUtility.setLocalizedText(sentTV, L.LABEL_SENT);
        if(((QPMessagingComponent)qpComponent).isMessagingTypeAdminOnly()) {
            sentVG.setVisibility(View.GONE);
        }
    }

    private void redirect() {
        QPMessagingComponent messagingComponent = (QPMessagingComponent) qpComponent;
        QPMessagingComponent.MESSAGING_TYPE messagingType = messagingComponent.getMessagingType();

        if(!QPMessagingComponent.MESSAGING_TYPE.in_app.equals(messagingType)) {
            ((QPMessagingComponent) qpComponent).getMessageComposeIntentForRecipient(this, null);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getNewMessages();
        updateNumberOfMailsInInbox();
    }

    protected void updateNumberOfMailsInInbox() {
        int count = ((QPMessagingComponent)qpComponent).getNumberOfUnreadMessages();
        inboxNumTV.setText("" + count);
    }

    protected void checkingForNewMessages() {
        setLoadingProgressBarVisible(true);
    }

    protected void finishedCheckingForNewMessages() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateNumberOfMailsInInbox();
                setLoadingProgressBarVisible(false);
            }
        });

    }

    protected void registerBusStops() {
        super.registerBusStops();
        QPEventBus.getInstance().register(this);
    }
    protected void unregisterBusStops() {
        super.unregisterBusStops();
        QPEventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void onUnreadMessageUpdate(QPMessagingNumberUnreadMessagesDidChangeEvent event) {
        finishedCheckingForNewMessages();
    }

    @Override
    protected void launchSearchView() {
        Bundle bundle = new Bundle();
        bundle.putString("component_name_analytics_override", "Search");
        launchDetailsActivity(bundle, "MessageSearch");
    }

    protected void getNewMessages() {
        if(Globals.isOnline(this)){
            checkingForNewMessages();
            qpComponent.refresh(getRefreshMessageCallback());
        } else {
            ActivityUtility.showMissingInternetToast(this);
        }
    }

    protected QMCallback<Boolean> getRefreshMessageCallback() {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean completed, Exception e) {
                if(e != null) {
                    String errorMessage = localer.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE));
                    ActivityUtility.showShortToastMessage(MessageCenterActivity.this, errorMessage);
                }
                finishedCheckingForNewMessages();
            }
        };
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_messaging, menu);

        for(int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(getMenuItemIsVisible(item.getItemId(), null));
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            case R.id.new_message:
                Bundle bundle = new Bundle();
                bundle.putInt("component_index", getComponentIndex());

                QPMessagingComponent qpMessaging = (QPMessagingComponent)qpComponent;
                if(qpMessaging != null) {
                    Intent intent = qpMessaging.getMessageComposeIntentForRecipient(this, null);
                    startActivity(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                getNewMessages();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
        boolean result;

        switch (menuId) {
            case R.id.new_message:
                QPMessagingComponent qpMessaging = (QPMessagingComponent) qpComponent;
                boolean isVisible = false;
                if (qpMessaging != null) {
                    isVisible = qpMessaging.isMessagingTypeAdminOnly();
                }
                result = isVisible ? false : true;
                break;
            case R.id.refresh:
                result = isProgressBarIndeterminateVisible ? false : true;
                break;
            default:
                result = super.getMenuItemIsVisible(menuId, header);
                break;
        }
        return result;
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "listing:primary";
    }
}
