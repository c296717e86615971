/*
 * Shows the session attendance screen: an instruction text and a scan button whose click is
 * forwarded to the hosting activity. The host must implement SessionAttendanceScanListener, which
 * onAttach checks, so the listener is set before any view exists. onCreateView lets the base class
 * inflate the layout named by getFragmentLayout, then finds the views, wires the click and styles
 * them. That order matters because binding and styling use the views found in setupFragment.
 */
package com.dralatix.conference.event.attendance;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.utility.TextUtility;

public class SessionAttendanceFragment extends QMFragment {
	
	private TextView mInstructionTV;
	private Button mScanButton;
	
	private SessionAttendanceScanListener mScanListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SessionAttendanceScanListener) {
			mScanListener = (SessionAttendanceScanListener) activity;
		} else {
			// Failing here surfaces a host without the interface at attach time, not as a null
			// listener when the button is pressed.
			throw new ClassCastException(activity.toString() + " must implement " + SessionAttendanceScanListener.class.getSimpleName());
		}
	}
	
	public static SessionAttendanceFragment newInstance() {
		SessionAttendanceFragment frag = new SessionAttendanceFragment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.session_attendance_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(view);
		bindContents();
		styleViews();
		return view;
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mInstructionTV = (TextView) view.findViewById(R.id.sessionAttendanceInstruction);
		mScanButton = (Button) view.findViewById(R.id.sessionAttedanceScanButton);
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStyleSecondary(mInstructionTV);
		TextUtility.setTextColor(mScanButton, QMDefaultStyleSheet.getButtonTextColor());
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		mScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mScanListener.onScanButtonSelected();
			}
		});
	}
	
	/**
	 * The host implements this to start the actual scan when the button is tapped.
	 */
	public interface SessionAttendanceScanListener {
		public void onScanButtonSelected();
	}

}
