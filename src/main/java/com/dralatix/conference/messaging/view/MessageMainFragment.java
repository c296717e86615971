/*
 * A container fragment that chooses its child screen by the messaging type of qpComponent. In-app
 * messaging shows MessageCenterFragment. Email messaging shows MessageComposeFragment, set to
 * reset after send and targeted at this fragment. Calling bindContents again replaces the child,
 * which onMessageSentSuccess uses to start a fresh child.
 */
package com.dralatix.conference.messaging.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMComponent;

public class MessageMainFragment extends QMFragment implements MessageComposeListener {
    
        public static MessageMainFragment newInstance(Bundle bundle) {
            MessageMainFragment frag = new MessageMainFragment();
            if (bundle != null) {
                frag.setArguments(bundle);
            }
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mView = super.onCreateView(inflater, container, savedInstanceState);
            setupFragment(mView);
            // Children are bound only when none exists, so a child restored after recreation is
            // not replaced.
            if (getChildFragmentManager().findFragmentById(R.id.content) == null) {
                bindContents();
            }
            return mView;
        }
        
        @Override
        protected void setupFragment(View view) {
            super.setupFragment(view);
        }

        @Override
        protected void styleViews() {
        }
        
        @Override
        protected void bindContents() {
            super.bindContents();
            // Choose the message center or the compose fragment by messaging type
            QMComponent comp = null;
            // The arguments must be non-null here, and a fragment built from a null bundle has
            // none. The component comes from the index, or else by the name "Messaging". It only
            // decides whether any child is shown; the messaging type is read from qpComponent.
            int componentIndex = getArguments().getInt("component_index", -1);
            if (componentIndex >= 0) {
                comp = QMComponent.getComponentWithIndex(componentIndex);
            }
            if (comp == null) {
                comp = QMComponent.getComponentByName("Messaging");
            }
            if (comp != null) {
                Fragment frag = null;
                Bundle bundle = getArguments();
                QPMessagingComponent.MESSAGING_TYPE messagingType = ((QPMessagingComponent)qpComponent).getMessagingType();
                if (QPMessagingComponent.MESSAGING_TYPE.in_app.equals(messagingType)) {
                    frag = MessageCenterFragment.newInstance(bundle);
                } else if (QPMessagingComponent.MESSAGING_TYPE.email.equals(messagingType)) {
                    // The bundle is this fragment's own arguments object, so the flag is added
                    // there too. With the flag set, the compose child clears itself after sending
                    // instead of calling its listener.
                    bundle.putBoolean("messageComposeResetAfterSend", true);
                    frag = MessageComposeFragment.newInstance(bundle);
                    // Setting the target makes the compose child's onAttach choose this fragment
                    // as its listener.
                    frag.setTargetFragment(this, 99);
                }
                // A messaging type other than in_app or email adds no child and leaves the
                // container empty.
                if (frag != null) {
                    getChildFragmentManager().beginTransaction().replace(R.id.content, frag).commit();
                }
            }
        }
        
    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_activity_basic;
    }

    @Override
    public void onMessageSentSuccess() {
        // Rebuilds the child by running bindContents again, which replaces the current child with
        // a new instance.
        bindContents();
    }

}
