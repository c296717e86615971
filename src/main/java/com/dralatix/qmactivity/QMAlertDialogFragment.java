/*
 * Shows a dialog built wholly from its fragment arguments and hands the clicked button back to
 * whichever host listens. newInstsance packs every value into the arguments so the dialog can be
 * rebuilt after recreation, and onCreateDialog reads them back. The listener is looked up at click
 * time, not stored.
 */
package com.dralatix.qmactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;

/**
 * A message with up to two buttons. The button pressed is reported, with the dialog id and the
 * extra bundle given to newInstsance, to the AlertDialogFragmentListener: the target fragment,
 * else the parent fragment, else the activity. A null title or negative label leaves that part
 * out.
 */
public class QMAlertDialogFragment extends QMDialogFragment {

	public static final String TAG = QMAlertDialogFragment.class.getName();

	private static final String DIALOG_ID = "alertDialogId";
	private static final String DIALOG_EXTRA = "alertDialogExtra";
	private static final String DIALOG_MESSAGE = "alertDialogMessage";
	private static final String DIALOG_POSITIVE = "alertDialogPositive";
	private static final String DIALOG_NEGATIVE = "alertDialogNegative";

	public interface AlertDialogFragmentListener {
		public void onPositiveButtonClicked(int dialogId, Bundle bundle);
		public void onNegativeButtonClicked(int dialogId, Bundle bundle);
	}

	public static QMAlertDialogFragment newInstsance(int dialogId, Bundle extra, String title, String message, String positive, String negative) {
		Bundle args = new Bundle();
		args.putInt(DIALOG_ID, dialogId);
		// The extra may be null; the listener receives it exactly as it is read back from the
		// arguments.
		args.putBundle(DIALOG_EXTRA, extra);
		args.putString(QMBundleKeys.DIALOG_TITLE, title);
		args.putString(DIALOG_MESSAGE, message);
		args.putString(DIALOG_POSITIVE, positive);
		args.putString(DIALOG_NEGATIVE, negative);
		QMAlertDialogFragment frag = new QMAlertDialogFragment();
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		final int dialogId = args.getInt(DIALOG_ID);
		final Bundle extra = args.getBundle(DIALOG_EXTRA);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// An empty or null title leaves the title out, while the message is set even when it is
		// null.
		if (!TextUtils.isEmpty(args.getString(QMBundleKeys.DIALOG_TITLE))) {
			builder.setTitle(args.getString(QMBundleKeys.DIALOG_TITLE));
		}
		builder.setMessage(args.getString(DIALOG_MESSAGE));
		// Only a null label leaves a button out; an empty label still adds one.
		if (args.getString(DIALOG_POSITIVE) != null) {
			builder.setPositiveButton(args.getString(DIALOG_POSITIVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Looked up on each click, so a host recreated since the dialog was built
					// still receives it. With no listener, the click only closes the dialog.
					AlertDialogFragmentListener listener = getListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(dialogId, extra);
					}
				}
			});
		}
		// The negative button follows the same rule: it is left out only when its label is null.
		if (args.getString(DIALOG_NEGATIVE) != null) {
			builder.setNegativeButton(args.getString(DIALOG_NEGATIVE), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertDialogFragmentListener listener = getListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(dialogId, extra);
					}
				}
			});
		}
		return builder.create();
	}

	private AlertDialogFragmentListener getListener() {
		// A target fragment that does not implement the interface is passed over, and the lookup
		// moves on to the parent fragment and then the activity.
		if (getTargetFragment() instanceof AlertDialogFragmentListener) {
			return (AlertDialogFragmentListener) getTargetFragment();
		}
		if (getParentFragment() instanceof AlertDialogFragmentListener) {
			return (AlertDialogFragmentListener) getParentFragment();
		}
		if (getActivity() instanceof AlertDialogFragmentListener) {
			return (AlertDialogFragmentListener) getActivity();
		}
		return null;
	}
}
