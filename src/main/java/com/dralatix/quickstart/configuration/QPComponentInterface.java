package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.activerecord.QPObject;

/**
 * Lifecycle and navigation contract for a component. QPComponent calls setup() from its
 * constructor, so setup() runs once for each instance, before any setter.
 */
public interface QPComponentInterface {
	
	/**
	 * Initializes anything necessary for a component to function such as layouts, manifests, data
	 * structures, data models, or lists. Any components that require Database content should leverage the {@link QPComponentInterface#onPostSetup(Context)} method.
	 *  
	 * @param ctx
	 *            The application context
	 */
	public void setup(Context ctx);

	/**
	 * IMPORTANT: Operations in this function should have low resource overhead.
	 * Called after the component's content is available, e.g. to reload a view
	 * to update its content.
	 *  
	 * @param ctx
	 *            The application context.
	 */
	
	public void onPostSetup(Context ctx);
	/**
	 * Clean up a components environment. e.g. release resources, manifests,
	 * data models, Intents, or lists.
	 */
	public void tearDown();

	/**
	 * Refresh the given component. When applicable it should be restoring
	 * interactions not yet saved to the servers and data back to their original
	 * state <p>
	 * <i><b>Warning</b></i>: This should store all updated objects in the
	 * database before calling onPostSetup()
	 */
	public void refresh();

	/**
	 * Refresh component with a callback.
	 * <p>
	 * When applicable it should be restoring interactions not yet saved to the
	 * servers and data back to their original state <p>
	 * <i><b>Warning</b></i>: This should store all updated objects in the
	 * database before calling onPostSetup()
	 * 
	 * @param callback
	 */
	public void refresh(QMCallback callback);

	/**
	 * Fire the QMIntent corresponding to the detail view for this Component
	 * e.g. The EventInfo, a Schedule item, or Profile information.
	 * 
	 * @param context
	 * @param qpObject
	 *            - The QPObject is utilized to render content for the
	 *            corresponding intent.
	 * @return The correct Intent to send to the system
	 */
	public Intent getDetailIntent(Context context, QPObject qpObject);

	/**
	 * Fragment counterpart of getDetailIntent(Context, QPObject), built from the same QPObject.
	 */
	public QMFragment getDetailFragment(Context context, QPObject qpObject);

	/**
	 * Fire the QMIntent corresponding to the main view for this Component.
	 * 
	 * @param context
	 * @return The correct Intent to send to the system
	 */
	public Intent getMainViewIntent(Context context);
	
	/**
	 * Fire the QMFragment corresponding to the main view for this Component.
     * @param testInstance
	 * @return The QMFragment for the main view
	 */
	public QMFragment getMainFragment(Bundle testInstance);

	/**
	 * Fire the QMIntent used to launch all the search functionality
	 * 
	 * @param context
	 * @return The correct Intent to send to the system
	 */
	public Intent getSearchIntent(Context context);

	/**
	 * 
	 * @param context
	 * @return The Drawable for the correct Component icon
	 */
	public Drawable getIcon(Context context);
}
