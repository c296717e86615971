/*
 * Hosts the attendee detail screen. It loads an Attendee by the row id in the intent's "ID" extra
 * and puts an AttendeeDetailsWithPhotoFragment for it into R.id.content. It also builds an options
 * menu for favourites, notes, new meetings and adding the attendee to device contacts. Favourite
 * state is not kept in a field: the menu and the dialogs each build a MyFavourite for this
 * attendee and the current user and read it afresh. Each favourite dialog button calls
 * supportInvalidateOptionsMenu, so onPrepareOptionsMenu re-reads that state and swaps the
 * add/remove icon and title. The class also implements the text click callback, so email, phone
 * and link taps report analytics with this attendee's object id.
 */
package com.dralatix.conference.attendees.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsFragmentActivity;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailsFragmentActivity extends QMDetailsFragmentActivity implements TextUtility.TextUtilsCallback {

    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog. They must not clash with ids
     * the parent handles.
     */
    private static final int DIALOG_ADD_ATTENDEE = 1;
    private static final int DIALOG_REMOVE_ATTENDEE = 2;
    private static final int DIALOG_ADD_ATTENDEE_TO_CONTACTS = 888;

    /**
     * Created in setupActivity and attached in bindContents, so setupActivity must run first.
     */
    private Fragment mDetailsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activity_basic);
        // The launching intent must carry extras containing "ID". If getExtras() returns null,
        // this line throws.
        long _id = getIntent().getExtras().getLong("ID");
        mDetailObject = new Attendee(_id);

        // setupActivity builds the fragment from mDetailObject, so the Attendee must exist first.
        // styleViews is empty, and bindContents commits the fragment.
        setupActivity();
        styleViews();
        bindContents();

    }

    @Override
    public void onStart() {
        super.onStart();
        // On every start after creation, the Attendee is reloaded from the same id, so data
        // changed while the screen was stopped is read again before the menu is rebuilt.
        if (mDetailObject != null) {
            long attendee_id = getIntent().getExtras().getLong("ID");
            mDetailObject = new Attendee(attendee_id);
        }
        // Makes onPrepareOptionsMenu run again, which refreshes the favourite item's icon and
        // title.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
        case R.id.add_to_favourite:
            // Looks up the favourite by this attendee's object id, the current user's attendee id
            // and the type name. An empty "attendeeId" on the result means no favourite row
            // exists.
            MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),
                    Attendee.class.getSimpleName());
            String attendeeId = myFavourite.getString("attendeeId");

            // if attendee id is empty, the current user has not added this
            // attendee to his favorites; ADD
            if (TextUtils.isEmpty(attendeeId)) { // ADD
                showDialog(DIALOG_ADD_ATTENDEE);

            } else { // REMOVE
                showDialog(DIALOG_REMOVE_ATTENDEE);
            }
            // The lookup object is needed only for this check. The dialogs query again when their
            // buttons are pressed.
            myFavourite.invalidate();
            break;

        case R.id.my_notes:
            addNote();
            break;

        case R.id.new_meeting:
            // Same launch as the fragment's invite button: the row id under "ID" goes to
            // QuickMeetingNew.
            Bundle bundle = new Bundle();
            bundle.putLong("ID", mDetailObject.getId());
            launchDetailsActivity(bundle, "QuickMeetingNew");
            break;

        case R.id.add_to_device:
            addAttendeeToContact();
            break;

        default:
            // Items not handled here go to the parent, and its result is returned.
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean showActionBar = super.onPrepareOptionsMenu(menu);

        // Stays null when the My Attendee component is not configured, and is then passed as is to
        // the title formatter.
        String myAttendeesComponentName = null;

        QMComponent myAttendeesComponent = QMComponent.getComponentByName("My Attendee");
        if (myAttendeesComponent != null) {
            myAttendeesComponentName = myAttendeesComponent.getName();
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            if (item.getItemId() == R.id.add_to_favourite) {
                MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),
                        Attendee.class.getSimpleName());

                String attendeeId = myFavourite.getString("attendeeId");

                // if attendee id is empty, the current user has not added this
                // attendee to his favorites; ADD
                if (TextUtils.isEmpty(attendeeId)) { // ADD
                    // With no favourite row, the item shows the add icon and the localized add
                    // text, formatted with the component name.
                    item.setIcon(R.drawable.button_add);
                    item.setTitle(L.formatWithLocalizedKey(L.LABEL_ADD_TO_COMPONENT, getString(R.string.LABEL_ADD_TO_COMPONENT), myAttendeesComponentName));
                } else { // REMOVE
                    item.setIcon(R.drawable.button_remove);
                    item.setTitle(L
                            .formatWithLocalizedKey(L.LABEL_REMOVE_FROM_COMPONENT, getString(R.string.LABEL_REMOVE_FROM_COMPONENT), myAttendeesComponentName));
                }

                myFavourite.invalidate();
            }
        }

        return showActionBar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Visibility is set here once per created menu. onPrepareOptionsMenu only changes the
        // favourite item's icon and title.
        getMenuInflater().inflate(R.menu.menu_attendee_details, menu);

        updateOptionsMenuTitle(menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(getMenuItemIsVisible(item.getItemId(), null));
        }

        return true;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {

        boolean visible = true;

        switch (menuId) {
        case R.id.add_to_favourite:
            // Favourite is shown only when the My Attendee component exists. Notes are always
            // hidden, and new meeting depends on isQuickMeetingEnabledForAttendee.
            visible = QMComponent.componentsContain("My Attendee");
            break;
        case R.id.my_notes:
            visible = false;
            break;
        case R.id.new_meeting:
            visible = isQuickMeetingEnabledForAttendee();
            break;
        default:
            visible = super.getMenuItemIsVisible(menuId, header);
            break;
        }

        return visible;
    }

    @Override
    protected void setupActivity() {

        super.setupActivity();

        // The fragment is keyed by the object id string, not by the row id taken from the intent.
        mDetailsFragment = AttendeeDetailsWithPhotoFragment.newInstance(mDetailObject.getObjectId());
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        // replace drops whatever already occupies R.id.content, so running this again does not
        // stack fragments. The commit is carried out asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mDetailsFragment).commit();

    }

    @Override
    public void emailClicked(String email) {
        // Only this attendee's object id is reported, not the clicked address. The same holds for
        // phone and link taps.
        reportAnalytics("AttendeeComposeEmailView", mDetailObject.getObjectId());
    }

    @Override
    public void phoneClicked(String phone) {
        reportAnalytics("AttendeePhone", mDetailObject.getObjectId());
    }

    @Override
    public void urlClicked(String url) {
        reportAnalytics("AttendeeWebSite", mDetailObject.getObjectId());
    }

    private void addNote() {
        Bundle bundle = new Bundle();
        // Parses the "_id" string as the long row id. A non-numeric value would throw
        // NumberFormatException.
        bundle.putLong("ID", Long.parseLong(((Attendee) mDetailObject).getString("_id")));
        bundle.putString("activity_title", ((Attendee) mDetailObject).getFullName());
        bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.ATTENDEE_TYPE.name());
        launchDetailsActivity(bundle, "My Notes");
    }

    private boolean isQuickMeetingEnabledForAttendee() {
        // Calls equals on the record's attendeeId, so that value must not be null. For example,
        // viewing one's own record gives false and hides new_meeting.
        boolean isEnabled = QMComponent.componentsContain("QuickMeetings")
                && !mDetailObject.getString("attendeeId").equals(QPUserManagerClassic.sharedUserManager().getUserAttendeeId());
        return isEnabled;
    }

    @Override
    public String[] getAnalyticsParams() {
        // Reports the attendeeId field, not the object id used by the reportAnalytics calls.
        String[] params = {
            mDetailObject.getString("attendeeId")
        };
        return params;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Falls back to the bundled string when the My Attendee component is missing.
        String myAttendeesComponentTitle = getString(R.string.LABEL_MY_ATTENDEES_TITLE);
        QMComponent comp = QMComponent.getComponentByName("My Attendee");
        if (comp != null) {
            myAttendeesComponentTitle = comp.getTitle();
        }

        Dialog alertDialog;
        switch (id) {
        // Add attendee to favourites dialog.
        case DIALOG_ADD_ATTENDEE:
            alertDialog = new AlertDialog.Builder(this).setTitle(myAttendeesComponentTitle)
                .setMessage(
                        L.formatWithLocalizedKey(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE), myAttendeesComponentTitle))
                .setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Rechecks the favourite before saving. If an "_id" already exists, the
                        // save is skipped, so a repeated OK does not create a duplicate.
                        final MyFavourite favouriteCheck = new MyFavourite(mDetailObject.getObjectId(), QPUserManagerClassic.sharedUserManager()
                                .getUserAttendeeId(), Attendee.class.getSimpleName());

                        if (TextUtils.isEmpty(favouriteCheck.getString("_id"))) {
                            MyFavourite myFavourite = MyFavourite.create(mDetailObject, QPUserManagerClassic.sharedUserManager().getUserAttendeeId());

                            try {
                                myFavourite.save();
                                myFavourite.invalidate();
                            } catch (Exception e) {
                                // A failed save is only logged, and the menu is still refreshed
                                // below.
                                e.printStackTrace();
                            }
                        }

                        supportInvalidateOptionsMenu();
                    }
                })
                .setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        supportInvalidateOptionsMenu();
                    }
                }).create();
            break;

        // Remove attendee from favourites dialog.
        case DIALOG_REMOVE_ATTENDEE:
            alertDialog = new AlertDialog.Builder(this).setTitle(myAttendeesComponentTitle)
                .setMessage(L.formatWithLocalizedKey(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE), myAttendeesComponentTitle))
                .setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // Looks the favourite up again and inactivates it. Errors are logged, and
                        // the menu is refreshed either way.
                        MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),
                                Attendee.class.getSimpleName());

                        try {
                            myFavourite.inactivate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        supportInvalidateOptionsMenu();
                    }
                })
                .setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        supportInvalidateOptionsMenu();
                    }
                }).create();
            break;

        case DIALOG_ADD_ATTENDEE_TO_CONTACTS:
            alertDialog = new AlertDialog.Builder(this).setTitle(L.getString(this, L.LABEL_CONTACT, R.string.Contacts))
                .setMessage(L.getString(this, L.ALERT_CONTACTS_ADD_MESSAGE, R.string.Attendee_addToContacts))
                .setPositiveButton(L.getString(this, L.ALERT_YES, R.string.Yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes runs the same contact intent as the add_to_device item, while No
                        // only closes the dialog.
                        addAttendeeToContact();
                    }
                }).setNegativeButton(L.getString(this, L.ALERT_NO, R.string.No), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
            break;

        default:
            // Ids not handled here go to the parent, which may return null.
            alertDialog = super.onCreateDialog(id);
            break;
        }

        return alertDialog;
    }

    /**
     * Reports analytics first, then starts the contact intent that the Attendee builds.
     * startActivity throws ActivityNotFoundException if nothing can handle that intent.
     */
    protected void addAttendeeToContact() {

        reportAnalytics("AttendeeContactAdd", mDetailObject.getObjectId());
        Intent intent = ((Attendee) mDetailObject).getAddAttendeeToContact();
        startActivity(intent);

    }
}
