/*
 * Shows one sponsor, loaded from the long "ID" extra. The screen has the logo (loaded through
 * AQuery with a default image), the name, the sponsor type, the description rendered as HTML, and
 * the url as a clickable link in the secondary colour. onCreate loads the sponsor before
 * setupActivity, bindContents and styleViews run. refresh does nothing, and the analytics
 * parameters are the sponsor's sponsorId alone.
 */
package com.dralatix.conference.sponsor.details;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.TextUtility;

/**
 * One sponsor (extra "ID", its row id): logo, name, sponsor type, description and website.
 */
public class SponsorDetailsActivity extends QMDetailsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsor_details);
		// Bundle.getLong gives 0 when the key is absent.
		mDetailObject = new Sponsor(getIntent().getExtras().getLong("ID"));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void bindContents() {
		new AQuery(this).id((ImageView) findViewById(R.id.sponsorDetailsLogo)).image(mDetailObject.getString("imageUrl"), true, true, 0,
				R.drawable.image_sponsor_default);
		TextUtility.setText((TextView) findViewById(R.id.sponsorDetailsName), mDetailObject.getString("name"));
		TextUtility.setText((TextView) findViewById(R.id.sponsorDetailsType), mDetailObject.getString("sponsorType"));
		TextUtility.setHtmlTextInTextView((TextView) findViewById(R.id.sponsorDetailsDescription), mDetailObject.getString("description"));
		String url = mDetailObject.getString("url");
		// The url is passed both as the shown text and as the link target, so the screen shows the
		// address itself.
		TextUtility.setClickableTextViewToURL((TextView) findViewById(R.id.sponsorDetailsWebsite), url, url, QMDefaultStyleSheet.getSecondaryColor(), this,
				true, null);
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary((TextView) findViewById(R.id.sponsorDetailsName));
	}

	@Override
	public void refresh() {
	}

	@Override
	public String[] getAnalyticsParams() {
		return new String[] { mDetailObject.getString("sponsorId") };
	}
}
