/*
 * Detail screen for one Document, loaded from the long "ID" extra, that shows its title and HTML
 * description and opens its "documentUrl" in a DocumentViewer activity. With the DOWNLOAD_NOW view
 * type it finishes and goes straight to the download; otherwise setupActivity, styleViews and
 * bindContents run in that order, since the last two use the views found by the first. A menu item
 * adds the document to My Documents or removes it through confirmation dialogs. The item is shown
 * only when a matching favourites component exists, and its icon and title follow the stored
 * favourite state.
 */
package com.dralatix.conference.document.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.myFavourites.MyFavouritesActivity;
import com.dralatix.conference.user.QPUserManagerClassic;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMHeader;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * @description Shows the details of a document and lets the user download it
 * or add it to / remove it from My Documents.
 */
public class DocumentDetailsActivity extends QMDetailsActivity {

	/**
	 * Static and shared by every instance; both dialogs use it, not mDetailObject, as the key of
	 * the MyFavourite they look up, create or inactivate.
	 */
	public static String DOCUMENT_TAG = "";
	private TextView mTitleTextView = null;
	private TextView mDescriptionTextView = null;
	private WebView mSummaryBodyWebView = null;
	private Button mGoToDetailsButton = null;
	private TextView mSizeLabelTextView, mModifiedLabelTextView;
	private TextView mSizeTextView, mModifiedTextView;
	private View mSizeLayout, mModifiedLayout;

	/**
	 * Ids passed to showDialog and matched in onCreateDialog, so the two values must stay
	 * distinct.
	 */
	public static final int DIALOG_ADD_DOCUMENT = 1;

	public static final int DIALOG_REMOVE_DOCUMENT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.summary_details);

		Bundle extras = getIntent().getExtras();

		// The launching intent must carry extras; a missing "ID" key reads as 0.
		long _id = extras.getLong("ID");

		mDetailObject = new Document(Long.valueOf(_id));

		// On this path no views are looked up, so downloadDocument may only read mDetailObject,
		// never the screen's views.
		if (Globals.CUSTOM.DOCUMENT_VIEW_TYPE_OPTION
				.equals(Document.DOCUMENT_VIEW_TYPE.DOWNLOAD_NOW)) {
			finish();
			downloadDocument();
		} else {
			setupActivity();
			styleViews();
			bindContents();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the document from the intent only when the field is null, then asks for the menu
		// to be prepared again so the favourite item shows the current state.
		if (mDetailObject == null) {
			Bundle extras = getIntent().getExtras();
			long _id = extras.getLong("ID");
			mDetailObject = new Document(Long.valueOf(_id));
		}
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mTitleTextView = (TextView) findViewById(R.id.summaryTitle);
		mDescriptionTextView = (TextView) findViewById(R.id.summaryBody);
		mSizeLabelTextView = (TextView) findViewById(R.id.summarySizeLabel);
		mSizeTextView = (TextView) findViewById(R.id.summarySize);
		mModifiedLabelTextView = (TextView) findViewById(R.id.summaryLastModifiedLabel);
		mModifiedTextView = (TextView) findViewById(R.id.summaryLastModified);
		mSizeLayout = findViewById(R.id.summarySizeLayout);
		mModifiedLayout = findViewById(R.id.summaryLastModfiedLayout);
		mSummaryBodyWebView = (WebView) findViewById(R.id.summaryWebView);
		mGoToDetailsButton = (Button) findViewById(R.id.summaryDetailsButton);
	}

	@Override
	protected void bindContents() {
		// The plain-text body view is hidden because the description is shown in the WebView
		// instead.
		TextUtility.setTextVisibility(mDescriptionTextView, View.GONE);

		TextUtility.setText(mTitleTextView,
				mDetailObject.getString("title"));

		// Every U+FFFD replacement character in the description becomes the HTML apostrophe entity
		// before the text is wrapped for the WebView.
		String urlString = mDetailObject.getString("description")
				.replace("\ufffd", "&#39;");
		String content = TextUtility.getHTMLStringContentForWebView(urlString,
				QMSnapEvent.STYLE.SECONDARY_RGB_COLOR);
		mSummaryBodyWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		mSummaryBodyWebView.setBackgroundColor(0); // Gets rid of white
													// background
													// on load loop
		String documentSize = "";
		if (!TextUtils.isEmpty(documentSize)) {
			mSizeLayout.setVisibility(View.VISIBLE);
			TextUtility.setText(mSizeTextView, documentSize);
		}
		String documentLastModifiedDate = "";
		if (!TextUtils.isEmpty(documentLastModifiedDate)) {
			mModifiedLayout.setVisibility(View.VISIBLE);
			TextUtility.setText(mModifiedTextView, documentLastModifiedDate);
		}
		
		TextUtility.setText(
				mGoToDetailsButton,
				L.getString(this, L.LABEL_DOWNLOAD, R.string.Download));
		
		// A tap runs the same downloadDocument path that DOWNLOAD_NOW uses in onCreate.
		mGoToDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadDocument();
			}
		});
	}

	@Override
	protected void styleViews() {
		// Title: default size plus 2, primary colour, bold; the size and modified values and their
		// labels share default size, secondary colour and normal weight.
		TextUtility.setTextStyle(mTitleTextView,
				QMDefaultStyleSheet.getDefaultTextSize() + 2f,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);

		TextUtility.setTextStyle(mSizeTextView,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mSizeLabelTextView,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

		TextUtility.setTextStyle(mModifiedTextView,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mModifiedLabelTextView,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	@Override
	public void refresh() {
	}

	@Override
	public String[] getAnalyticsParams() {
		// Analytics receive a single parameter, the document's object id.
		String[] params = { mDetailObject.getObjectId() };
		return params;
	}

	private void downloadDocument() {
		String downloadLink = mDetailObject.getString("documentUrl");

		// A null or empty documentUrl shows a short toast instead of launching the viewer, and no
		// download analytics are sent.
		if (!TextUtils.isEmpty(downloadLink)) {
			Bundle b = new Bundle();

			// The URL reaches the viewer in the bundle under DOCUMENT_VIEWER_DOC_URL; analytics
			// are reported after the launch is requested.
			b.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, downloadLink);

			launchDetailsActivity(b, "DocumentViewer");
			reportAnalytics("DocumentDownload", mDetailObject.getObjectId());

		} else {
			ActivityUtility.showShortToastMessage(DocumentDetailsActivity.this,
					"No document url found");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// The base result is returned unchanged; the loop only sets the favourite item's icon and
		// title.
		boolean showActionBar = super.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);

			switch (item.getItemId()) {
			case R.id.add_to_favourite:
				// Looks up the favourite by current attendee id, the Documents table's object name
				// and this document's object id; a match shows the remove action.
				if (MyFavourite.isMyFavouriteInDB(QPUserManagerClassic
						.sharedUserManager().getUserAttendeeId(),
						Database.TABLES_INFO.TABLES.Documents.getObjectName(), mDetailObject.getObjectId())) {
					item.setIcon(R.drawable.button_remove);
					item.setTitle("Remove from My Documents");
				} else {

					item.setIcon(R.drawable.button_add);
					item.setTitle("Add to My Documents");
				}
				break;
			default:
				break;
			}
		}

		return showActionBar;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so the favourite item counts as handled; any other item defers to the
		// base class.
		boolean result = true;
		switch (item.getItemId()) {

		case R.id.add_to_favourite:
			// Uses the same lookup as onPrepareOptionsMenu, so the dialog that opens matches the
			// item's current label.
			if (MyFavourite.isMyFavouriteInDB(QPUserManagerClassic
					.sharedUserManager().getUserAttendeeId(),
					Database.TABLES_INFO.TABLES.Documents.getObjectName(), mDetailObject
							.getObjectId())) {
				showDialog(DIALOG_REMOVE_DOCUMENT);
			} else {
				showDialog(DIALOG_ADD_DOCUMENT);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected boolean getMenuItemIsVisible(int menuItem, QMHeader header) {
		boolean result = false;
		switch (menuItem) {
		case R.id.add_to_favourite:
			// The item is visible only if some My Favourites component has the FavouriteType
			// argument "Document"; null components are skipped and the loop stops at the first
			// match.
			boolean isMyDocumentsSetup = false;
			if (QMComponent.componentsContain(MyFavouritesActivity.class)) {
				ArrayList<QMComponent> myFavouritesComponents = QMComponent
						.getComponentsWithClass(MyFavouritesActivity.class);
				if (myFavouritesComponents != null) {
					for (QMComponent component : myFavouritesComponents) {
						if (component != null) {
							String favouriteType = component
									.getArgument("FavouriteType");
							if (!TextUtils.isEmpty(favouriteType)
									&& favouriteType.equals("Document")) {
								isMyDocumentsSetup = true;
								break;
							}
						}
					}
				}
			}
			result = isMyDocumentsSetup;
			break;
		default:
			result = super.getMenuItemIsVisible(menuItem, header);
			break;
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {

		case DIALOG_ADD_DOCUMENT:

			// Title and message are both formatted with the title of the component named "My
			// Documents".
			result = new AlertDialog.Builder(this)
					.setTitle(L.formatWithLocalizedKey(
							L.LABEL_ADD_TO_COMPONENT,
							getString(R.string.LABEL_ADD_TO_COMPONENT),
							QMComponent.getComponentByName("My Documents")
									.getTitle()))
					.setMessage(
							L.formatWithLocalizedKey(
									L.ALERT_ADD_MESSAGE,
									getString(R.string.ALERT_ADD_MESSAGE),
									QMComponent.getComponentByName(
											"My Documents").getTitle()))
					.setPositiveButton(
							L.getString(this, L.LABEL_YES, R.string.Yes),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// Looks up an existing favourite for DOCUMENT_TAG, the
									// attendee and the Document type name; an empty "_id" means
									// none was found.
									MyFavourite myFavourite = new MyFavourite(
											DOCUMENT_TAG,
											QPUserManagerClassic
													.sharedUserManager()
													.getUserAttendeeId(),
											Document.class.getSimpleName());
									String myFavouriteId = myFavourite
											.getString("_id");
									// Only create the favourite if it doesn't exist yet
									if (TextUtils.isEmpty(myFavouriteId)) {
										Document mDocument = new Document(
												DOCUMENT_TAG);
										// The new favourite is built from a Document loaded by
										// DOCUMENT_TAG together with the current attendee id.
										myFavourite = MyFavourite
												.create(mDocument,
														QPUserManagerClassic
																.sharedUserManager()
																.getUserAttendeeId());

										// Save or invalidate failures are printed and swallowed,
										// so the menu refresh below still runs.
										try {
											myFavourite.save();
											myFavourite.invalidate();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// Re-runs onPrepareOptionsMenu so the item switches to the
									// remove icon and title once the favourite is stored.
									supportInvalidateOptionsMenu();

									
								}
							})
					.setNegativeButton(
							L.getString(this, L.LABEL_NO, R.string.No),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancelling also refreshes the menu, which leaves the item as
									// it was.
									supportInvalidateOptionsMenu();
								}
							}).create();

			break;
		case DIALOG_REMOVE_DOCUMENT:

			result = new AlertDialog.Builder(this)
					.setTitle(L.formatWithLocalizedKey(
							L.LABEL_REMOVE_FROM_COMPONENT,
							getString(R.string.LABEL_REMOVE_FROM_COMPONENT),
							QMComponent.getComponentByName("My Documents")
									.getTitle()))
					.setMessage(
							L.formatWithLocalizedKey(
									L.ALERT_REMOVE_MESSAGE,
									getString(R.string.ALERT_REMOVE_MESSAGE),
									QMComponent.getComponentByName(
											"My Documents").getTitle()))
					.setPositiveButton(
							L.getString(this, L.LABEL_YES, R.string.Yes),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									MyFavourite myFavourite = new MyFavourite(
											DOCUMENT_TAG,
											QPUserManagerClassic
													.sharedUserManager()
													.getUserAttendeeId(),
											Document.class.getSimpleName());
									// Removal inactivates the looked-up favourite rather than
									// deleting it; any exception is printed and ignored.
									try {
										myFavourite.inactivate();
									} catch (Exception e) {
										e.printStackTrace();
									}

									supportInvalidateOptionsMenu();

									

								}
							})
					.setNegativeButton(
							L.getString(this, L.LABEL_NO, R.string.No),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									supportInvalidateOptionsMenu();
								}
							}).create();
			break;
		default:
			// Ids other than the two document dialogs are left to the base class.
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}
}
