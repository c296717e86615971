/*
 * Shows the venue list and, when the component argument HasInteractiveMap is true, a
 * non-selectable header row that opens the interactive map. onCreate runs setup, styling and
 * binding before building the list adapter, so the header is added to the list before its adapter
 * is set. A tap on the header shows a progress dialog and launches the map details screen. The
 * dialog is dismissed when the activity pauses.
 */
package com.dralatix.conference.venue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.venue.adapter.VenueRowHeaderAdapter;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.TextUtility;

public class VenuesActivity extends ParentActivity {

	private static final String TAG = VenuesActivity.class.getName();
	private TextView interactiveMapTextView;
    private View interactiveMapView;
    /**
     * Dialog id shared by showDialog in the header click, onCreateDialog and dismissMapDialog.
     */
    protected final static int DIALOG_MAP_IT_PROGRESS = 33453;

    private VenueRowHeaderAdapter venueAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();
        styleViews();
        bindContents();
        
        bindListViewContents(R.layout.venues_row);
        
    }

	@Override
	protected void setupActivity() {
		super.setupActivity();
        if (qComponent.getArgumentBoolean("HasInteractiveMap", false)) {
            interactiveMapView = getLayoutInflater().inflate(R.layout.list_header_row_single_text, null);
            interactiveMapTextView = (TextView) interactiveMapView.findViewById(R.id.rowTextView);
            interactiveMapTextView.setTextSize(16f);
            mListView.setHeaderDividersEnabled(true);
            // Passing false makes the header unselectable through the list, so only its own click
            // listener reacts to taps.
            mListView.addHeaderView(interactiveMapView, null, false);
        }
	}

	@Override
	protected void styleViews() {
		super.styleViews();
        // Runs whether or not the header exists; without the map argument the text view is still
        // null here.
        TextUtility.setTextColor(interactiveMapTextView, QMDefaultStyleSheet.getPrimaryColor());
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		if (qComponent.getArgumentBoolean("HasInteractiveMap", false)) {
            TextUtility.setText(interactiveMapTextView, "Interactive Map");

            interactiveMapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog stays up while the details screen starts and is closed
                    // by onPause through dismissMapDialog.
                    showDialog(DIALOG_MAP_IT_PROGRESS);

                    Bundle bundle = new Bundle();
                    launchDetailsActivity(bundle, "InteractiveMapDetails");

                }
            });
        }
	}

	@Override
	protected void bindListViewContents(int layout) {
		// The layout id is passed twice, and venues and mListView come from the parent class.
		venueAdapter = new VenueRowHeaderAdapter(this, layout, layout, venues, false, Venue.class, mListView);
		mListView.setAdapter(venueAdapter);
		mListView.setOnItemClickListener(getItemClickListener());	
	}
	@Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case DIALOG_MAP_IT_PROGRESS:
                ProgressDialog progressDlg = new ProgressDialog(this);
                dialog = progressDlg;
                progressDlg.setTitle("");
                progressDlg.setMessage("Loading Map. Please wait...");
                progressDlg.setIndeterminate(true);
                
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }
	
	
	protected void dismissMapDialog() {
		try  {
			// dismissDialog throws IllegalArgumentException for a dialog id that was never shown,
			// which is the case whenever the header was not tapped before a pause.
			dismissDialog(DIALOG_MAP_IT_PROGRESS);
		} catch (IllegalArgumentException e) {
			// the dialog was never shown
		}
	}
	
	
	@Override
    protected void onPause()
    {
        super.onPause();
        dismissMapDialog();
    }
	

	
}
