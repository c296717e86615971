/*
 * Shows the current user's saved favourites of one kind (exhibitors, documents or attendees) as a
 * loader-backed list, chosen by the "FavouriteType" argument. onCreate maps that argument to the
 * private type code, and every later switch (row layout, query, adapter, empty-state text, removal
 * and export) branches on it. Data flows from getLoaderContents into createListAdapter, then
 * onLoaderFinish installs the adapter and the click handler. A long-press removes a row by
 * inactivating its MyFavourite record and refreshing. The options menu can email the loaded list
 * as plain text.
 */
package com.dralatix.conference.myFavourites;

import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowCursorAdapterWithLogo;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class MyFavouritesFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {

    /**
     * Raw "FavouriteType" argument; it is also passed unchanged to the favourites query.
     */
    private String objectType;
    /**
     * Details screen name handed to launchDetailsActivity; it stays null when determineObjectType
     * matches nothing.
     */
    private String objectTypeDetails;
    private static final int DOCUMENT_OBJECT_TYPE = 124;
    private static final int EXHIBITOR_OBJECT_TYPE = 123;
    private static final int ATTENDEE_OBJECT_TYPE = 125;
    /**
     * Held per instance and set in onCreate. Its
     * initial 0 matches no constant, so each switch takes its default or exhibitor branch.
     */
    private int type;


    /**
     * determineObjectType must run here, before the list is built, because the layout, query and
     * adapter all read type.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        objectType = getArguments().getString("FavouriteType");
        determineObjectType();
        setHasOptionsMenu(true);
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected int getRowLayout(){
        // Preset to the exhibitor layout so an unmatched type still gets a usable row.
        int rowLayout = R.layout.exhibitor_row_with_logo ;
        switch(type) {
            case EXHIBITOR_OBJECT_TYPE:
                rowLayout = R.layout.exhibitor_row_with_logo;
                break;
            case DOCUMENT_OBJECT_TYPE:
                rowLayout = R.layout.documents_row;
                break;
            case ATTENDEE_OBJECT_TYPE:
                rowLayout = R.layout.attendees_row;
        }
        return rowLayout;
    }

    @Override
    protected void setupBaseListFragment(){
        super.setupBaseListFragment();
        // Without this registration, long-presses on the list never reach onCreateContextMenu and
        // nothing can be removed.
        registerForContextMenu(mListView);
    }

    /**
     * Every item in this menu removes the row, because the selected item is not checked; only the
     * single Remove entry is added, so this holds as long as the menu stays that way.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        handleMyFavouritesRemove(info.position);
        return true;
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the menu only for the list itself, not for other views registered for context
        // menus.
        if (v.getId() == mListView.getId()) {
            menu.setHeaderTitle(L.getString(L.LABEL_EDIT, getString(R.string.Edit)));
            menu.add(L.getString(L.LABEL_REMOVE,
                    TextUtility.getTextFromResource(mContext, R.string.LABEL_REMOVE)));
        }
    }

    /**
     * Rebuilds the model at the pressed row from the adapter's cursor. It then makes a MyFavourite
     * keyed by that object's id, the signed-in attendee's id and the model's simple class name
     * ("Exhibitor", "Document" or "Attendee"). An unmatched type falls through every case and does
     * nothing.
     */
    private void handleMyFavouritesRemove(int position) {
        switch(type) {
            case EXHIBITOR_OBJECT_TYPE:
                Exhibitor ex = new Exhibitor(mLoaderHelper.getAdapter().getCursor(),position);
                MyFavourite myEx = new MyFavourite(ex.getObjectId(),
                        QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),
                        Exhibitor.class.getSimpleName());
                try {
                    // Analytics is reported only if inactivate returns normally; any exception is
                    // printed and swallowed.
                    myEx.inactivate();
                    reportAnalyticsWithName("My Exhibitors","delete:primary",ex.getObjectId());
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // The refresh is posted to the UI thread and runs even when inactivation failed,
                // so the list reloads either way.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
                break;
          case DOCUMENT_OBJECT_TYPE:
              Document doc = new Document(mLoaderHelper.getAdapter().getCursor(),position);
              MyFavourite myDoc = new MyFavourite(doc.getObjectId(),
                      QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),
                      Document.class.getSimpleName());
              
              try {
                  myDoc.inactivate();
                  reportAnalyticsWithName("My Documents","delete:primary",doc.getObjectId());
              } catch (Exception e) {
                  e.printStackTrace();
              }
              runOnUiThread(new Runnable() {
                  public void run() {
                      refresh();
                  }
              });
              break;
          case ATTENDEE_OBJECT_TYPE:
                Attendee attendee = new Attendee(mLoaderHelper.getAdapter().getCursor(),position);
                MyFavourite myAttendee = new MyFavourite(attendee.getObjectId(),
                        QPUserManagerClassic.sharedUserManager().getUserAttendeeId(),
                        Attendee.class.getSimpleName());
                try {
                    myAttendee.inactivate();
                    reportAnalyticsWithName("My Attendee","delete:primary",attendee.getObjectId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
                break;
        }
        
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Passes the row id under "ID"; with a cursor adapter this is the row's id column.
                bundle.putLong("ID", id);
                launchDetailsActivity(bundle, objectTypeDetails);
            }
        };
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.menu_favorites, menu);
    	MenuItem exportMenuItem = menu.findItem(R.id.export);
    	if (exportMenuItem != null) {
	    	// Export is shown only when an adapter exists and has rows, since exportMyFavourites
	    	// has nothing to send otherwise; this is checked when the menu is built.
	    	BaseAdapter adapter = mLoaderHelper.getAdapter();
	    	if (adapter != null && !adapter.isEmpty()) {
	    		exportMenuItem.setVisible(true);
	    	} else {
	    		exportMenuItem.setVisible(false);
	    	}
    	}
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isItemSelected;
    	switch (item.getItemId()) {
	    case R.id.export:
            // Consumes the export item; any other item goes to the superclass.
            exportMyFavourites();
	        isItemSelected = true;
	        break;
	    default:
	        isItemSelected = super.onOptionsItemSelected(item);
	        break;
    	}
        return isItemSelected;
    }

    @Override
    public Cursor getLoaderContents() {

        Cursor cursor;

        // Each branch names the table to join favourites with and passes a varying number of
        // column names after it. Exhibitors and documents pass four, attendees pass two, and the
        // default passes the exhibitor table with "company" only.
        switch(type) {
            case EXHIBITOR_OBJECT_TYPE:
                cursor =  MyFavourite.getFavouritesWithTable(objectType,
                        Database.TABLES_INFO.TABLES.Exhibitors.toString(), "categoryOrder","category", "sortOrder", "company");
                break;
            case DOCUMENT_OBJECT_TYPE:
                cursor =  MyFavourite.getFavouritesWithTable(objectType,
                        Database.TABLES_INFO.TABLES.Documents.toString(), "categoryTypeOrder","categoryType", "sortOrder","title");
                break;
            case ATTENDEE_OBJECT_TYPE:
                cursor =  MyFavourite.getFavouritesWithTable(objectType,
                        Database.TABLES_INFO.TABLES.Attendees.toString(), "lastName","firstName");
                break;
            default:
                cursor =  MyFavourite.getFavouritesWithTable(objectType,
                        Database.TABLES_INFO.TABLES.Exhibitors.toString(), "company");

        }

        return cursor;
    }

    @Override
    protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
        return new CursorLoaderHelperImpl();
    }

    @Override
    protected void onLoaderFinish(Cursor data) {
        String title;
        String subText;
        String componentTitle;
        int imageResourceId;

        // Each branch picks localized empty-list texts with resource fallbacks. It formats the
        // title with the "My …" component's title and the subtext with the base component's title.
        // When the base component is not configured, the literal name is used; for example, with
        // no "Documents" component the subtext is formatted with "Documents".
        switch(type) {
            case EXHIBITOR_OBJECT_TYPE:
                title = L.getString(mContext, L.LABEL_EMPTY_MY_EXHIBITORS_TITLE, R.string.MyComponent_emptyMessage);
                subText = L.getString(mContext, L.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE, R.string.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE);
                componentTitle = QMComponent.getComponentByName("My Exhibitors").getTitle();
                String attendeesTitleExhibitor = (QMComponent.getComponentByName("Exhibitors") == null ? "Exhibitors": QMComponent.getComponentByName("Exhibitors").getTitle());
                imageResourceId = R.drawable.bg_my_exhibitors;
                setListAdapter(mLoaderHelper.getAdapter(),
                        imageResourceId,
                        L.format(title,componentTitle),
                        L.format(subText,attendeesTitleExhibitor));
                break;
            case DOCUMENT_OBJECT_TYPE:
                title = L.getString(mContext, L.LABEL_EMPTY_MY_DOCUMENT_TITLE, R.string.MyComponent_emptyMessage);
                subText = L.getString(mContext, L.LABEL_EMPTY_MY_BRIEFCASE_MESSAGE, R.string.MyDocument_emptySubText);
                componentTitle = QMComponent.getComponentByName("My Documents").getTitle();
                String attendeesTitleDocument = (QMComponent.getComponentByName("Documents") == null ? "Documents": QMComponent.getComponentByName("Documents").getTitle());
                imageResourceId = R.drawable.bg_briefcase;
                setListAdapter(mLoaderHelper.getAdapter(),
                        imageResourceId,
                        L.format(title,componentTitle),
                        L.format(subText,attendeesTitleDocument));
                break;
            case ATTENDEE_OBJECT_TYPE:
                title = L.getString(mContext, L.ALERT_MY_COMPONENT_EMPTY_MESSAGE, R.string.MyComponent_emptyMessage);
                subText = L.getString(mContext, L.ALERT_MY_COMPONENT_EMPTY_SUBTEXT, R.string.MyComponent_emptySubText);
                componentTitle = QMComponent.getComponentByName("My Attendee").getTitle();
                String attendeesTitleAttendee = (QMComponent.getComponentByName("Attendees") == null ? "Attendees": QMComponent.getComponentByName("Attendees").getTitle());
                imageResourceId = R.drawable.bg_briefcase;
                setListAdapter(mLoaderHelper.getAdapter(),
                        imageResourceId,
                        L.format(title,componentTitle),
                        L.format(subText,attendeesTitleAttendee));
                break;
        default:
            title = L.getString(mContext, L.LABEL_EMPTY_MY_EXHIBITORS_TITLE, R.string.MyComponent_emptyMessage);
            subText = L.getString(mContext, L.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE, R.string.LABEL_EMPTY_MY_EXHIBITORS_MESSAGE);
            componentTitle = QMComponent.getComponentByName("Exhibitors").getTitle();
            String attendeesTitleExhibitorDefault = (QMComponent.getComponentByName("Exhibitors") == null ? "Exhibitors": QMComponent.getComponentByName("Exhibitors").getTitle());
            imageResourceId = R.drawable.bg_my_exhibitors;
            setListAdapter(mLoaderHelper.getAdapter(),
                    imageResourceId,
                    L.format(title,componentTitle),
                    L.format(subText,attendeesTitleExhibitorDefault));
            break;
        }

        // Set after the adapter is installed, on every load finish, so the listener always matches
        // the current type.
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected QMCursorAdapter createListAdapter(Cursor data) {

        QMCursorAdapter adapter;
        switch(type) {
            case EXHIBITOR_OBJECT_TYPE:
                adapter= new ExhibitorRowCursorAdapterWithLogo(mContext,data,getRowLayout(),1);
                break;
            case DOCUMENT_OBJECT_TYPE:
                adapter= new DocumentRowCursorAdapter(mContext, data, getRowLayout(), mListView);
                break;
            case ATTENDEE_OBJECT_TYPE:
                // The attendee adapter needs the configured attendees component, looked up by its
                // name in the event's component map.
                QPAttendeesComponent qpAttendeesComponent = (QPAttendeesComponent)qpSnapEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
                adapter= new AttendeeRowCursorAdapter(mContext, qpAttendeesComponent, data, getRowLayout(),true);
                break;
            default:
                adapter= new ExhibitorRowCursorAdapterWithLogo(mContext,data,getRowLayout(),1);
                break;
        }
        return adapter;
    }

    /**
     * Compares the argument case-insensitively against each table's object name; the first match
     * sets both type and the details screen name. If nothing matches, both fields keep their
     * current values.
     */
    protected void determineObjectType() {

        if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Exhibitors.getObjectName())) {
            objectTypeDetails = "ExhibitorDetails";
            type = EXHIBITOR_OBJECT_TYPE;
        }else if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Documents.getObjectName())){
            objectTypeDetails = "DocumentDetails";
            type= DOCUMENT_OBJECT_TYPE;
        }else if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.Attendees.getObjectName())){
            objectTypeDetails = "AttendeeDetails";
            type= ATTENDEE_OBJECT_TYPE;
        }
    }


    @Override
    public boolean shouldReportAnalytics() {
        return true;
    }
    
	private void exportMyFavourites()  {
		Cursor qFavsDocumentsCursor = mLoaderHelper.getAdapter().getCursor();
		// Nothing is exported from a missing or empty cursor; this also guards the per-row loop
		// below.
		if (qFavsDocumentsCursor == null || qFavsDocumentsCursor.getCount() == 0) {
			return;
		}
		MySnapEvent qMySnapEvent = MySnapEvent.getCurrentMySnapEvent();
		String nameOfSnapEvent = qMySnapEvent.getString("name");
		// Only the name is needed, so the event record is invalidated straight after reading it.
		qMySnapEvent.invalidate();
		
		// Example: an event named "Expo" and a component titled "My Documents" give the subject
		// "Expo: My Documents".
		String subject = nameOfSnapEvent+": "+qComponent.getTitle();
		
		String exportMyFavouritesString = "";
		// The body opens with the component title and a blank line, then one block per favourite,
		// each ending in a blank line.
		exportMyFavouritesString = exportMyFavouritesString + qComponent.getTitle() + "\n\n";
		// Builds the model for row i with the same type switch used elsewhere, so instanceof below
		// picks the matching text block.
		for (int i = 0; i < qFavsDocumentsCursor.getCount(); i++) {
            ActiveRecord qAR;
            switch (type) {
                case EXHIBITOR_OBJECT_TYPE:
                    qAR = new Exhibitor(qFavsDocumentsCursor,i);
                    break;
                case DOCUMENT_OBJECT_TYPE:
                    qAR = new Document(qFavsDocumentsCursor,i);
                    break;
                case ATTENDEE_OBJECT_TYPE:
                    qAR = new Attendee(qFavsDocumentsCursor, i);
                    break;
                default:
                    qAR = new Exhibitor(qFavsDocumentsCursor,i);
                    break;
            }

			if (qAR instanceof Document) {
				String title = L.getString(mContext, L.LABEL_SUBJECT_TITLE, R.string.LABEL_SUBJECT_TITLE)+": "+qAR.getString("title")+"\n";
				String url = "URL"+": "+qAR.getString("documentUrl")+"\n";
				String description = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION))+": "+qAR.getString("description")+"\n";
				exportMyFavouritesString = exportMyFavouritesString + title + url + description + "\n\n";
			} else if (qAR instanceof Exhibitor) {
				String exhibitorCompany = qAR.getString("company");
				String exhibitorWebsite = qAR.getString("url");
				// Exhibitor descriptions have HTML tags removed before export; document
				// descriptions are written as stored.
				String exhibitorInfo = TextUtility.stripHTMLTagsFromText(qAR.getString("description"));
				String title = L.getString(mContext, L.LABEL_COMPANY, R.string.LABEL_COMPANY)+": "+exhibitorCompany+"\n";
				String url = L.getString(mContext, L.LABEL_WEBSITE, R.string.LABEL_WEBSITE)+": "+exhibitorWebsite+"\n";
				String description = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION))+": "+exhibitorInfo+"\n";
				exportMyFavouritesString = exportMyFavouritesString + title + url + description + "\n\n";
			} else if (qAR instanceof Attendee) {
				Attendee qAttendee = (Attendee) qAR;
                // Attendee blocks carry only the display name and the title column.
                String name = L.getString(mContext, L.LABEL_ATTENDEE, R.string.LABEL_NAME)+": "+ qAttendee.getDisplayName()+"\n";
                String title = L.getString(mContext, L.LABEL_TITLE, R.string.LABEL_TITLE)+": "+ qAttendee.getString("title")+"\n";
                exportMyFavouritesString = exportMyFavouritesString + name + title + "\n\n";
            }
		}		
		// The recipient is left empty, so the user fills it in the email composer.
		ActivityUtility.showEmailComposer(mContext, "", subject, exportMyFavouritesString);
	}
}
