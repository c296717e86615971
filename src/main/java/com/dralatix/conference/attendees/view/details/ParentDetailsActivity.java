/*
 * Shows one attendee's details screen, loading an Attendee record from the "ID" long extra in
 * onCreate and again in each onStart, then filling, styling and wiring its views through the base
 * class hooks setupActivity, bindContents and styleViews. Email and phone become clickable links
 * only when the record allows them; otherwise a privacy label is shown, and link taps come back
 * through the TextUtility callback for analytics. The favourite menu item's icon and title are
 * rebuilt in onPrepareOptionsMenu by looking up a MyFavourite for the signed-in user, and the add
 * and remove dialogs change that record and then invalidate the menu so the lookup runs again.
 * Quick meeting actions appear only when the "QuickMeetings" component is configured and the
 * attendee is not the signed-in user.
 */
package com.dralatix.conference.attendees.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.TextUtility;

/**
 * Implements the TextUtility callback so taps on the email and phone links built in bindContents
 * are reported back to emailClicked and phoneClicked.
 */
@Deprecated
public class ParentDetailsActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback{
    
    /**
     * Dialog id for the add-to-contacts confirmation, handled in onCreateDialog; it differs from 1
     * and 2 so the switch there can tell it apart from the favourite dialogs.
     */
    protected static final int DIALOG_ADD_ATTENDEE_TO_CONTACTS = 888;
    /**
     * Ids passed to showDialog by the favourite menu item: 1 asks to add the attendee, 2 asks to
     * remove it.
     */
    public static final int DIALOG_ADD_ATTENDEE = 1;
    public static final int DIALOG_REMOVE_ATTENDEE = 2;
    
    /**
     * Header views found in setupActivity; the address view is filled in bindContents but then
     * hidden.
     */
    protected TextView mNameTextView;
    protected TextView mTitleTextView;
    protected TextView mCompanyTextView;
    protected TextView mAddressTextView;
    
    /**
     * Label and value pairs; a label takes localized text only when that text is non-empty, so
     * otherwise the layout's own text stays.
     */
    protected TextView mEmailLabelTextView;
    protected TextView mEmailTextView;
    protected TextView mPhoneLabelTextView;
    protected TextView mPhoneTextView;
    
    protected Button mSendMessageButton;
    protected Button mInviteToMeetingButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with an "ID" long; a missing key would give id 0.
        long attendee_id = getIntent().getExtras().getLong("ID");
        mDetailObject = new Attendee(attendee_id);
        
    }
    
    @Override
    protected void setupActivity() {
        super.setupActivity();

        mNameTextView = (TextView)findViewById(R.id.attendeeDetailsName);
        mTitleTextView = (TextView)findViewById(R.id.attendeeDetailsTitle);
        mCompanyTextView = (TextView)findViewById(R.id.attendeeDetailsCompany);
        mAddressTextView = (TextView)findViewById(R.id.attendeeDetailsAddress);

        mEmailLabelTextView = (TextView)findViewById(R.id.attendeeDetailsEmailLabel);
        mEmailTextView = (TextView)findViewById(R.id.attendeeDetailsEmail);
        mPhoneLabelTextView = (TextView)findViewById(R.id.attendeeDetailsPhoneLabel);
        mPhoneTextView = (TextView)findViewById(R.id.attendeeDetailsPhone);
        
        mSendMessageButton = (Button)findViewById(R.id.attendeeDetailsButtonSendMessage);
        mInviteToMeetingButton = (Button)findViewById(R.id.attendeeDetailsButtonInviteMeeting);
        
        // Same test as isQuickMeetingEnabledForAttendee: the invite button shows only with the
        // QuickMeetings component and when this attendee is not the signed-in user, otherwise it
        // is removed from layout.
        if (QMComponent.componentsContain("QuickMeetings") && !mDetailObject.getString("attendeeId").equals(QPUserManagerClassic.sharedUserManager().getUserAttendeeId())) {
	        // Check if the attendee is logged in or not and appropriately change this button action
	        String sendMsg = L.getString(L.BUTTON_INVITE_TO_MEETING, getString(R.string.BUTTON_INVITE_TO_MEETING));
	        // The resource string is the fallback, and the button text is replaced only when the
	        // result is non-empty.
	        if(!TextUtils.isEmpty(sendMsg)){
                mInviteToMeetingButton.setText(sendMsg);
            }

	        // Login state is read when the views are set up, not at tap time, so the listener
	        // chosen here decides what a tap does.
	        if (QPUserManagerClassic.sharedUserManager().getUserLoggedIn()) {
		        mInviteToMeetingButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
		                // Passes this attendee's id under "ID", the same key the new_meeting menu
		                // item uses.
		                b.putLong("ID", mDetailObject.getId());
		                launchDetailsActivity(b, "QuickMeetingNew");
					}
				});
	        } else {
	        	mInviteToMeetingButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// Starts the login screen as a login request; 10914 is passed as the
						// request code for the returned result.
						bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
						int resultCode = 10914;
						launchDetailsActivityForResult(ParentDetailsActivity.this, bundle, "LoginDetails", resultCode);
					}
				});
	        }
        } else {
        	mInviteToMeetingButton.setVisibility(View.GONE);
        }
        
        // An empty default means that, without a localized value, the layout's label text is kept.
        String emailLabel = L.getString(L.LABEL_EMAIL, "");
        if (!TextUtils.isEmpty(emailLabel)) {
        	mEmailLabelTextView.setText(emailLabel);
        }
        String phoneLabel = L.getString(L.LABEL_PHONE, "");
        if (!TextUtils.isEmpty(phoneLabel)) {
        	mPhoneLabelTextView.setText(phoneLabel);
        }

        String sendMsg = L.getString(L.BUTTON_SEND_A_MESSAGE, getString(R.string.BUTTON_SEND_A_MESSAGE));
        if(!TextUtils.isEmpty(sendMsg)){
            mSendMessageButton.setText(sendMsg);
        }
        
        // Check if in a lead
        if (attendeeIsInMyLead()) {
        }
        

    }

    @Override
    protected void onResume(){
        super.onResume();

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // After inflating, each item's visibility comes from getMenuItemIsVisible, called with a
        // null header.
        getMenuInflater().inflate(R.menu.menu_attendee_details, menu);
        updateOptionsMenuTitle(menu);

        for (int index = 0; index < menu.size(); index++) {
            MenuItem item = menu.getItem(index);
            boolean isVisible = getMenuItemIsVisible(item.getItemId(), null);
            item.setVisible(isVisible);
        }

        return true;
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemId, QMHeader qmHeader) {
        boolean isVisible;

        // Favourite shows only with the "My Attendee" component, new meeting follows the quick
        // meeting test, new note is always hidden, and any other item is left to the base class.
        switch (itemId) {

            case R.id.add_to_favourite:
                isVisible = QMComponent.componentsContain("My Attendee");
                break;
                
            case R.id.new_meeting:
                isVisible = isQuickMeetingEnabledForAttendee();
                break;
                
            case R.id.new_note:
                isVisible = false;
                break;
                
            default:
                isVisible = super.getMenuItemIsVisible(itemId, qmHeader);
        }

        return isVisible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        boolean result = true;
        Bundle bundle;
        
        switch (menuItem.getItemId()) {
                
            case R.id.new_meeting:
                
                bundle = new Bundle();
                bundle.putLong("ID", mDetailObject.getId());
                launchDetailsActivity(bundle, "QuickMeetingNew");
                
                break;
                
            case R.id.add_to_device:
                addAttendeeToContact();
                
                break;

            case R.id.add_to_favourite:
                // A lookup keyed by this attendee's object id, the user's attendee id and the type
                // name "Attendee"; an empty "attendeeId" means no favourite exists yet, so the add
                // dialog opens, otherwise the remove dialog.
                MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), Attendee.class.getSimpleName());
                if (TextUtils.isEmpty(myFavourite.getString("attendeeId"))) {
                    showDialog(DIALOG_ADD_ATTENDEE);
                } else {
                    showDialog(DIALOG_REMOVE_ATTENDEE);
                }
                // The lookup object is invalidated once its field has been read, as after every
                // such lookup in this class.
                myFavourite.invalidate();
                break;
                
            case R.id.my_notes:
                addNote();
                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }

        return result;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        boolean showActionBar = super.onPrepareOptionsMenu(menu);
        
        // Stays null when "My Attendee" is not configured, and is then formatted into the title as
        // null.
        String myAttendeesComponentName = null;
        QMComponent myAttendeesComponent = QMComponent.getComponentByName("My Attendee");
        if(myAttendeesComponent !=null){
            myAttendeesComponentName = myAttendeesComponent.getName();
        }
        MenuItem myFavouriteMenuItem = menu.findItem(R.id.add_to_favourite);
        if(myFavouriteMenuItem !=null){
            // Same lookup as in onOptionsItemSelected; for example, with no record the item shows
            // button_add and the "add to" title, and with a record it shows button_remove and the
            // "remove from" title.
            MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), Attendee.class.getSimpleName());
            if (TextUtils.isEmpty(myFavourite.getString("attendeeId"))) {
                myFavouriteMenuItem.setIcon(R.drawable.button_add);
                myFavouriteMenuItem.setTitle(L.formatWithLocalizedKey(L.LABEL_ADD_TO_COMPONENT, getString(R.string.LABEL_ADD_TO_COMPONENT), myAttendeesComponentName));
            }else{
                myFavouriteMenuItem.setIcon(R.drawable.button_remove);
                myFavouriteMenuItem.setTitle(L.formatWithLocalizedKey(L.LABEL_REMOVE_FROM_COMPONENT, getString(R.string.LABEL_REMOVE_FROM_COMPONENT), myAttendeesComponentName));
                
            }
            myFavourite.invalidate();
        }
        return showActionBar;
    }
    
    @Override
    public void onStart(){
        super.onStart();
        // onCreate has already set mDetailObject, so the record is rebuilt from the "ID" extra on
        // every start, the first included; invalidating the menu then makes onPrepareOptionsMenu
        // recompute the favourite state.
        if(mDetailObject !=null){
            long attendee_id = getIntent().getExtras().getLong("ID");
            mDetailObject = new Attendee(attendee_id);
        }
    	supportInvalidateOptionsMenu();
    }

    @Override
    protected void bindContents() {
        
        // Relies on mDetailObject being an Attendee, as onCreate and onStart create it.
        TextUtility.setText(mNameTextView, ((Attendee)mDetailObject).getFullName());
        TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
        TextUtility.setText(mCompanyTextView, mDetailObject.getString("company"));
        TextUtility.setText(mAddressTextView, ((Attendee)mDetailObject).getFullAddress());
        // The address is set but hidden, so it does not show on this screen.
        mAddressTextView.setVisibility(View.GONE);
        
        String email = mDetailObject.getString("email");
        String phone = mDetailObject.getString("phone");

        // The privacy flag is checked before the value: allowEmail false shows the privacy label
        // even when an email exists, true with an empty email shows the unavailable text, and
        // otherwise a clickable link reports to emailClicked.
        if(mDetailObject.getBoolean("allowEmail")){
            if(TextUtils.isEmpty(email)){
                mEmailTextView.setText(L.getString(this, L.BUTTON_NO_EMAIL, R.string.attendeeEmailUnavailable));
            }else{                      
                TextUtility.setClickableEmailTextView(mEmailTextView, email, email, QMDefaultStyleSheet.getSecondaryColor(), ParentDetailsActivity.this, true, this);
            }
        }else{
            mEmailTextView.setText(L.getString(this, L.LABEL_PRIVACY_ON, R.string.PrivacySettingOn));
        }
        // Same three-way choice for the phone, driven by allowPhone, with taps reported to
        // phoneClicked.
        if(mDetailObject.getBoolean("allowPhone")){
            if(TextUtils.isEmpty(phone)){
                mPhoneTextView.setText(L.getString(this, L.BUTTON_NO_PHONE, R.string.attendeePhoneNumberUnavailable));
            }else{                      
                TextUtility.setClickablePhoneNumberTextView(mPhoneTextView, phone, phone, QMDefaultStyleSheet.getSecondaryColor(), ParentDetailsActivity.this, true, false, this);
            }
        }else{
            mPhoneTextView.setText(L.getString(this, L.LABEL_PRIVACY_ON, R.string.PrivacySettingOn));
        }
        
        
        // The component set on the base class must be a QPAttendeesComponent; it wires what the
        // send-message button does for this attendee.
        QPAttendeesComponent qpAttendeesComponent = (QPAttendeesComponent)qpComponent;
        qpAttendeesComponent.setMessageAttendeeButtonOnClickListener(this, mSendMessageButton, (Attendee)mDetailObject);
        
    }

    @Override
    protected void styleViews() {
        
        // The name takes the primary color and every other text the secondary color.
        TextUtility.setTextColor(mNameTextView, QMDefaultStyleSheet.getPrimaryColor());
        TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mCompanyTextView, QMDefaultStyleSheet.getSecondaryColor());

        
        TextUtility.setTextColor(mEmailLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mEmailTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mPhoneLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
        TextUtility.setTextColor(mPhoneTextView, QMDefaultStyleSheet.getSecondaryColor());
        
        TextUtility.setTextColor(mAddressTextView, QMDefaultStyleSheet.getSecondaryColor());
        
    }


    /**
     * Builds a contacts insert request; the name is always added, phone and email only when
     * present and allowed, and title and company only when non-empty, so allowPhone false with a
     * number on file adds no phone.
     */
    protected void addAttendeeToContact(){
        
        String phoneNumber = mDetailObject.getString("phone");
        String email = mDetailObject.getString("email");
        String title = mDetailObject.getString("title");
        String company = mDetailObject.getString("company");
        
        
        Intent intent = new Intent(Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(Intents.Insert.NAME, ((Attendee)mDetailObject).getFullName());
        
        if(!TextUtils.isEmpty(phoneNumber) && mDetailObject.getBoolean("allowPhone")){
            intent.putExtra(Intents.Insert.PHONE, phoneNumber);
        } 
        if(!TextUtils.isEmpty(email) && mDetailObject.getBoolean("allowEmail")){
            intent.putExtra(Intents.Insert.EMAIL, email);
        }
        if (!TextUtils.isEmpty(title)){ 
            intent.putExtra(Intents.Insert.JOB_TITLE, title);
        }
        if (!TextUtils.isEmpty(company)){ 
            intent.putExtra(Intents.Insert.COMPANY, company);
        }

        startActivity(intent);
        // Reported only after the contacts screen has been started.
        reportAnalytics("add:primary", getAnalyticsParams());
       
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {

        // Defaults to the string resource and is replaced by the "My Attendee" component title
        // when that component exists; it is both the dialog title and the value formatted into the
        // message.
        String title = getString(R.string.LABEL_MY_ATTENDEES_TITLE);
        QMComponent comp = QMComponent.getComponentByName("My Attendee");
        if (comp != null) {
            title = comp.getTitle();
        }
        Dialog alertDialog = null;

        switch (id) {

            case DIALOG_ADD_ATTENDEE:

                alertDialog = new AlertDialog.Builder(ParentDetailsActivity.this).setTitle(title)
                    .setMessage(L.formatWithLocalizedKey(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE), title))

                    .setPositiveButton(L.getString(ParentDetailsActivity.this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Checks again on confirm and creates the favourite only when the
                            // lookup has no "_id", so confirming twice does not add a second
                            // record.
                            MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), Attendee.class.getSimpleName());
                            String objectId = myFavourite.getString("_id");

                            if (TextUtils.isEmpty(objectId)) {
                            	MyFavourite newMyFavourite = MyFavourite.create(mDetailObject, QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
                                // A failed save is printed and ignored, and the menu is still
                                // invalidated below.
                                try {
                                    newMyFavourite.save();
                                    newMyFavourite.invalidate();
                                    
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            supportInvalidateOptionsMenu();
                        }
                    }).setNegativeButton(L.getString(ParentDetailsActivity.this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int which) {
                            //IF the dialog is cancelled we want to invalidate the menu options.
                            supportInvalidateOptionsMenu();
                        }
                    }).create();

                break;

            case DIALOG_REMOVE_ATTENDEE:
                alertDialog = new AlertDialog.Builder(ParentDetailsActivity.this).setTitle(title)
                    .setMessage(L.formatWithLocalizedKey(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE), title))

                    .setPositiveButton(L.getString(ParentDetailsActivity.this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // Removal marks the record inactive instead of deleting it; a failure
                            // is printed and the menu is refreshed anyway.
                            MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), Attendee.class.getSimpleName());
                            try {
                                myFavourite.inactivate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            supportInvalidateOptionsMenu();
                        }
                    }).setNegativeButton(L.getString(ParentDetailsActivity.this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener() {
                        
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling also invalidates the menu, as on the add dialog.
                            supportInvalidateOptionsMenu();
                        }
                    }).create();


                break;
                
                case DIALOG_ADD_ATTENDEE_TO_CONTACTS:
                    // Each text falls back to its resource; Yes runs addAttendeeToContact and No
                    // only closes the dialog.
                    String attendee_add_message = L.getString(this, L.ALERT_MY_ATTENDEES_ADD_MESSAGE, R.string.Attendee_addToContacts);
                    String yes = L.getString(this, L.ALERT_YES, R.string.Yes);
                    String no = L.getString(this, L.ALERT_NO, R.string.No); 
                    String contacts = L.getString(this, L.LABEL_CONTACT, R.string.Contacts);
                    alertDialog = new AlertDialog.Builder(this)
                        .setTitle(contacts)
                        .setMessage(attendee_add_message)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                addAttendeeToContact();
                            }
                        })
                        .setNegativeButton(no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {} }) .create();
                    break;

            default:
                // Any other id goes to the base class, which may return null.
                alertDialog = super.onCreateDialog(id);
                break;
        }

        return alertDialog;

    }
    
    private void addNote(){
        Bundle bundle = new Bundle();     
        // Long.parseLong throws NumberFormatException when "_id" is null or not numeric, so the
        // notes screen opens only for a record with a numeric id.
        bundle.putLong("ID", Long.parseLong(((Attendee)mDetailObject).getString("_id")));
        bundle.putString("activity_title", ((Attendee)mDetailObject).getFullName());
        // Tells the notes screen that the notes belong to an attendee, with the full name as its
        // title.
        bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.ATTENDEE_TYPE.name());
        launchDetailsActivity(bundle, "My Notes");
        reportAnalytics("add:secondary", getAnalyticsParams());
    }

    @Override
    public void emailClicked(String emailAddress) {
        // Reports the attendee's object id; the tapped address itself is not sent.
        reportAnalytics("AttendeeComposeEmailView",mDetailObject.getObjectId());        
    }

    @Override
    public void phoneClicked(String phoneNumber) {
        // Reports the attendee's object id; the tapped number itself is not sent.
        reportAnalytics("AttendeePhone",mDetailObject.getObjectId());        
        
    }

    @Override
    public void urlClicked(String url) {
            
    }

	@Override
	public void refresh() {
		
		
	}
	
	/**
	 * Returns whether attendee is in my lead component.
	 */
	protected boolean attendeeIsInMyLead() {
        // Looks up a MyLead by this attendee's "attendeeId" and the user's attendee id; a
        // non-empty "objectId" means a lead exists, and any exception during the lookup gives
        // false.
        boolean hasLead = false;
        try{
	        MyLead mMyLead = new MyLead(mDetailObject.getString("attendeeId"), QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
	        String attendeeId = mMyLead.getString("objectId");
	        // Invalidated right after reading, before the result is checked.
	        mMyLead.invalidate();
	        if(!TextUtils.isEmpty(attendeeId)){
	        	hasLead = true;
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasLead;
	}
	
	private boolean isQuickMeetingEnabledForAttendee() {
		// With no QuickMeetings component this is false; otherwise it is true unless the
		// attendee's "attendeeId" equals the signed-in user's, so a user viewing their own record
		// sees no meeting action.
		boolean isVisible = QMComponent.componentsContain("QuickMeetings");

		if (isVisible) {

			isVisible = !mDetailObject.getString("attendeeId").equals(QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
		}

		return isVisible;
	}

}
