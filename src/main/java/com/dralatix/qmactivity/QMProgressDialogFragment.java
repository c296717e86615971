/*
 * Creates the dialog through newInstance, which puts the message into the fragment's arguments
 * bundle. The dialog rebuilt after a restart reads the same text from there.
 */
package com.dralatix.qmactivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A spinning progress indicator with a message, shown while work runs. Unless created
 * cancelable, BACK does not close it.
 */
public class QMProgressDialogFragment extends QMDialogFragment {

	public static final String TAG = QMProgressDialogFragment.class.getName();

	private static final String DIALOG_MESSAGE = "progressDialogMessage";

	public static QMProgressDialogFragment newInstance(String message) {
		// The one-argument form is not cancelable.
		return newInstance(message, false);
	}

	public static QMProgressDialogFragment newInstance(String message, boolean cancelable) {
		Bundle args = new Bundle();
		args.putString(DIALOG_MESSAGE, message);
		QMProgressDialogFragment frag = new QMProgressDialogFragment();
		frag.setArguments(args);
		frag.setCancelable(cancelable);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Indeterminate: no progress amount is shown, only the spinner.
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setIndeterminate(true);
		// Read from the arguments, not a field, so a recreated fragment keeps its message.
		dialog.setMessage(getArguments().getString(DIALOG_MESSAGE));
		return dialog;
	}
}
