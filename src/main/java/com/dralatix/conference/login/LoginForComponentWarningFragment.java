/*
 * Explains that a component needs a login and offers Login and Cancel, forwarding each choice to
 * the host activity through LoginPromptFragmentListener. The component is identified by either its
 * index or its id, stored in the arguments by the matching newInstance. It is looked up again when
 * the view is built.
 */
package com.dralatix.conference.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

/**
 * Shown in place of a component that requires a login: says so, and lets the user log in for the
 * component or go back to what showed before. The host implements LoginPromptFragmentListener.
 */
public class LoginForComponentWarningFragment extends Fragment {

	public interface LoginPromptFragmentListener {
		void requestLoginForComponent(QMComponent comp, Bundle bundle);

		void requestReturnToPreviousState();
	}

	/**
	 * Set from the host in onAttach; the host must implement the listener, or the cast fails.
	 */
	private LoginPromptFragmentListener mListener;

	public static LoginForComponentWarningFragment newInstance(QMComponent comp) {
		Bundle args = new Bundle();
		// A QMComponent is stored by its index.
		args.putInt("component_index", comp.getComponentIndex());
		return newInstance(args);
	}

	public static LoginForComponentWarningFragment newInstance(QPComponent comp) {
		Bundle args = new Bundle();
		// A QPComponent is stored by its id, which getComponent prefers.
		args.putString("component_id", comp.getComponentId());
		return newInstance(args);
	}

	private static LoginForComponentWarningFragment newInstance(Bundle args) {
		LoginForComponentWarningFragment fragment = new LoginForComponentWarningFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (LoginPromptFragmentListener) activity;
	}

	private QMComponent getComponent() {
		String componentId = getArguments().getString("component_id");
		// A non-empty "component_id" wins; otherwise "component_index" is read, which is 0 if it
		// was never stored.
		return TextUtils.isEmpty(componentId) ? QMComponent.getComponentWithIndex(getArguments().getInt("component_index"))
				: QMComponent.getComponentById(componentId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_for_component_warning, container, false);
		// Final so the login listener can pass it on.
		final QMComponent comp = getComponent();
		((TextView) view.findViewById(R.id.loginWarningTitle)).setText(L.getString(L.LABEL_LOGIN_REQUIRED, getString(R.string.LABEL_LOGIN_REQUIRED)));
		((TextView) view.findViewById(R.id.loginWarningMessage)).setText(L.formatWithLocalizedKey(L.ALERT_LOGIN_REQUIRED_MESSAGE,
				getString(R.string.ALERT_LOGIN_REQUIRED_MESSAGE), comp.getTitle()));
		Button login = (Button) view.findViewById(R.id.loginWarningLoginButton);
		login.setText(L.getString(L.BUTTON_LOGIN, getString(R.string.BUTTON_LOGIN)));
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The id is forwarded only when the fragment was made from a QPComponent; an
				// index-based one sends an empty bundle.
				if (getArguments().containsKey("component_id")) {
					// The value is comp.getId(), read from the component looked up above.
					bundle.putString("component_id", comp.getId());
				}
				mListener.requestLoginForComponent(comp, bundle);
			}
		});
		Button cancel = (Button) view.findViewById(R.id.loginWarningCancelButton);
		cancel.setText(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host decides what the previous state is.
				mListener.requestReturnToPreviousState();
			}
		});
		return view;
	}
}
