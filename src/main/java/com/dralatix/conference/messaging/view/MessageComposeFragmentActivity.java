/*
 * Hosts a MessageComposeFragment in R.id.content, passing the intent extras as its arguments. It
 * also acts as that fragment's listener, so a successful send finishes the activity. The back key
 * and the action bar home button both go through handleBackAction. That method asks the fragment
 * whether body text would be lost and shows the discard warning, or finishes right away. A
 * fragment already restored by the fragment manager is reused instead of being replaced.
 */
package com.dralatix.conference.messaging.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;

public class MessageComposeFragmentActivity extends QMActionBarFragmentActivity implements MessageComposeListener {
    
    private MessageComposeFragment mFragment;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_basic);
        setupActivity();
        styleViews();
        bindContents();
    }
    
    @Override
    protected void styleViews() {
        View bgView = findViewById(R.id.layout);
        bgView.setBackgroundColor(QMDefaultStyleSheet.getBackgroundColor());
    }
    
    @Override
    protected void bindContents() {
        // After recreation the manager has already restored the compose fragment. Reusing it
        // avoids stacking a second copy and keeps mFragment set for handleBackAction.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.content);
        if (existing instanceof MessageComposeFragment) {
            mFragment = (MessageComposeFragment) existing;
            return;
        }
        // Pass the intent arguments on to the compose fragment
        Bundle bundle = getIntent().getExtras();
        mFragment = MessageComposeFragment.newInstance(bundle);
        
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.content, mFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first key-down of the back key is handled, so holding it does not repeat the
        // action. Other keys return false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBackAction();
            handled = true;
        }
        return handled;
    }
    
    /**
     * The compose fragment has no target here, so its onAttach picks this activity as its
     * listener.
     */
    @Override
    public void onMessageSentSuccess() {
        // after send finish to go back
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            handleBackAction();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Helper for when the back button is pressed
     * or when the home button is clicked in the action bar
     */
    private void handleBackAction() {
        // If the user accepts the warning, the fragment's OK handler requests a return to the
        // previous state. Cancel leaves the activity open.
        if (mFragment.shouldShowWarning()) {
            mFragment.showWarning(
                    L.getString(
                            L.ALERT_LOST_CHANGE_MESSAGE,
                            getString(R.string.ALERT_LOST_CHANGE_MESSAGE)), false);
        } else {
            finish();
        }
    }
    
    @Override
    public boolean shouldReportAnalytics() {
        // Analytics for this screen are reported by the compose fragment, whose
        // shouldReportAnalytics returns true.
        return false;
    }

}
