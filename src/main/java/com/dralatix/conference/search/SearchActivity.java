package com.dralatix.conference.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.search.adapter.QMSearchFilterItem;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Base of the search screens: a query field, a spinner of the subclass's filter items, and a
 * list of what the current adapter's filter finds for the query. A subclass builds its adapters
 * (setupAdapters) before its filter items (setupActionItems), since a filter item may carry one
 * of them. mCurrentState is the search type to start with, mCurrentUniversalSearchState the
 * state of the adapter-carrying item to start with; neither matching, the first item is used.
 */
public abstract class SearchActivity extends QMListActivity {

	protected EditText mSearchEditText;
	protected QMSearchFilterSpinnerView mSpinner;
	protected QMCursorAdapter mCurrentAdapter;
	protected ArrayList<QMSearchFilterItem> mListOfFilterItems = new ArrayList<QMSearchFilterItem>();
	protected int mCurrentState = 0;
	protected int mCurrentUniversalSearchState = 0;
	protected boolean isCalledForReturn = false;

	private QMSearchFilterItem mSelectedFilterItem;

	public SearchActivity() {
		super();
	}

	public abstract void setupActionItems();

	public abstract void setupAdapters();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);
		setupActivity();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mSearchEditText = (EditText) findViewById(R.id.searchEditText);
		mSpinner = (QMSearchFilterSpinnerView) findViewById(R.id.searchFilterSpinner);
		mListView.setOnItemClickListener(getItemClickListener());
		mListView.setOnScrollListener(getHideKeyboardOnScrollListener());
		// bindContents reads the intent (a message folder, the state) that the adapters are built with
		bindContents();
		setupAdapters();
		setupActionItems();
		styleViews();
		setupFilterSpinner();
		if (mCurrentAdapter != null) {
			mListView.setAdapter(mCurrentAdapter);
		}
		mSearchEditText.addTextChangedListener(getSearchListTextWatcher());
	}

	private void setupFilterSpinner() {
		if (mListOfFilterItems.isEmpty()) {
			TextUtility.setViewVisibility(mSpinner, View.GONE);
			return;
		}
		int selected = 0;
		for (int i = 0; i < mListOfFilterItems.size(); i++) {
			QMSearchFilterItem item = mListOfFilterItems.get(i);
			if (item.getAdapter() != null ? item.getState() == mCurrentUniversalSearchState : item.getSearchType() == mCurrentState) {
				selected = i;
				break;
			}
		}
		selectFilterItem(mListOfFilterItems.get(selected));
		if (mListOfFilterItems.size() == 1) {
			TextUtility.setViewVisibility(mSpinner, View.GONE);
			return;
		}
		ArrayAdapter<QMSearchFilterItem> spinnerAdapter = new ArrayAdapter<QMSearchFilterItem>(this, android.R.layout.simple_spinner_item, mListOfFilterItems);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(spinnerAdapter);
		mSpinner.setSelection(selected, false);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mListOfFilterItems.get(position) != mSelectedFilterItem) {
					selectFilterItem(mListOfFilterItems.get(position));
					searchFor(mSearchEditText.getText());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Makes the item's adapter (if it carries one) the current one and searches it by the item's
	 * search type.
	 */
	private void selectFilterItem(QMSearchFilterItem item) {
		mSelectedFilterItem = item;
		if (item.getAdapter() != null) {
			mCurrentAdapter = item.getAdapter();
			mCurrentUniversalSearchState = item.getState();
			mListView.setAdapter(mCurrentAdapter);
		}
		mCurrentState = item.getSearchType();
		mCurrentAdapter.setSearchType(item.getSearchType());
		mSearchEditText.setHint(item.getHint());
	}

	/**
	 * Runs the current adapter's filter on the query; the list then shows the rows found, or says
	 * that none were.
	 */
	private void searchFor(CharSequence query) {
		if (mCurrentAdapter == null) {
			return;
		}
		final QMCursorAdapter adapter = mCurrentAdapter;
		adapter.getFilter().filter(query, new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				if (adapter == mCurrentAdapter) {
					setListAdapter(adapter, L.getString(L.LABEL_SEARCH_NO_RESULTS, getString(R.string.search_no_results)));
				}
			}
		});
	}

	protected TextWatcher getSearchListTextWatcher() {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchFor(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	protected AbsListView.OnScrollListener getHideKeyboardOnScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != SCROLL_STATE_IDLE) {
					TextUtility.hideKeyboardFromTextView(mSearchEditText);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	/** May be called from a filter's worker thread. */
	protected void setLoadingProgressBarVisibility(boolean isVisible) {
		setLoadingProgressBarVisible(isVisible);
	}

	protected void finishSearchView() {
		TextUtility.hideKeyboardFromTextView(mSearchEditText);
		finish();
	}

	@Override
	protected void bindListViewContents(int layout) {
		searchFor(mSearchEditText.getText());
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
}
