/*
 * Callbacks that a hosting activity implements for QMFragment: title and subtitle, dialogs, back
 * stack, UI-thread runs, options menu, custom action bar view, and the snap event and component
 * that onCreate falls back to.
 */
package com.dralatix.qmactivity;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPSnapEvent;

public interface QMFragmentInterface {
    public void setActivityTitle(String title);
    public void setActivitySubTitle(String title);
    public void launchDialog(DialogFragment dialog, String TAG);
    public void popBackStack(String TAG, int flags);
    public void requestReturnToPreviousState();
    public void runOnActivityUiThread(Runnable runnable);
    public void invalidateActivityOptionsMenu();
    public void setActivityCustomView(View v);
    public QPSnapEvent getQPSnapEvent();
    public QPComponent getQPComponent();
}
