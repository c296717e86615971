package com.dralatix.qmactivity;

import android.content.Context;
import android.os.Bundle;

/**
 * A host that opens detail screens by their Components.xml key. QMFragment requires its activity
 * to implement it.
 */
public interface QMComponentLauncher {
	public void launchDetailsActivity(Bundle bundle, String detailType);
	public void launchDetailsActivity(Bundle bundle, String detailType, int... flags);
	public void launchDetailsActivityForResult(Context context, Bundle bundle, String detailType, int requestCode);
}
