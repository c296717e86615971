/*
 * A variant of the web fragment that uses a layout with a section header and fills that header
 * with a title from the arguments each time content is bound.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;
import android.view.View;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMWebSectionFragment extends QMWebFragment {

	public static QMWebSectionFragment newInstance(Bundle bundle){
		QMWebSectionFragment webSectionFragment = new QMWebSectionFragment();
		webSectionFragment.setArguments(bundle);
		return webSectionFragment;
	}
	
	protected View mSectionHeader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.qmwebview_info_fragment;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mSectionHeader = view.findViewById(R.id.qmWebViewHeaderSection);
	}

	@Override
	protected void bindContents() {
		// The header is set after the parent's binding, using the "activity_title" argument, the
		// secondary colour and the default text size plus 3.
		super.bindContents();
		String webViewTitle = getArguments().getString("activity_title");
		
		TextUtility.setSectionHeaderView(mSectionHeader,
				webViewTitle,
				QMDefaultStyleSheet.getSecondaryColor(),
				QMDefaultStyleSheet.getDefaultTextSize() + 3.0f,
				0,
				0);
	}
	
	@Override
	protected void styleViews() {
	}

}
