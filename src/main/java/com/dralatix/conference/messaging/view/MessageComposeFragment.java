/*
 * Runs the message compose screen: a To field with attendee autocomplete, a subject and a body,
 * prefilled from the fragment arguments. Each name picked from the suggestions, or prefilled by
 * attendee id, is stored in namesToAttendeeIdsMap. On send, the comma separated To text is matched
 * against that map to get the recipient ids. The fields are then checked, and the message goes out
 * through the QPMessagingComponent with a callback that handles success or error on the UI thread.
 * After a successful send the fields are either cleared here or mListener is told. onAttach picks
 * mListener from the target fragment, else the activity, else this fragment. Alert dialogs report
 * their buttons back to this fragment through the dialog ids.
 */
package com.dralatix.conference.messaging.view;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.adapter.MessageComposeSendeeAutoCompleterAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageComposeFragment extends QMFragment implements QMAlertDialogFragment.AlertDialogFragmentListener,
        MessageComposeListener {

    /**
     * A null bundle leaves the fragment with no arguments, so onCreate and bindContents skip every
     * argument read and the screen starts empty.
     */
    public static MessageComposeFragment newInstance(Bundle bundle) {
        MessageComposeFragment frag = new MessageComposeFragment();
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A target fragment, as set by MessageMainFragment, takes priority. If it does not
        // implement the listener, the failed cast is ignored and mListener keeps its previous
        // value. Without a target, a host activity that does not implement the listener makes this
        // fragment its own listener, so onMessageSentSuccess just clears the fields.
        if (getTargetFragment() != null) {
            try {
                mListener = (MessageComposeListener)getTargetFragment();
            } catch (Exception e) {
                // do nothing
            }
        } else {
            try {
                mListener = (MessageComposeListener)getActivity();
            } catch (Exception e) {
                mListener = MessageComposeFragment.this;
            }
        }
    }

    /**
     * Read from the "messageComposeResetAfterSend" argument. When true, a successful send clears
     * the form in place and mListener is never called.
     */
    private boolean isComposeResetAfterSend = false;
    private MessageComposeListener mListener;
    /**
     * Dialog ids passed to QMAlertDialogFragment and handed back in onPositiveButtonClicked and
     * onNegativeButtonClicked to tell the dialogs apart.
     */
    private static final int DIALOG_ALERT_ERROR_SENDING = 23;
    private static final int DIALOG_ALERT_WARNING_DISCARD = 24;
    private AutoCompleteTextView toAutoCompleteEditText = null;
    private TextView mSubjectTextView;
    private TextView mBodyTextView = null;
    /**
     * Maps a full name to an attendee id. A second entry with the same name replaces the earlier
     * id. Only names present here can become recipients.
     */
    private Map<String, String> namesToAttendeeIdsMap = new HashMap<String, String>();
    private boolean allowMultipleRecipients = false;
    /**
     * The recipient ids last computed by prepareAttendeeIdsForSend. Both sendMessage and
     * getAnalyticsParams overwrite it, and the send callback reads it for analytics.
     */
    private ArrayList<String> JSONRPC_attendeeIds;
    private MessageComposeSendeeAutoCompleterAdapter mAttendeeAdapter;
    QMProgressDialogFragment progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the send action never appears.
        setHasOptionsMenu(true);
        JSONRPC_attendeeIds = new ArrayList<String>();
        if (getArguments() != null) {
            isComposeResetAfterSend = getArguments().getBoolean("messageComposeResetAfterSend",
                    false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: setupFragment finds the views, bindContents then fills them, and
        // styleViews colors them.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        setupFragment(mView);
        bindContents();
        styleViews();
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Detaches the attendee cursor from the adapter before the view hierarchy is dropped. The
        // adapter is rebuilt with a fresh cursor in the next bindContents.
        if (mAttendeeAdapter != null) {
            mAttendeeAdapter.changeCursor(null);
            mAttendeeAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mView.setBackgroundColor(QMDefaultStyleSheet.getBackgroundColor());
        mSubjectTextView = (TextView)view.findViewById(R.id.messageComposeSubject);
        mBodyTextView = (TextView)view.findViewById(R.id.messageComposeBody);
        toAutoCompleteEditText = (AutoCompleteTextView)view.findViewById(R.id.messageComposeToAutoComplete);
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextColor(this.toAutoCompleteEditText, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(this.mSubjectTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(this.mBodyTextView, QMDefaultStyleSheet.getSecondaryColor());
        // On versions before Honeycomb, the stylesheet color set just above is overridden with
        // black for the To field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            toAutoCompleteEditText.setTextColor(Color.BLACK);
        }
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Builds the attendee from the id and maps its full name to that id. The person is
            // only sent to if the same full name also appears in the To text, for example through
            // the "to" argument.
            String messageToAttendeeId = bundle.getString("toAttendeeId");
            if (! (TextUtils.isEmpty(messageToAttendeeId))) {
                Attendee attendee = new Attendee(messageToAttendeeId);
                namesToAttendeeIdsMap.put(attendee.getFullName(), attendee.getString("attendeeId"));
            }
            // if reply, prefill person being replied to
            if (bundle.containsKey("to")) {
                String to = bundle.getString("to");
                if (! (TextUtils.isEmpty(to))) {
                    // The trailing ", " lets the next typed name become its own entry, and the
                    // selection moves the cursor to the end. For "Ann Lee" the field reads "Ann
                    // Lee, ", which splits into "Ann Lee" and an empty entry that matches no saved
                    // name.
                    toAutoCompleteEditText.setText(to + ", ");
                    toAutoCompleteEditText.setSelection(toAutoCompleteEditText.getText().toString().length());
                }
            }
            // if reply, prefill quoted body
            boolean reply = bundle.getBoolean("reply", false);
            // The passed body is kept only for replies, placed after two line breaks. Otherwise
            // the body field is set to empty.
            if (bundle.containsKey("body")) {
                String messageBody = bundle.getString("body");
                if (reply) {
                    messageBody = "\n\n" + messageBody;
                } else {
                    messageBody = "";
                }
                mBodyTextView.setText(messageBody);
            }
            // if reply, prefill subject
            if (bundle.containsKey("subject")) {
                String subject = bundle.getString("subject");
                // A "subject" key holding null still clears the subject field rather than leaving
                // it as it was.
                if (subject == null) {
                    subject = "";
                }
                mSubjectTextView.setText(subject);
            }
        }

        // Each hint comes from the localization table L, falling back to the bundled string
        // resource.
        String enterNameHint = L.getString(L.LABEL_TO, getString(R.string.LABEL_TO));
        toAutoCompleteEditText.setHint(enterNameHint);

        String subjectHint = L.getString(L.LABEL_SUBJECT, getString(R.string.LABEL_SUBJECT));
        mSubjectTextView.setHint(subjectHint);

        // bind autocomplete adapter
        Cursor cursor = Attendee.getAttendeesListByMessageSetting();
        // The adapter's listener records each picked suggestion in namesToAttendeeIdsMap. That is
        // the only way a typed name gets an id.
        MessageComposeSendeeAutoCompleterAdapter adapter = new MessageComposeSendeeAutoCompleterAdapter(mContext, cursor,
                R.layout.auto_complete_text, true, getAutoCompleterListener());
        toAutoCompleteEditText.setAdapter(adapter);
        mAttendeeAdapter = adapter;
    }

    /**
     * Checks run in a fixed order: recipients, then body, then subject. The first failure shows a
     * toast and nothing is sent. A body or subject made only of whitespace counts as empty.
     */
    private void sendMessage() {
        String subject = mSubjectTextView.getText().toString();
        String body = mBodyTextView.getText().toString();
        JSONRPC_attendeeIds = prepareAttendeeIdsForSend();
        if (JSONRPC_attendeeIds.isEmpty()) {
            ActivityUtility.showShortToastMessage(
                    mContext,
                    L.getString(L.ALERT_EMPTY_MESSAGE, getString(R.string.recipientEmptyError)));
        } else if (TextUtils.isEmpty(body) || TextUtils.isEmpty(body.trim())) {
            ActivityUtility.showShortToastMessage(
                    mContext,
                    L.getString(L.ALERT_EMPTY_MESSAGE, getString(R.string.bodyEmptyError)));
        } else if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(subject.trim())) {
            ActivityUtility.showShortToastMessage(
                    mContext,
                    L.getString(L.ALERT_EMPTY_MESSAGE, getString(R.string.subjectEmptyError)));
        } else {

            showProgressDialog(true, L.getString(L.ALERT_SENDING, getString(R.string.ALERT_SENDING)));
            // The callback's UI work is posted through runOnUiThread. On success or error it first
            // removes the progress dialog.
            QMCallback<Boolean> callback = new QMCallback<Boolean>() {
                @Override
                public void done(Boolean success, Exception e) {
                    if (e == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog(false, null);
                                reportAnalyticsWithName("Messaging", "sent:primary", JSONRPC_attendeeIds.toString());
                                ActivityUtility.showShortToastMessage(
                                        mContext,
                                        L.getString(L.ALERT_MESSAGE_SENT, getString(R.string.messageSent)));
                                // Forms that reset after send stay open and empty. Otherwise the
                                // listener decides, for example the compose activity finishes.
                                if (isComposeResetAfterSend) {
                                    resetAllFields();
                                } else {
                                    mListener.onMessageSentSuccess();
                                }
                            }
                        });
                    } else {
                        // The exception message is used as a name: it is looked up as a string
                        // resource in this package and as an L key. Error messages from the sender
                        // must therefore match those names.
                        final String message = e.getMessage();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog(false, null);
                                Resources res = getResources();
                                int id = res.getIdentifier(message, "string", mContext.getPackageName());
                                informUserOfStatus(
                                        L.getString(L.valueOf(message), getString(id)),
                                        null);
                            }
                        });
                    }
                }
            };
            ((QPMessagingComponent) qpComponent).sendMessageWithIds(callback, JSONRPC_attendeeIds, subject, body);
        }
    }

    /**
     * Clears the map and the id list as well as the text, so earlier selections cannot be sent
     * again. Focus then returns to the To field with the keyboard hidden.
     */
    private void resetAllFields() {
        namesToAttendeeIdsMap.clear();
        JSONRPC_attendeeIds.clear();
        mBodyTextView.setText("");
        mSubjectTextView.setText("");
        toAutoCompleteEditText.setText("");
        toAutoCompleteEditText.requestFocus();
        TextUtility.hideKeyboardFromTextView(toAutoCompleteEditText);
    }

    /**
     * Example: the To text "Ann Lee, Bo Kim, Zed" with map entries Ann Lee→a1, Bo Kim→b2 and Cy→c3
     * gives [a1, b2]. Because the loop runs over map keys, a name typed twice still yields one id.
     */
    private ArrayList<String> prepareAttendeeIdsForSend() {
        String listOfNamesInTextView = toAutoCompleteEditText.getText().toString();
        ArrayList<String> attendeeIdsForSend = new ArrayList<String>();
        ArrayList<String> namesInTextView = new ArrayList<String>();
        for (String name : listOfNamesInTextView.split(",")) {
            namesInTextView.add(name.trim());
        }
        Iterator<String> iter = namesToAttendeeIdsMap.keySet().iterator();
        while (iter.hasNext()) {
            String fullName = iter.next();
            // A saved name counts as a recipient when it matches a comma separated entry in the To text. Deleting
            // a name from the field drops its id. Typed names that were never picked from the
            // suggestions or prefilled by id are not sent. Id order follows the map, not the text.
            if (namesInTextView.contains(fullName.trim())) {
                attendeeIdsForSend.add(namesToAttendeeIdsMap.get(fullName));
            }
        }
        return attendeeIdsForSend;
    }

    /**
     * Hiding removes the last dialog created here by reference. A hide call with no prior show
     * does nothing.
     */
    private void showProgressDialog(boolean show, String message) {
        if (show) {
            progressDialog = QMProgressDialogFragment.newInstance(message, true);
            progressDialog.show(getChildFragmentManager(), QMProgressDialogFragment.TAG);
        } else {
            if (progressDialog != null) {
                getChildFragmentManager().beginTransaction().remove(progressDialog).commit();
            }
        }
    }

    /**
     * The alert has only an OK button. Making this fragment its target sends the click to
     * onPositiveButtonClicked, which leaves the screen for DIALOG_ALERT_ERROR_SENDING.
     */
    private void informUserOfStatus(String message, Bundle bundle) {
        QMAlertDialogFragment statusAlertDialog = QMAlertDialogFragment.newInstsance(
                DIALOG_ALERT_ERROR_SENDING,
                bundle,
                null,
                message,
                L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
                null
                );
        statusAlertDialog.setTargetFragment(this, 99);
        statusAlertDialog.show(getChildFragmentManager(), QMAlertDialogFragment.TAG);
    }

    // Returns whether the message body holds user input that would be lost on leaving.
    public boolean shouldShowWarning() {
        boolean hasBody = false;
        // Only the body is checked, not the subject or recipients. Any text counts, including
        // whitespace, so a reply prefilled with two line breaks and a quote always triggers the
        // warning.
        if (mBodyTextView != null) {
            String body = mBodyTextView.getText().toString();
            if (!TextUtils.isEmpty(body)) {
                hasBody = true;
            }
        }
        return hasBody;
    }

    /**
     * Shows a discard prompt with OK and Cancel. OK leaves the screen through
     * onPositiveButtonClicked, while Cancel keeps the screen and its text.
     */
    public void showWarning(String message, boolean goHome) {
        QMAlertDialogFragment dialog = QMAlertDialogFragment.newInstsance(
                DIALOG_ALERT_WARNING_DISCARD,
                null,
                null,
                message,
                L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)),
                L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
        dialog.setTargetFragment(this, DIALOG_ALERT_WARNING_DISCARD);
        dialog.show(getChildFragmentManager(), QMAlertDialogFragment.TAG);
    }

    @Override
    public boolean shouldReportAnalytics() {
        return true;
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "compose:primary";
    }

    @Override
    public String[] getAnalyticsParams() {
        // Recomputes the recipient ids from the current To text, so the analytics params reflect
        // what would be sent now.
        JSONRPC_attendeeIds = prepareAttendeeIdsForSend();
        String[] attendeeIds = JSONRPC_attendeeIds.toArray(new String[JSONRPC_attendeeIds.size()]);
        return attendeeIds;
    }

    private MessageComposeSendeeAutoCompleterAdapter.MessageSendeeAutoCompleterListener getAutoCompleterListener() {
        return new MessageComposeSendeeAutoCompleterAdapter.MessageSendeeAutoCompleterListener() {

            @Override
            public void onAttendeeSelected(String attendeeName, String attendeeId) {
                namesToAttendeeIdsMap.put(attendeeName, attendeeId);
            }
        };
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.message_composer;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear existing items so the send action is not duplicated
        menu.clear();
        inflater.inflate(R.menu.menu_message_compose, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        // The send item runs sendMessage. Every other item goes to the superclass.
        case R.id.send:
            sendMessage();
            handled=true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPositiveButtonClicked(int dialogId, Bundle bundle) {
        switch (dialogId) {
        // OK on either the send error alert or the discard warning asks the host to return to the
        // previous state.
        case DIALOG_ALERT_ERROR_SENDING:
        case DIALOG_ALERT_WARNING_DISCARD:
            mQMFragmentInterface.requestReturnToPreviousState();
            break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int dialogId, Bundle bundle) {
        switch (dialogId) {
        // Cancel on the discard warning closes the dialog and keeps the draft.
        case DIALOG_ALERT_WARNING_DISCARD:
            break;
        }
    }

    /**
     * Reached when this fragment is its own listener, meaning the host activity does not implement
     * MessageComposeListener.
     */
    @Override
    public void onMessageSentSuccess() {
        clearAllFields();
    }

    /**
     * Unlike resetAllFields, this leaves focus and the keyboard unchanged.
     */
    private void clearAllFields() {
        toAutoCompleteEditText.setText("");
        mSubjectTextView.setText("");
        mBodyTextView.setText("");
        toAutoCompleteEditText.setText("");
        JSONRPC_attendeeIds.clear();
        namesToAttendeeIdsMap.clear();
    }

}
