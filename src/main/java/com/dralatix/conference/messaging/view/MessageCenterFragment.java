/*
 * onCreateView finds the tile views, colours them, then labels the tiles and wires each one to
 * open the component's message box with a folder key and a localized title. onStart shows the
 * unread count the component already holds and, when online, asks it to refresh. While the
 * fragment is registered on the event bus, each unread-count change event makes it read the count
 * again.
 */
package com.dralatix.conference.messaging.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.event.QPMessagingNumberUnreadMessagesDidChangeEvent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

/**
 * The message centre inside the home screen: the Inbox tile with the unread count and the Sent
 * tile, as MessageCenterActivity shows them as a screen of its own.
 */
public class MessageCenterFragment extends QMFragment {

	private ViewGroup inboxVG;
	private ViewGroup sentVG;
	private TextView inboxNumTV;
	private TextView inboxTV;
	private TextView sentTV;

	public static MessageCenterFragment newInstance(Bundle bundle) {
		MessageCenterFragment frag = new MessageCenterFragment();
		// A null bundle leaves the fragment without arguments.
		if (bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		// The views must be found here before styleViews and bindContents use them.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		inboxVG = (ViewGroup) view.findViewById(R.id.inbox);
		sentVG = (ViewGroup) view.findViewById(R.id.sent);
		inboxNumTV = (TextView) view.findViewById(R.id.inbox_num);
		inboxTV = (TextView) view.findViewById(R.id.inbox_text);
		sentTV = (TextView) view.findViewById(R.id.sent_text);
	}

	@Override
	protected void styleViews() {
		inboxNumTV.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		inboxTV.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		sentTV.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
	}

	@Override
	protected void bindContents() {
		// The folder extra is a fixed key, "Inbox" or "Sent", while the title is localized with an
		// English fallback.
		inboxVG.setOnClickListener(getFolderClickListener("Inbox", L.getString(L.LABEL_INBOX, "Inbox")));
		sentVG.setOnClickListener(getFolderClickListener("Sent", L.getString(L.LABEL_SENT, "Sent")));
		TextUtility.setLocalizedText(inboxTV, L.LABEL_INBOX);
		TextUtility.setLocalizedText(sentTV, L.LABEL_SENT);
		// When the component's messaging type is admin-only, the Sent tile is hidden and only the
		// Inbox remains.
		if (((QPMessagingComponent) qpComponent).isMessagingTypeAdminOnly()) {
			sentVG.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener getFolderClickListener(final String folder, final String title) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new intent is taken from the component on each tap, so one folder's extras
				// never carry into the other.
				Intent intent = ((QPMessagingComponent) qpComponent).getMessageBoxIntent(mContext);
				intent.putExtra("activity_title", title);
				intent.putExtra("folder", folder);
				startActivity(intent);
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		// The count already held is shown at once, so the tile is filled even offline; a refresh
		// is only requested when online.
		updateNumberOfMailsInInbox();
		if (ActivityUtility.isOnlineForAction(mContext)) {
			// a changed count comes back as QPMessagingNumberUnreadMessagesDidChangeEvent
			qpComponent.refresh();
		}
	}

	private void updateNumberOfMailsInInbox() {
		// Concatenating with "" turns the count into text (3 becomes "3"); passing the int itself
		// would select TextView's resource-id overload.
		inboxNumTV.setText("" + ((QPMessagingComponent) qpComponent).getNumberOfUnreadMessages());
	}

	@Override
	protected void registerBusStops() {
		super.registerBusStops();
		// Registration lets the @Subscribe method below receive events; unregisterBusStops removes
		// it again.
		QPEventBus.getInstance().register(this);
	}

	@Override
	protected void unregisterBusStops() {
		super.unregisterBusStops();
		QPEventBus.getInstance().unregister(this);
	}

	@Subscribe
	public void onUnreadMessageUpdate(QPMessagingNumberUnreadMessagesDidChangeEvent event) {
		// The event carries no data, so the count is read again from the component.
		updateNumberOfMailsInInbox();
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.message_center;
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "listing:primary";
	}
}
