/*
 * Shows an attendee's detail panel as a fragment. onCreate loads an Attendee from the record id in
 * its arguments. onCreateView then calls setupFragment, styleViews and bindContents on mView.
 * setupFragment finds and labels the views and wires the invite button. bindContents fills the
 * views from the record. onCreate must run first because setupFragment and bindContents both read
 * mDetailObject. Email, phone and messaging follow the attendee's allow flags: a blocked channel
 * shows a privacy text or a disabled button. The invite button opens a new quick meeting when the
 * user is logged in, asks for login when not, and is hidden on the user's own record.
 */
package com.dralatix.conference.attendees.view.details;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingPagerActivity;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

@Deprecated
public class AttendeeDetailsFragment extends QMDetailsFragment {

    /**
     * View references assigned by setupFragment. They stay null until it runs, so styleViews and
     * bindContents must come after it.
     */
    protected TextView mNameTextView;
    protected TextView mTitleTextView;
    protected TextView mCompanyTextView;
    protected TextView mAddressTextView;
    protected TextView mEmailLabelTextView;
    protected TextView mEmailTextView;
    protected TextView mPhoneLabelTextView;
    protected TextView mPhoneTextView;
    protected Button mSendMessageButton;
    protected Button mInviteToMeetingButton;

    /**
     * The host activity cast in onAttach. It stays null when the host does not implement
     * TextUtilsCallback, and is passed as is to the clickable email and phone setters.
     */
    private TextUtility.TextUtilsCallback mTextUtilsCallback;

    /**
     * Stores the record id under the same argument key that onCreate reads back, so the two key
     * strings must match.
     */
    public static AttendeeDetailsFragment newInstance(String activeRecordObjectID) {

        AttendeeDetailsFragment frag = new AttendeeDetailsFragment();
        Bundle bundle = new Bundle();

        bundle.putString("activeRecordObjectID", activeRecordObjectID);
        frag.setArguments(bundle);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement TextUtilsCallback, this cast throws. The exception is
            // swallowed, so attaching still succeeds and the callback stays null.
            mTextUtilsCallback = (TextUtility.TextUtilsCallback) activity;
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The Attendee is built here, before any view exists, so setupFragment can already compare
        // its attendeeId with the current user's.
        String attendeeId = getArguments().getString("activeRecordObjectID");
        mDetailObject = new Attendee(attendeeId);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.attendee_details_fragment;
    }

    @Override
    protected String getFragmentComponentName() {
        return QPAttendeesComponent.getComponentName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The parent's return value is discarded. The mView it leaves behind is what gets wired
        // and returned below.
        super.onCreateView(inflater, container, savedInstanceState);

        // setupFragment must come first because styleViews and bindContents use the view fields it
        // assigns.
        setupFragment(mView);
        styleViews();
        bindContents();

        return mView;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);

        mNameTextView = (TextView) view.findViewById(R.id.attendeeDetailsName);
        mTitleTextView = (TextView) view.findViewById(R.id.attendeeDetailsTitle);
        mCompanyTextView = (TextView) view.findViewById(R.id.attendeeDetailsCompany);
        mAddressTextView = (TextView) view.findViewById(R.id.attendeeDetailsAddress);
        mEmailLabelTextView = (TextView) view.findViewById(R.id.attendeeDetailsEmailLabel);
        mEmailTextView = (TextView) view.findViewById(R.id.attendeeDetailsEmail);
        mPhoneLabelTextView = (TextView) view.findViewById(R.id.attendeeDetailsPhoneLabel);
        mPhoneTextView = (TextView) view.findViewById(R.id.attendeeDetailsPhone);
        mSendMessageButton = (Button) view.findViewById(R.id.attendeeDetailsButtonSendMessage);
        mInviteToMeetingButton = (Button) view.findViewById(R.id.attendeeDetailsButtonInviteToMeeting);

        // Each localized text replaces the layout's text only when it is non-empty. With an empty
        // default, a missing key keeps the layout string.
        String emailLabel = L.getString(L.LABEL_EMAIL, "");
        if (!TextUtils.isEmpty(emailLabel)) {
            mEmailLabelTextView.setText(emailLabel);
        }
        String phoneLabel = L.getString(L.LABEL_PHONE, "");
        if (!TextUtils.isEmpty(phoneLabel)) {
            mPhoneLabelTextView.setText(phoneLabel);
        }
        String sendMsg = L.getString(L.BUTTON_SEND_A_MESSAGE, "");
        if (!TextUtils.isEmpty(sendMsg)) {
            mSendMessageButton.setText(sendMsg);
        }
        String inviteToMeeting = L.getString(L.BUTTON_INVITE_TO_MEETING, "");
        if (!TextUtils.isEmpty(inviteToMeeting)) {
            mInviteToMeetingButton.setText(inviteToMeeting);
        }
        // The invite button is offered only when the schedule-and-meeting component is configured
        // and this record is not the current user. For example, a logged-in user viewing another
        // attendee gets a button that opens QuickMeetingNew.
        if (QPUserManagerClassic.sharedUserManager().getUserLoggedIn() && QMComponent.componentsContain(MyScheduleAndMeetingPagerActivity.class)
                && !TextUtils.equals(QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), mDetailObject.getString("attendeeId"))) {
            mInviteToMeetingButton.setVisibility(View.VISIBLE);
            mInviteToMeetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Passes the local row id from getId, not the attendeeId string compared
                    // above.
                    bundle.putLong("ID", mDetailObject.getId());
                    launchDetailsActivity(bundle, "QuickMeetingNew");
                }
            });
        } else if (QMComponent.componentsContain(MyScheduleAndMeetingPagerActivity.class)
                && !TextUtils.equals(QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), mDetailObject.getString("attendeeId"))) {
            // Not logged in: ask for login before inviting to a meeting
            mInviteToMeetingButton.setVisibility(View.VISIBLE);
            mInviteToMeetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Opens LoginDetails for a result, with a flag that marks the launch as a
                    // login request.
                    bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
                    launchDetailsActivityForResult(mContext, bundle, "LoginDetails", 10914);
                }
            });
        } else {
            // Hidden when the component is absent or when the record is the current user's own.
            mInviteToMeetingButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void bindContents() {

        super.bindContents();

        // getFullName and getFullAddress are Attendee methods, so mDetailObject must hold an
        // Attendee, as onCreate ensures.
        TextUtility.setText(mNameTextView, ((Attendee) mDetailObject).getFullName());
        TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
        TextUtility.setText(mCompanyTextView, mDetailObject.getString("company"));
        TextUtility.setText(mAddressTextView, ((Attendee) mDetailObject).getFullAddress());
        // The address is filled and styled but then always hidden.
        mAddressTextView.setVisibility(View.GONE);

        String email = mDetailObject.getString("email");
        String phone = mDetailObject.getString("phone");

        // Each channel has three outcomes. Allowed with a value gives a clickable link, allowed
        // but empty gives the unavailable text, and not allowed gives the privacy text whatever
        // the value is.
        if (mDetailObject.getBoolean("allowEmail")) {
            if (!TextUtils.isEmpty(email)) {
                // The address is passed as both the shown text and the link target. The callback
                // lets the host react to the tap.
                TextUtility.setClickableEmailTextView(mEmailTextView, email, email, QMDefaultStyleSheet.getSecondaryColor(), mContext, true,
                        mTextUtilsCallback);
            } else {
                mEmailTextView.setText(L.getString(mContext, L.BUTTON_NO_EMAIL, R.string.attendeeEmailUnavailable));
            }
        } else {
            mEmailTextView.setText(L.getString(mContext, L.LABEL_PRIVACY_ON, R.string.PrivacySettingOn));
        }

        if (mDetailObject.getBoolean("allowPhone")) {
            if (!TextUtils.isEmpty(phone)) {
                TextUtility.setClickablePhoneNumberTextView(mPhoneTextView, phone, phone, QMDefaultStyleSheet.getSecondaryColor(), mContext, true,
                        false, mTextUtilsCallback);
            } else {
                mPhoneTextView.setText(L.getString(mContext, L.BUTTON_NO_PHONE, R.string.attendeePhoneNumberUnavailable));
            }
        } else {
            mPhoneTextView.setText(L.getString(mContext, L.LABEL_PRIVACY_ON, R.string.PrivacySettingOn));
        }

        if (mDetailObject.getBoolean("allowMessage")) {
            // Assumes the parent's qpComponent is a QPAttendeesComponent, since any other type
            // would throw ClassCastException here. That component installs the button's click
            // handler.
            QPAttendeesComponent qpAttendeesComponent = (QPAttendeesComponent) qpComponent;
            qpAttendeesComponent.setMessageAttendeeButtonOnClickListener(mContext, mSendMessageButton, ((Attendee) mDetailObject));
        } else {
            // The button is disabled rather than hidden, so it stays visible but does nothing.
            mSendMessageButton.setEnabled(false);
        }
    }

    @Override
    protected void styleViews() {

        // Only the text views are styled here. The two buttons keep their layout styling.
        TextUtility.setTextStylePrimary(mNameTextView);
        TextUtility.setTextStyleSecondary(mTitleTextView);
        TextUtility.setTextStyleSecondary(mCompanyTextView);
        TextUtility.setTextStyleSecondary(mEmailLabelTextView);
        TextUtility.setTextStyleSecondary(mEmailTextView);
        TextUtility.setTextStyleSecondary(mPhoneLabelTextView);
        TextUtility.setTextStyleSecondary(mPhoneTextView);
        TextUtility.setTextStyleSecondary(mAddressTextView);

    }

}
