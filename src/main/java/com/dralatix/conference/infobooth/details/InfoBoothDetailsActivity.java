/*
 * Shows one info booth's details by adding an InfoBoothDetailsWebFragment, built from the
 * launching intent's extras, to the content container. The add is skipped when a fragment is
 * already there, and only a warning is logged when no extras arrived.
 */
package com.dralatix.conference.infobooth.details;

import android.os.Bundle;

import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMWebActivity;

public class InfoBoothDetailsActivity extends QMWebActivity {

	@Override
	protected void bindContents() {
		if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
			return;
		}
		Bundle b = getIntent().getExtras();
		if(b != null){
			QMFragment frag = InfoBoothDetailsWebFragment.newInstance(b);
			getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
		}else{
			QL.with(this).w("WebView no bundle was supplied to the Infobooth WebActivity");
		}
	}

}
