/*
 * Lists the user's favourites of a single kind (exhibitors, documents or attendees), chosen by the
 * component's "FavouriteType" argument. onCreate reads the component arguments. onStart maps the
 * type to an internal code and row layout, and bindListViewContents then loads the favourites
 * cursor, turns it into records and wires a header adapter with click and long-click listeners. A
 * tap opens the matching detail screen. A long press shows a remove dialog whose positive answer
 * inactivates the favourite, reports analytics and refreshes the list. An export menu item, shown
 * only while the list holds records, emails a plain-text summary.
 */
package com.dralatix.conference.myFavourites;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowHeaderAdapter;
import com.dralatix.conference.document.adapter.DocumentRowHeaderAdapter;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowHeaderAdapterWithLogo;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;

public class MyFavouritesActivity extends QMListActivity implements QMAlertDialogFragment.AlertDialogFragmentListener {
	

	/**
	 * Records of the current kind. The list adapter, export and export-item visibility all read
	 * from this list.
	 */
	private ArrayList mListOfActiveRecord;
	/**
	 * Favourite kind, compared case-insensitively against table object names in
	 * determineObjectType.
	 */
	private String objectType;
	private String imageRow;
	/**
	 * Name of the detail screen launched on tap, set together with type.
	 */
	private String objectTypeDetails;
	/**
	 * Static, so it is shared by every instance. It keeps its last matched value, or 0 if nothing
	 * has matched yet, when determineObjectType finds no match.
	 */
	private static int type;
	private QMHeaderRowArrayAdapter<ActiveRecord> arrayAdapter;

	/**
	 * Internal codes for the three kinds, switched on in onStart, bindListViewContents and the
	 * long-click listener.
	 */
	private static final int EXHIBITOR_OBJECT_TYPE = 123;
	private static final int DOCUMENT_OBJECT_TYPE = 124;
	private static final int ATTENDEE_OBJECT_TYPE = 125;
	/**
	 * Dialog ids passed into the remove dialog and handed back to onPositiveButtonClicked to
	 * choose the record type.
	 */
	public static final int DIALOG_REMOVE_EXHIBITOR = 373;
	public static final int DIALOG_REMOVE_DOCUMENT = 372;
	public static final int DIALOG_REMOVE_ATTENDEE = 374;
	private String showDialog;

    private Cursor mCursor;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		objectType = qComponent.getArgument("FavouriteType");
		imageRow = qComponent.getArgument("TypeListing");
		showDialog = qComponent.getArgument("ShowDialog");
		setupActivity();
	}
	
	protected void onStart(){
		// The type is resolved again on every start, before the row layout is chosen. An
		// unrecognised type falls back to the exhibitor row layout.
		super.onStart();
		determineObjectType();
		switch (type){
			case EXHIBITOR_OBJECT_TYPE:
				setRowContentView(R.layout.exhibitor_row_with_logo);
				break;	
			case DOCUMENT_OBJECT_TYPE:
				setRowContentView(R.layout.documents_row);
				break;	
			case ATTENDEE_OBJECT_TYPE:
				setRowContentView(R.layout.attendees_row);
				break;
			default:
				setRowContentView(R.layout.exhibitor_row_with_logo);
				break;
		}
		
		// Rebuilding the menu makes getMenuItemIsVisible check the export item against the current
		// list again.
		supportInvalidateOptionsMenu();

	}

	@Override
	protected void styleViews() {
	}

	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {	
				Bundle bundle = new Bundle();
				// The adapter's row id is passed as "ID" to the detail screen named by
				// objectTypeDetails.
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, objectTypeDetails);
			}
		};
	}

	@Override
	protected void bindListViewContents(int layoutId) {
		QMComponent qmComponent;
		
		// There is no default case, so if type matches none of the three codes no adapter or
		// listeners are set.
		switch (type){
			case EXHIBITOR_OBJECT_TYPE:
                // Exhibitor favourites are sorted by category order, category, sort order and then
                // company, and mapped to records through the "objectId" column.
                mCursor = MyFavourite.getFavourites(objectType, "categoryOrder", "category", "sortOrder", "company");
                mListOfActiveRecord = Exhibitor.getExhibitors(mCursor, "objectId");
				arrayAdapter = new ExhibitorRowHeaderAdapterWithLogo(this,layoutId, R.layout.header_row, mListOfActiveRecord, false, Exhibitor.class, mListView);
				// The empty-state title is filled with this component's title. The subtext is
				// filled with the Exhibitors component's title, or "Exhibitors" when that
				// component is absent.
				String titleMyExhibitor = L.getString(this, L.LABEL_EMPTY_MY_EXHIBITORS_TITLE, R.string.MyComponent_emptyMessage);
				String subtextMyExhibitor = L.getString(this, L.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE, R.string.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE);
				String exTitle = "Exhibitors";
				if (QMComponent.getComponentByName("Exhibitors") != null){
					exTitle = QMComponent.getComponentByName("Exhibitors").getTitle();
				}
				String compTitleMyExhibitor = qComponent.getTitle();
				this.setListAdapter(arrayAdapter, R.drawable.bg_my_exhibitors,L.format(titleMyExhibitor,compTitleMyExhibitor), L.format(subtextMyExhibitor,exTitle));
				mListView.setVisibility(View.VISIBLE);
				mListView.setLongClickable(true);
				mListView.setOnItemLongClickListener(getOnItemLongClickListener());
				mListView.setOnItemClickListener(getItemClickListener());
				break;
			case DOCUMENT_OBJECT_TYPE:
		        mCursor = MyFavourite.getFavourites(objectType, "categoryTypeOrder", "categoryType", "sortOrder", "title");
                mListOfActiveRecord = Document.getDocuments(mCursor, "objectId");

				arrayAdapter = new DocumentRowHeaderAdapter(this,layoutId, R.layout.header_row, mListOfActiveRecord, false, Document.class, mListView);
				// mShowHeaders is a static field, so turning headers off here applies to every
				// DocumentRowHeaderAdapter, not only this list.
				DocumentRowHeaderAdapter.mShowHeaders = false;
				String titleMyDoc = L.getString(this, L.LABEL_EMPTY_MY_DOCUMENT_TITLE, R.string.MyComponent_emptyMessage);
				String subtextMyDoc = L.getString(this, L.LABEL_EMPTY_MY_BRIEFCASE_MESSAGE, R.string.MyDocument_emptySubText);
				String compTitleMyDoc = qComponent.getTitle();
				qmComponent = QMComponent.getComponentByName("Documents");
				// Falls back to "Documents" when no component of that name is configured.
				String docTitle = (qmComponent == null) ? "Documents" : qmComponent.getTitle();

				this.setListAdapter(arrayAdapter, R.drawable.bg_briefcase,L.format(titleMyDoc,compTitleMyDoc), L.format(subtextMyDoc,docTitle));
				mListView.setVisibility(View.VISIBLE);
				mListView.setLongClickable(true);
				mListView.setOnItemLongClickListener(getOnItemLongClickListener());
				mListView.setOnItemClickListener(getItemClickListener());

				break ;
			case ATTENDEE_OBJECT_TYPE:
				QPAttendeesComponent qpAttendeesComponent = ((QPAttendeesComponent)qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName()));

                // Attendee favourites are sorted by last name and then first name.
                mCursor = MyFavourite.getFavourites(objectType,"lastName", "firstName");
                mListOfActiveRecord = Attendee.getAttendees(mCursor, "objectId");

				arrayAdapter = new AttendeeRowHeaderAdapter(this, qpAttendeesComponent, layoutId, R.layout.header_row, mListOfActiveRecord, false,
						Attendee.class, mListView);
				String titleMyAttendee = L.getString(this, L.ALERT_MY_COMPONENT_EMPTY_MESSAGE, R.string.MyComponent_emptyMessage);
				String subtextMyAttendee = L.getString(this, L.ALERT_MY_COMPONENT_EMPTY_SUBTEXT, R.string.MyComponent_emptySubText);
				String compTitleMyAttendee = qComponent.getTitle();
				// The attendee subtext is formatted with this component's title passed three
				// times.
				this.setListAdapter(arrayAdapter, R.drawable.bg_briefcase,L.format(titleMyAttendee,compTitleMyAttendee), L.format(subtextMyAttendee,compTitleMyAttendee,compTitleMyAttendee,compTitleMyAttendee));
				mListView.setVisibility(View.VISIBLE);
				mListView.setLongClickable(true);
				mListView.setOnItemLongClickListener(getOnItemLongClickListener());
				mListView.setOnItemClickListener(getItemClickListener());
				break;
		}
	}

	@Override
	protected void bindContents() {
	}

	protected void determineObjectType() {
		// Each branch resolves the table's enum constant and compares objectType with its object
		// name, ignoring case. For example, an objectType equal to the Exhibitors object name sets
		// "ExhibitorDetails" and 123. Because of equalsIgnoreCase, objectType must be non-null.
		if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.valueOf(Database.TABLES_INFO.TABLES.Exhibitors.toString()).getObjectName())){
			objectTypeDetails= "ExhibitorDetails";
			type = EXHIBITOR_OBJECT_TYPE;
		}else if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.valueOf(Database.TABLES_INFO.TABLES.Documents.toString()).getObjectName())){
			objectTypeDetails="DocumentDetails";
			type = DOCUMENT_OBJECT_TYPE;
		}else if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.valueOf(Database.TABLES_INFO.TABLES.Attendees.toString()).getObjectName())) {
			objectTypeDetails="AttendeeDetails";	
			type = ATTENDEE_OBJECT_TYPE;
		}
	}

	protected AdapterView.OnItemLongClickListener getOnItemLongClickListener() {
		return new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				Bundle bundle = new Bundle();
				// The pressed position is stored under "list_item_index", and
				// onPositiveButtonClicked reads it back to find the record.
				bundle.putInt("list_item_index", position);
				switch (type) {
				case EXHIBITOR_OBJECT_TYPE:

					// The dialog title and message are both formatted with the title of the "My
					// Exhibitors" component. The other branches use "My Documents" and "My
					// Attendee" in the same way.
					QMAlertDialogFragment removeExfrag = QMAlertDialogFragment
							.newInstsance(
									DIALOG_REMOVE_EXHIBITOR,
									bundle,
									L.formatWithLocalizedKey(
											L.LABEL_REMOVE_FROM_COMPONENT,
											getString(R.string.LABEL_REMOVE_FROM_COMPONENT),
											QMComponent
													.getComponentByName(
															"My Exhibitors")
													.getTitle()),
									L.formatWithLocalizedKey(
											L.ALERT_REMOVE_MESSAGE,
											getString(R.string.ALERT_REMOVE_MESSAGE),
											QMComponent
													.getComponentByName(
															"My Exhibitors")
													.getTitle()),
									L.getString(
											MyFavouritesActivity.this,
											L.BUTTON_OK,
											R.string.BUTTON_OK),
									L.getString(
											MyFavouritesActivity.this,
											L.BUTTON_CANCEL,
											R.string.BUTTON_CANCEL));
					removeExfrag.show(getSupportFragmentManager(),
							QMAlertDialogFragment.TAG);

					break;
				case DOCUMENT_OBJECT_TYPE:

					QMAlertDialogFragment removeDocfrag = QMAlertDialogFragment
							.newInstsance(
									DIALOG_REMOVE_DOCUMENT,
									bundle,
									L.formatWithLocalizedKey(
											L.LABEL_REMOVE_FROM_COMPONENT,
											getString(R.string.LABEL_REMOVE_FROM_COMPONENT),
											QMComponent
													.getComponentByName(
															"My Documents")
													.getTitle()),
									L.formatWithLocalizedKey(
											L.ALERT_REMOVE_MESSAGE,
											getString(R.string.ALERT_REMOVE_MESSAGE),
											QMComponent
													.getComponentByName(
															"My Documents")
													.getTitle()),
									L.getString(
											MyFavouritesActivity.this,
											L.BUTTON_OK,
											R.string.BUTTON_OK),
									L.getString(
											MyFavouritesActivity.this,
											L.BUTTON_CANCEL,
											R.string.BUTTON_CANCEL));
					removeDocfrag.show(getSupportFragmentManager(),
							QMAlertDialogFragment.TAG);
					break;
				case ATTENDEE_OBJECT_TYPE:

					QMAlertDialogFragment removeAttendeefrag = QMAlertDialogFragment
							.newInstsance(
									DIALOG_REMOVE_ATTENDEE,
									bundle,
									L.formatWithLocalizedKey(
											L.LABEL_REMOVE_FROM_COMPONENT,
											getString(R.string.LABEL_REMOVE_FROM_COMPONENT),
											QMComponent
													.getComponentByName(
															"My Attendee")
													.getTitle()),
									L.formatWithLocalizedKey(
											L.ALERT_REMOVE_MESSAGE,
											getString(R.string.ALERT_REMOVE_MESSAGE),
											QMComponent
													.getComponentByName(
															"My Attendee")
													.getTitle()),
									L.getString(
											MyFavouritesActivity.this,
											L.BUTTON_OK,
											R.string.BUTTON_OK),
									L.getString(
											MyFavouritesActivity.this,
											L.BUTTON_CANCEL,
											R.string.BUTTON_CANCEL));
					removeAttendeefrag.show(getSupportFragmentManager(),
							QMAlertDialogFragment.TAG);
					break;
				}

				// Returning true consumes the long press, so no ordinary click is delivered for
				// the same touch.
				return true;
			}
		};

	}

	  public boolean onOptionsItemSelected(MenuItem item) {
		  switch (item.getItemId()) {
		  case R.id.export:
			  // After exporting, the item is still passed to the superclass handler.
			  exportMyFavourites();
			 break;
		  }
		  return super.onOptionsItemSelected(item);
	  }

    @Override
    protected boolean getMenuItemIsVisible(int menuItemId, QMHeader header) {
        boolean visible;
        switch (menuItemId) {
            case R.id.export:
                // Export is visible only when records are loaded and the list is not empty.
                visible = mListOfActiveRecord != null && !mListOfActiveRecord.isEmpty();
                break;
            default:
                visible = super.getMenuItemIsVisible(menuItemId, header);
        }
        return visible;
    }

    private void exportMyFavourites(){
		  // Nothing happens when no adapter is set or it has no rows.
		  if(arrayAdapter !=null && !arrayAdapter.isEmpty()){
        	  
        	  MySnapEvent qMySnapEvent = MySnapEvent.getCurrentMySnapEvent();
        	  String nameOfSnapEvent = qMySnapEvent.getString("name");
        	  qMySnapEvent.invalidate();
        	  // The subject is "<event name>: <component title>".
        	  String subject = nameOfSnapEvent +": "+qComponent.getTitle();

	          String exportMyFavouritesString = "";

			  // The body starts with the component title and a blank line. Each record is then
			  // appended according to its runtime class, and records of any other class are
			  // skipped.
			  exportMyFavouritesString += qComponent.getTitle() + "\n\n";
           	  for (Object qObj: mListOfActiveRecord) {
           		 ActiveRecord qAR = (ActiveRecord) qObj;
           		 if (qObj instanceof Document) {
           			 String title = L.getString(this, L.LABEL_SUBJECT_TITLE, R.string.LABEL_SUBJECT_TITLE)+": "+qAR.getString("title") + "\n";
					 String url = "URL: "+qAR.getString("documentUrl") + "\n";
					 String description = L.getString(this, L.LABEL_DESCRIPTION, R.string.LABEL_DESCRIPTION)+": "+qAR.getString("description") + "\n";
					 // Each field line ends in "\n", and the extra "\n\n" leaves two blank lines
					 // between entries.
					 exportMyFavouritesString += title+url +description +"\n\n";
           		 } else if (qObj instanceof Exhibitor) {
           			 String title = L.getString(this, L.LABEL_COMPANY, R.string.LABEL_COMPANY)+": "+qAR.getString("company") + "\n";
					 String url = L.getString(this, L.LABEL_WEBSITE, R.string.LABEL_WEBSITE)+": "+qAR.getString("url") + "\n";
					 String description = L.getString(this, L.LABEL_DESCRIPTION, R.string.LABEL_DESCRIPTION)+": "+qAR.getString("description") + "\n";
					 exportMyFavouritesString += title+url +description +"\n\n";
           		 } else if (qObj instanceof Attendee) {
					 Attendee qAttendee = (Attendee) qAR;
           			 String name = L.getString(this, L.LABEL_ATTENDEE, R.string.LABEL_NAME)+": "+qAttendee.getDisplayName() + "\n";
					 String title = L.getString(this, L.LABEL_TITLE, R.string.LABEL_TITLE)+": "+qAttendee.getString("title") +"\n";
					 exportMyFavouritesString +=name+ title+"\n\n";
           		 }
           	 }
    		  // The recipient is left empty, so the user picks it in the mail composer.
    		  ActivityUtility.showEmailComposer(this, "", subject, exportMyFavouritesString);
          }
	}

    @Override
    public void onPositiveButtonClicked(int dialogId, Bundle bundle) {
        // Uses the list position that the long-click listener stored in the dialog bundle.
        final int position = bundle.getInt("list_item_index");
        switch (dialogId) {

            case DIALOG_REMOVE_DOCUMENT: {

                Document doc = (Document) mListView.getItemAtPosition(position);
                // The favourite is identified by the record's object id, the signed-in user's
                // attendee id and the class's simple name ("Document").
                MyFavourite myDoc = new MyFavourite(doc.getObjectId(),
                        QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), Document.class.getSimpleName());
                // A failed inactivation only prints the stack trace and skips the analytics
                // report. The list is refreshed either way.
                try {
                    myDoc.inactivate();
                    reportAnalyticsWithName("My Documents", "delete:primary", doc.getObjectId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The refresh is posted to the UI thread, because refreshing changes views.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refresh();
                    }
                });

            }
            break;
            case DIALOG_REMOVE_EXHIBITOR: {

                // Same flow as for documents, with the favourite keyed by "Exhibitor".
                Exhibitor ex = (Exhibitor) mListView.getItemAtPosition(position);
                MyFavourite myEx = new MyFavourite(ex.getObjectId(),
                        QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), Exhibitor.class.getSimpleName());
                try {
                    myEx.inactivate();
                    reportAnalyticsWithName("My Exhibitors", "delete:primary", ex.getObjectId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refresh();
                    }
                });

            }
            break;

            case DIALOG_REMOVE_ATTENDEE: {

                // Same flow as for documents, with the favourite keyed by "Attendee" and analytics
                // reported under "My Attendee".
                Attendee attendee = (Attendee) mListView.getItemAtPosition(position);
                MyFavourite myAttendee = new MyFavourite(attendee.getObjectId(),
                        QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), Attendee.class.getSimpleName());
                try {
                    myAttendee.inactivate();
                    reportAnalyticsWithName("My Attendee", "delete:primary", attendee.getObjectId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refresh();
                    }
                });

            }
            break;

        }
    }

    @Override
    public void onNegativeButtonClicked(int dialogId, Bundle bundle) {

    }


}
