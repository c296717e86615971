/*
 * Loader-backed list of all documents. getLoaderContents supplies the cursor from
 * Document.getDocumentsList, createListAdapter wraps it in a DocumentRowCursorAdapter, and
 * onLoaderFinish installs the helper's adapter with empty-state text and a click listener. A
 * tapped row's id is passed as "ID" to the "DocumentDetails" screen.
 */
package com.dralatix.conference.document;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Document;

public class DocumentsListFragment extends QMListLoaderFragment<QMCursorAdapter, Cursor> {
	
	public static DocumentsListFragment newInstance(Bundle bundle) {
		DocumentsListFragment fragment = new DocumentsListFragment();
		// A null bundle leaves the arguments unset, which is how DocumentsFragmentActivity creates
		// it.
		if(bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}
	
	/**
	 * Empty because the list is filled through the loader hooks below, not by direct binding.
	 */
	@Override
	protected void bindListViewContents(int rowLayoutId) {

	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// id is the adapter's row id for the tapped document; the details screen reads it
				// under "ID".
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "DocumentDetails");
			}
		};
	}

	@Override
	protected void styleViews() {

	}	

	protected int getRowLayout() {
		return R.layout.documents_row;
	};

	public Cursor getLoaderContents() {
		return Document.getDocumentsList();
	};

	@Override
	protected LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	protected void onLoaderFinish(Cursor data) {
		// Localized empty-state template, falling back to the Component_emptyMessage resource;
		// L.format fills it with the component title.
		String title = L.getString(L.LABEL_EMPTY_DOCUMENTS_TITLE, getString(R.string.Component_emptyMessage));
		
		setListAdapter(mLoaderHelper.getAdapter(), R.drawable.bg_documents, 
				L.format(title, qComponent.getTitle()), "");
		// Set after the adapter so taps are handled each time a load completes.
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected QMCursorAdapter createListAdapter(Cursor data) {
		return new DocumentRowCursorAdapter(mContext, data,
				getRowLayout(), mListView);
	}

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}
}
