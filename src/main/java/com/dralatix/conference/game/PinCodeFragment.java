/*
 * Shows a PIN entry form with submit and cancel buttons and passes the entered code to its host
 * activity. onAttach casts the activity to ObservableSubject and to PinCodeActionListener.
 * onCreate registers a Handler with the subject under the tag from its arguments, and onCreateView
 * finds the views and binds text and click handlers. Submitting disables the inputs, which are
 * enabled again only when the host sends a message to the registered handler; a success message
 * also clears the field.
 */
package com.dralatix.conference.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.pattern.observer.ObservableSubject;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class PinCodeFragment extends QMFragment {

    private Button submitButton;
    private Button cancelButton;
    private WebView noteWebView;
    private TextView headerTextView;
    private ObservableSubject mObserverable;
    private EditText inputEditText;
    private PinCodeActionListener mPinCodeActionListener;
    private String tag;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity lacks either interface, the cast throws, the trace is printed, and
            // the field that failed stays null along with any after it.
            mObserverable = (ObservableSubject) activity;
            mPinCodeActionListener = (PinCodeActionListener) activity;
        } catch(Exception e) {e.printStackTrace();}
    }

    public static PinCodeFragment newInstance(Context context, Bundle settings) {
        PinCodeFragment f = new PinCodeFragment();
        // mContext is set here, not in onAttach; submitClick and submitCheckIn use it for toasts,
        // the connectivity check and the input method service.
        f.mContext = context;
        f.setArguments(settings);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty tag falls back to "else"; the tag is the key this fragment registers
        // its handler under.
        tag = getArguments().getString(QMBundleKeys.FRAGMENT_NAME_TAG);
        if (TextUtils.isEmpty(tag)) tag = "else";
        mObserverable.registerObserver(tag, getFragmentObserverHandler());
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.game_check_in;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        submitButton = (Button) mView.findViewById(R.id.checkInButton);
        cancelButton = (Button) mView.findViewById(R.id.checkInCancelButton);
        noteWebView = (WebView) mView.findViewById(R.id.checkInNoteText);
        headerTextView = (TextView) mView.findViewById(R.id.checkInHeadingText);
        inputEditText = (EditText) mView.findViewById(R.id.checkInEditText);
        styleViews();
        bindContents();
        return mView;
    }

    protected void styleViews() {
        // The header text is one unit larger than the default size and uses the primary color.
        TextUtility.setTextStyle(headerTextView, QMDefaultStyleSheet.getDefaultTextSize() + 1.0f, QMDefaultStyleSheet.getPrimaryColor(), Typeface.NORMAL);
        noteWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    protected void bindContents() {
        submitButton.setText(L.getString(L.BUTTON_SUBMIT, getString(R.string.BUTTON_SUBMIT)));
        cancelButton.setText(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
        headerTextView.setText(L.getString(L.LABEL_GAME_CHECKIN_PIN_INSTRUCTION, getString(R.string.LABEL_GAME_CHECKIN_PIN_INSTRUCTION)));
        inputEditText.setHint(L.getString(L.LABEL_GAME_ENTER_PIN, getString(R.string.LABEL_GAME_ENTER_PIN)));

        submitButton.setOnClickListener(getSubmitButtonListener());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only clears the field; it sends nothing to the host.
                inputEditText.setText("");
            }
        });
    }

    private View.OnClickListener getSubmitButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClick();
            }
        };
    }

    private void submitClick() {
        // Only an empty field is rejected here; a code of only spaces passes on to the host, which
        // checks the trimmed text.
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_FIELD_MISSING_TITLE, getString(R.string.ALERT_FIELD_MISSING_TITLE)));
        } else {
            // Submits first, then hides the keyboard and clears the field, so the text is cleared
            // whatever the outcome.
            submitCheckIn(inputEditText.getText().toString());
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
            inputEditText.setText("");
        }
    }

    private void submitCheckIn(String pin) {
        if (!Globals.isOnline(mContext)) {
            ActivityUtility.showMissingInternetToast(mContext);
        } else {
            // The inputs are disabled after the PIN is handed off and stay disabled until the
            // observer handler receives a message.
            mPinCodeActionListener.onSubmitPinCode(pin);
            inputEditText.setEnabled(false);
            submitButton.setEnabled(false);
            cancelButton.setEnabled(false);
        }
    }

    private Handler getFragmentObserverHandler(){
        // A Handler created in onCreate binds to that thread's looper, here the main thread, so
        // handleMessage can touch the views.
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case MSG_OBSERVER_GAME_SUBMIT_SUCCESS:
                        inputEditText.setText("");
                        break;
                    // Fail (4) and any other code go to the superclass and then reach the
                    // re-enabling of the inputs below.
                    default:
                        super.handleMessage(msg);
                        break;
                }

                inputEditText.setEnabled(true);
                submitButton.setEnabled(true);
                cancelButton.setEnabled(true);
            }
        };
    }

    public interface PinCodeActionListener{
        public void onSubmitPinCode(String pin);
    }

    /**
     * Message codes the host sends through the subject: 3 for success, 4 for failure.
     */
    public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 3;
    public static final int MSG_OBSERVER_GAME_SUBMIT_FAIL = 4;

}
