/*
 * Shows one exhibitor, read by the row id in the "ID" extra, and fills in its logo, company,
 * booth, contact, links and description. It then adds one row per related document and a map
 * button. The options menu offers adding the exhibitor to the My Exhibitors favourites or removing
 * it, and opening notes. Each item shows only when its component is configured. After a confirmed
 * favourite change the menu is invalidated, and onPrepareOptionsMenu rereads the favourite state
 * from the database to swap the icon and title.
 */
package com.dralatix.conference.exhibitor.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.TextUtility;

/**
 * One exhibitor (extra "ID", its row id): logo, company, booth, contact, description, its documents
 * and its place on the map, with the favourite (My Exhibitors) and note actions.
 */
public class ExhibitorDetailsActivity extends QMDetailsActivity {

	/**
	 * Component name used to check that the favourites component exists, to read its title and to
	 * label analytics events.
	 */
	private static final String MY_EXHIBITORS = "My Exhibitors";

	/**
	 * Set in bindContents. The map button shows only when this is non-null, so the button's click
	 * listener can use it.
	 */
	private Landmark mLandmark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitor_details);
		// The detail object must exist before bindContents, which casts it to Exhibitor; a missing
		// "ID" extra reads as 0.
		mDetailObject = new Exhibitor(getIntent().getExtras().getLong("ID"));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary((TextView) findViewById(R.id.exhibitorDetailsCompany));
	}

	@Override
	protected void bindContents() {
		Exhibitor exhibitor = (Exhibitor) mDetailObject;
		// AQuery caches the logo in memory and on file, uses no target width (0), and has the
		// default exhibitor image as its fallback.
		new AQuery(this).id((ImageView) findViewById(R.id.exhibitorDetailsLogo)).image(exhibitor.getString(Exhibitor.ImageUrl), true, true, 0,
				R.drawable.image_exhibitor_default);
		TextUtility.setText((TextView) findViewById(R.id.exhibitorDetailsCompany), exhibitor.getDisplayName());
		String booth = exhibitor.getString(Exhibitor.BoothNumber);
		// The label is put in front only of a non-empty booth: booth "12" becomes the localized
		// booth label, a space, then "12".
		if (!TextUtility.isEmpty(booth)) {
			booth = L.getString(this, L.LABEL_BOOTH_NUMBER, R.string.LABEL_BOOTH_NUMBER) + " " + booth;
		}
		// Trimming drops the joining space when a part is empty: an empty booth with location
		// "Hall A" gives " Hall A", shown as "Hall A".
		TextUtility.setText((TextView) findViewById(R.id.exhibitorDetailsBooth), (booth + " " + exhibitor.getString(Exhibitor.Location)).trim());
		// The name goes on one line and the title on the next. Trim removes a stray space or
		// newline left at either end by empty parts.
		TextUtility.setText((TextView) findViewById(R.id.exhibitorDetailsContact), (exhibitor.getString(Exhibitor.MainContactFirstName) + " "
				+ exhibitor.getString(Exhibitor.MainContactLastName) + "\n" + exhibitor.getString(Exhibitor.MainContactTitle)).trim());
		int color = QMDefaultStyleSheet.getSecondaryColor();
		String email = exhibitor.getString(Exhibitor.MainContactEmail);
		// The main contact's e-mail is used first; the company e-mail is used only when that one
		// is empty.
		email = TextUtility.isEmpty(email) ? exhibitor.getString(Exhibitor.Email) : email;
		TextUtility.setClickableEmailTextView((TextView) findViewById(R.id.exhibitorDetailsEmail), email, email, color, this, true, null);
		String phone = exhibitor.getString(Exhibitor.Phone);
		TextUtility.setClickablePhoneNumberTextView((TextView) findViewById(R.id.exhibitorDetailsPhone), phone, phone, color, this, true, false, null);
		String url = exhibitor.getString(Exhibitor.Url);
		TextUtility.setClickableTextViewToURL((TextView) findViewById(R.id.exhibitorDetailsWebsite), url, url, color, this, true, null);
		TextUtility.setHtmlTextInTextView((TextView) findViewById(R.id.exhibitorDetailsDescription), exhibitor.getString(Exhibitor.Description));
		bindDocuments(exhibitor);

		// Only a landmark on a valid map counts; with none, the map button is hidden.
		mLandmark = Landmark.getFirstLandmarkWithValidMapByTableTypeAndId(Landmark.TABLE_EXHIBITOR, exhibitor.getObjectId());
		Button map = (Button) findViewById(R.id.exhibitorDetailsMapButton);
		map.setVisibility(mLandmark == null ? View.GONE : View.VISIBLE);
		map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", mLandmark.getId());
				launchDetailsActivity(bundle, "InteractiveMapDetails");
			}
		});
	}

	/**
	 * One row for each of the exhibitor's documents; a tap opens the document.
	 */
	private void bindDocuments(Exhibitor exhibitor) {
		ViewGroup documents = (ViewGroup) findViewById(R.id.exhibitorDetailsDocuments);
		// Cursor of this exhibitor's documents, closed once the loop below has read them.
		Cursor cursor = Document.getDocumentsByExhibitorId(exhibitor.getObjectId());
		for (final Document document : Document.getDocuments(cursor)) {
			// The container is passed as parent for layout params, but the row is not attached yet
			// (false); addView below attaches it.
			View row = LayoutInflater.from(this).inflate(R.layout.list_subtitle_row, documents, false);
			TextUtility.setText((TextView) row.findViewById(R.id.listSubtitleRowTitle), document.getString(Document.Title));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putLong("ID", document.getId());
					launchDetailsActivity(bundle, "DocumentDetails");
				}
			});
			// Rows are appended. bindContents runs once from onCreate, so each document appears
			// once.
			documents.addView(row);
		}
		cursor.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_exhibitor_details, menu);
		updateOptionsMenuTitle(menu);
		// Each inflated item's visibility comes from getMenuItemIsVisible, with no header.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(getMenuItemIsVisible(menu.getItem(i).getItemId(), null));
		}
		return true;
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuId, QMHeader header) {
		switch (menuId) {
		case R.id.add_to_favourite:
			// The favourite item appears only when My Exhibitors is one of the configured
			// components.
			return QMComponent.componentsContain(MY_EXHIBITORS);
		case R.id.my_notes:
			return MyNote.isComponentEnabled();
		default:
			return super.getMenuItemIsVisible(menuId, header);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The base result is kept and returned; this method only adjusts the favourite item.
		boolean shown = super.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.add_to_favourite);
		// A visible favourite item means My Exhibitors is configured, so its title can be read
		// below.
		if (item != null && item.isVisible()) {
			String title = QMComponent.getComponentByName(MY_EXHIBITORS).getTitle();
			// Read from the database each time the menu is prepared, so the icon and title match
			// the stored state.
			if (isFavourite()) {
				item.setIcon(R.drawable.button_remove);
				item.setTitle(L.formatWithLocalizedKey(L.LABEL_REMOVE_FROM_COMPONENT, getString(R.string.LABEL_REMOVE_FROM_COMPONENT), title));
			} else {
				item.setIcon(R.drawable.button_add);
				item.setTitle(L.formatWithLocalizedKey(L.LABEL_ADD_TO_COMPONENT, getString(R.string.LABEL_ADD_TO_COMPONENT), title));
			}
		}
		return shown;
	}

	private boolean isFavourite() {
		// A favourite is keyed by the logged-in attendee, the type name "Exhibitor" and the
		// exhibitor's object id.
		return MyFavourite.isMyFavouriteInDB(QPUserManagerClassic.sharedUserManager().getUserAttendeeId(), Exhibitor.class.getSimpleName(),
				mDetailObject.getObjectId());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_to_favourite:
			confirmFavouriteChange();
			return true;
		case R.id.my_notes:
			Bundle bundle = new Bundle();
			// Notes are tied to the exhibitor's row id and typed as an exhibitor note.
			bundle.putLong("ID", mDetailObject.getId());
			bundle.putString("activity_title", mDetailObject.getDisplayName());
			bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.EXHIBITOR_TYPE.name());
			launchDetailsActivity(bundle, "My Notes");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Asks, then adds the exhibitor to My Exhibitors or removes it from there.
	 */
	private void confirmFavouriteChange() {
		// Captured when the dialog opens, so OK carries out the change the message asked about.
		final boolean remove = isFavourite();
		String title = QMComponent.getComponentByName(MY_EXHIBITORS).getTitle();
		String message = remove ? L.formatWithLocalizedKey(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE), title)
				: L.formatWithLocalizedKey(L.ALERT_ADD_MESSAGE, getString(R.string.ALERT_ADD_MESSAGE), title);
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(L.getString(this, L.BUTTON_OK, R.string.BUTTON_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String attendeeId = QPUserManagerClassic.sharedUserManager().getUserAttendeeId();
						try {
							if (remove) {
								// Calls inactivate on a favourite built from the same three keys
								// that isFavourite looks up.
								new MyFavourite(mDetailObject.getObjectId(), attendeeId, Exhibitor.class.getSimpleName()).inactivate();
								reportAnalyticsWithName(MY_EXHIBITORS, "delete:primary", mDetailObject.getObjectId());
							} else {
								MyFavourite.create(mDetailObject, attendeeId).save();
								reportAnalyticsWithName(MY_EXHIBITORS, "add:primary", mDetailObject.getObjectId());
							}
						} catch (Exception e) {
							// Errors are only logged; the menu is still refreshed below.
							e.printStackTrace();
						}
						// Invalidating the menu runs onPrepareOptionsMenu again, which rereads
						// isFavourite and swaps the icon and title.
						supportInvalidateOptionsMenu();
					}
				}).setNegativeButton(L.getString(this, L.BUTTON_CANCEL, R.string.BUTTON_CANCEL), null).show();
	}

	@Override
	public void refresh() {
	}

	@Override
	public String[] getAnalyticsParams() {
		// Analytics for this screen carry the exhibitor's object id.
		return new String[] { mDetailObject.getObjectId() };
	}
}
