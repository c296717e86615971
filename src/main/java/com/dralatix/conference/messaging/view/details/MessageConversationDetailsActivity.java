/*
 * Shows one message conversation as a scrolling list and lets the user send a message. The target
 * is the attendee named in the launching intent, or, when that extra is empty, recipients picked
 * in a comma separated auto-complete field. onCreate picks the mode, then setupActivity looks up
 * views, styleViews colours them and bindContents wires listeners and the recipient source.
 * namesToAttendeeIdsMap is shared state: the auto-complete adapter fills it as suggestions are
 * turned into text, and prepareAttendeeIdsForSend reads it back at send time. A successful send
 * switches the screen to the first recipient's conversation and starts a refresh.
 */
package com.dralatix.conference.messaging.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.adapter.MessageConversationRowCursorAdapter;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.MessagesModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageConversationDetailsActivity extends QMListActivity {
	
	private static final String TAG = MessageConversationDetailsActivity.class.getName();
	
	/**
	 * Dialog ids for showDialog; ids not matched in either onCreateDialog fall through to the
	 * superclass, so these values must not clash with ids it handles.
	 */
	private static final int DIALOG_DISCARD_MESSAGE = 453;
	private static final int DIALOG_PROGRESS_SEND = 454;
	private static final int DIALOG_MESSAGE_SEND_FAIL = 455;
	
	private EditText mMessageEnterEditText;
	private Button mSendButton;
	private View mSendMessageLayoutView;
	private View mConversationAttendeeLayout;
	private Cursor mCursor;
	
	private MultiAutoCompleteTextView mToAutoCompleteEditText = null;
	/**
	 * Recipient ids handed to the send call. For an existing conversation bindContents fills it
	 * with that one attendee; for a new conversation sendMessage replaces it on every send, and
	 * refreshConversationScreen later reads its first element.
	 */
	private ArrayList<String> JSONRPC_attendeeIds;

	private MessageConversationRowCursorAdapter mAdapter;

	private String mAttendeeInConversationId;

	private Attendee mAttendeeInConversation;

	private boolean mIsAdminConversation = false;
	
	private boolean mIsNewConversation = false;
	
	/**
	 * Maps a full name to an attendee id, filled by AutoCompleteAdapter.convertToString and by
	 * bindContents; two attendees with the same full name share one key, so the later put wins.
	 */
	private Map<String,String> namesToAttendeeIdsMap = new HashMap<String,String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_conversation_details);
		
		// The launching intent must carry an extras bundle; a missing or empty "toAttendeeId"
		// means a new conversation with no fixed recipient.
		mAttendeeInConversationId = getIntent().getExtras().getString("toAttendeeId");
		
		mIsNewConversation = TextUtils.isEmpty(mAttendeeInConversationId);
		
		if(!mIsNewConversation){
			// A case-insensitive "Admin" id marks a read-only conversation, for which no Attendee
			// object is built.
			mIsAdminConversation = mAttendeeInConversationId.equalsIgnoreCase("Admin");
			if (!mIsAdminConversation){
				mAttendeeInConversation = new Attendee(mAttendeeInConversationId);
			}
		}

		// setupActivity must run first because styleViews and bindContents use the views it looks
		// up.
		setupActivity();
		styleViews();
		bindContents();
		setRowContentView(R.layout.message_conversation_message_row);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected boolean getMenuItemIsVisible(int itemId, QMHeader header){
		switch (itemId){
		case R.id.goToDetails:
			// An admin conversation has no attendee record, so the details item is hidden.
			return !mIsAdminConversation;
		case R.id.refresh:
			return !isProgressBarIndeterminateVisible;
		default:
			return super.getMenuItemIsVisible(itemId,header);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean defaultValue = true; 
		switch (item.getItemId()){
		case R.id.goToDetails:
			// Before a new conversation has been sent no attendee exists, so the item does nothing
			// but is still reported as handled.
			if (mAttendeeInConversation == null) break;
			QPComponent component = qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
			Intent intent = component.getDetailIntent(this, null);
			QL.with(this).i("Attendee in message conversation: "+mAttendeeInConversation.getId());
			Bundle bundle = new Bundle();
			// The attendee detail screen receives the attendee id as a long under "ID".
			bundle.putLong("ID", mAttendeeInConversation.getId());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.refresh:
			retrieveNewMessages();
			break;
		default: 
			defaultValue = super.onOptionsItemSelected(item);
			break;
		}
		return defaultValue;
	}

	@Override
	protected void setupActivity(){
		super.setupActivity();
		
		// The title becomes the attendee's full name or "Admin"; a new conversation keeps the
		// default title.
		if (mAttendeeInConversation != null){
			setTitle(mAttendeeInConversation.getFullName());
		} else if (mIsAdminConversation){
			setTitle("Admin");
		}

		mSendMessageLayoutView = (View) findViewById(R.id.messageInputLayout);
		mMessageEnterEditText = (EditText) findViewById(R.id.messageInputEditText);
		mSendButton = (Button) findViewById(R.id.messageSendButton);
		mConversationAttendeeLayout = findViewById(R.id.messageConversationInfoLayout);
		mToAutoCompleteEditText = (MultiAutoCompleteTextView)findViewById(R.id.messageComposeToMultiAutoComplete);
	}
	
	/**
	 * Loads the messages of the current conversation into the list, using the given row layout,
	 * scrolls to the last message and marks the conversation as read.
	 * @see {@link QMListActivity#bindListViewContents(int)}
	 */
	@Override
	protected void bindListViewContents(int layout){
		// A new conversation has no id yet, so no cursor or adapter is bound here.
		if (!TextUtils.isEmpty(mAttendeeInConversationId)){
			mCursor = Message.getAllConversationMessages(mAttendeeInConversationId);
			manageCursor(mCursor, TAG);
			mAdapter = new MessageConversationRowCursorAdapter(this, mCursor, layout, true, mAttendeeInConversationId);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(getItemClickListener());
			if (mCursor.getCount() > 0){
				// Posting delays the selection until the list has its adapter laid out; with 12
				// messages it selects position 11, the newest.
				mListView.post(new Runnable(){
					public void run(){
						mListView.setSelection(mCursor.getCount() - 1);
					}
				});
				// Messages are only marked read when the conversation has any.
				Message.markAllConversationMessagesAsReadByAttendeeId(mAttendeeInConversationId);
			}
		}
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mSendButton, QMDefaultStyleSheet.getButtonTextColor());
		// Typed message text is fixed to opaque black rather than taken from the style sheet.
		TextUtility.setTextColor(mMessageEnterEditText, 0xFF000000);
		TextUtility.setTextColor(mToAutoCompleteEditText, QMDefaultStyleSheet.getPrimaryColor());
	}

	@Override
	protected void bindContents() {
		// Recreated on each call, so recipients from an earlier bind are dropped.
		JSONRPC_attendeeIds = new ArrayList<String>();
		if (mIsAdminConversation) {
			mMessageEnterEditText.setEnabled(false);
			mSendButton.setEnabled(false);
			mConversationAttendeeLayout.setVisibility(View.GONE);
			mSendMessageLayoutView.setVisibility(View.GONE);
		} else {
			mSendButton.setOnClickListener(getSendButtonOnClickListener());
			mConversationAttendeeLayout.setOnClickListener(getAttendeeSelectOnClickListener());
			// Puts the caret after any text the To field already holds.
			mToAutoCompleteEditText.setSelection(mToAutoCompleteEditText.getText().toString().length());
			
			if (mIsNewConversation) {
				mConversationAttendeeLayout.setVisibility(View.VISIBLE);
				
				// Suggestions come from the attendee query filtered by message setting; the comma
				// tokenizer lets several names be entered, which prepareAttendeeIdsForSend later
				// splits on commas.
				Cursor cursor = Attendee.getAttendeesListByMessageSetting();
				manageCursor(cursor, "AutoComplete");
				AutoCompleteAdapter adapter = new AutoCompleteAdapter(this,cursor,R.layout.auto_complete_text,true);
				mToAutoCompleteEditText.setAdapter(adapter);
				mToAutoCompleteEditText.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
				
			} else {
				mConversationAttendeeLayout.setVisibility(View.GONE);
				JSONRPC_attendeeIds.add(mAttendeeInConversationId);
				// Registers the fixed attendee's name so the map matches the one-entry recipient
				// list.
				namesToAttendeeIdsMap.put(mAttendeeInConversation.getFullName(), mAttendeeInConversationId);
			}
		}
	}
	
	private View.OnClickListener getSendButtonOnClickListener(){
		return new View.OnClickListener() {
			public void onClick(View v) {
				sendMessage();
			}
		};
	}
	
	private View.OnClickListener getAttendeeSelectOnClickListener(){
		return new View.OnClickListener() {
			public void onClick(View v) {
			}
		};
	}
	
	@Override
	public AdapterView.OnItemClickListener getItemClickListener(){
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				return;
			}
		};
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args){
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id){
		// The OK button closes the progress dialog as well, because webServiceFail leaves it
		// showing beneath this alert.
		case DIALOG_MESSAGE_SEND_FAIL:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(TextUtility.getTextFromResource(this, R.string.Messages_FailedToDeliverMessage))
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                MessageConversationDetailsActivity.this.dismissDialog(DIALOG_PROGRESS_SEND);
			           }
			       });
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch (id){
			case DIALOG_DISCARD_MESSAGE:
				builder = new android.app.AlertDialog.Builder(this)
				.setMessage(L.getString(this, L.ALERT_LOST_CHANGE_MESSAGE, R.string.ALERT_LOST_CHANGE_MESSAGE))
				.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming finishes the activity and the typed message is lost; Cancel
						// only closes the dialog.
						finish();
					}
				})
				.setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
				
					}
				});
				dialog = builder.create();
				break;
			case DIALOG_PROGRESS_SEND:
				// Shown for the whole send call; the success callback dismisses it, and on failure
				// the OK button of the failure alert does.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(L.getString(this, L.ALERT_SENDING, R.string.ALERT_SENDING));
				progressDialog.setIndeterminate(true);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	/**
	 * Builds the recipient list for a new conversation. An id is included when its full name
	 * matches a comma separated entry in the To text. The result follows the map's
	 * iteration order, not the order the names were typed.
	 */
	private ArrayList<String> prepareAttendeeIdsForSend(){
		
		String listOfNamesInTextView = mToAutoCompleteEditText.getText().toString();
		ArrayList<String> attendeeIdsForSend = new ArrayList<String>();
		ArrayList<String> namesInTextView = new ArrayList<String>();
		// For "Ann Lee, Bob Ray," split drops the trailing empty piece and trimming yields "Ann
		// Lee" and "Bob Ray". A name typed by hand without picking a suggestion has no map entry
		// and is ignored.
		for (String name : listOfNamesInTextView.split(",")) {
			namesInTextView.add(name.trim());
		}

		Iterator<String> iter = namesToAttendeeIdsMap.keySet().iterator();
		while(iter.hasNext()){
			String fullName = iter.next();
			// The stored name is trimmed too, so padding on either side does not stop a match.
			if (namesInTextView.contains(fullName.trim())){
				attendeeIdsForSend.add(namesToAttendeeIdsMap.get(fullName));
			}
		}
		
		return attendeeIdsForSend;
		
	}
	
	protected void retrieveNewMessages(){
		// Check for internet connection. Without it, there is nothing to refresh.
		if (Globals.isOnline(this)){
			// Turns the loading bar on; it stays on until finishedCheckingForNewMessages runs.
			checkingForNewMessages();
			((QPMessagingComponent)qpComponent).refresh();
		} else {
			ActivityUtility.showMissingInternetToast(this);
		}
	}

	public void sendMessage(){
		//check network connection
		if (!Globals.isOnline(this)){
			ActivityUtility.showMissingInternetToast(this);
		} else {
			final String body = mMessageEnterEditText.getText().toString();
			
			if (mIsNewConversation){
				// Rebuilt on each attempt, so edits to the To field after a failed send are taken
				// into account.
				JSONRPC_attendeeIds = prepareAttendeeIdsForSend();
			}
			
			// Recipients are checked before the body, so with both missing only the recipient
			// toast appears.
			if(JSONRPC_attendeeIds.isEmpty()){
				ActivityUtility.showShortToastMessage(MessageConversationDetailsActivity.this,"Please enter a recipient.");
				return;
			}
			
			// A body of spaces alone counts as empty.
			if(TextUtils.isEmpty(body) || TextUtils.isEmpty(body.trim())){
				ActivityUtility.showShortToastMessage(MessageConversationDetailsActivity.this,"Please enter some text for the message body before sending.");
				return;
			}

			showDialog(DIALOG_PROGRESS_SEND);

			WebServiceCallbackAdapter cb = new WebServiceCallbackAdapter(){

				@Override
				public void webServiceCallback(
						ArrayList<? extends ActiveRecord> lists, Bundle args) {
					// Dialogs and views are only touched through runOnUiThread, so the callbacks
					// work whichever thread the web service calls them on.
					MessageConversationDetailsActivity.this.runOnUiThread(new Runnable(){

						public void run() {
							dismissDialog(DIALOG_PROGRESS_SEND);
							ActivityUtility.showShortToastMessage(MessageConversationDetailsActivity.this, "Message Sent");
							refreshConversationScreen();
						}
						
					});
				}

				@Override
				public void webServiceFail(String message, Bundle args) {
					MessageConversationDetailsActivity.this.runOnUiThread(new Runnable(){

						public void run() {
							showDialog(DIALOG_MESSAGE_SEND_FAIL);
						}
						
					});
				}
				
			};
			
			WebService webService = new JSONRPCWebService(cb);
			MessagesModule.sendAppMessage(webService, JSONRPC_attendeeIds, "", body);
		}
	}
	
	private void refreshConversationScreen(){
		// With several recipients only the first becomes the shown conversation; for ids ["17",
		// "42"] the screen switches to attendee 17.
		mAttendeeInConversationId = (String) JSONRPC_attendeeIds.get(0);
		mAttendeeInConversation = new Attendee(mAttendeeInConversationId);
		setTitle(mAttendeeInConversation.getFullName());
		// Clearing the input and hiding the attendee area follow the refresh request, leaving the
		// screen as an ordinary conversation.
		retrieveNewMessages();
		mMessageEnterEditText.setText("");
		mConversationAttendeeLayout.setVisibility(View.GONE);
		TextUtility.hideKeyboardFromTextView(mMessageEnterEditText);
	}
	
	protected void checkingForNewMessages(){
		setLoadingProgressBarVisible(true);
	}

	protected void finishedCheckingForNewMessages(){
		// Posting to the UI thread lets this be called from any thread; it hides the loading bar
		// and then calls refresh.
		runOnUiThread(new Runnable(){
			public void run() {
				setLoadingProgressBarVisible(false);
				refresh();
			}
		});
	}
	
	/**
	 * An inner class, so convertToString can record names in the activity's map.
	 */
	private class AutoCompleteAdapter extends QMCursorAdapter{

		public AutoCompleteAdapter(Context context, Cursor c,
				int rowLayoutId, boolean allowRowSelection) {
			super(context, c, rowLayoutId, allowRowSelection);
		}

		@Override
		protected void bindContents(View view, Context context,
				Cursor cursor) {
			Attendee qAttendee = new Attendee(cursor);
			TextView autoTextSuggestion = (TextView)view.findViewById(R.id.autoCompleteTextView);
			// Suggestion rows show first and last name joined by one space.
			TextUtility.setText(autoTextSuggestion, qAttendee.getString("firstName")+ " " + qAttendee.getString("lastName"));
		}

		@Override
		protected void styleContents() {			
		}
		
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A filter query provider, when set, takes precedence over the built-in name query.
			if(getFilterQueryProvider() != null){
				return getFilterQueryProvider().runQuery(constraint);
			}
			return Attendee.getAttendeesListFilterByMessageSettingAndName(constraint.toString());
		}
		
		@Override
		public CharSequence convertToString(Cursor cursor) {
			Attendee qAttendee = new Attendee(cursor);
			// The auto-complete field calls this to get the text for a chosen suggestion;
			// recording the name-to-id pair here is what lets prepareAttendeeIdsForSend resolve
			// that name at send time.
			namesToAttendeeIdsMap.put(qAttendee.getFullName(), qAttendee.getString("attendeeId"));
			return qAttendee.getFullName();
		}
	}
}
