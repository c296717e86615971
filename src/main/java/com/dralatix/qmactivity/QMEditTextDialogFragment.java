/*
 * Dialog fragment that lets the user edit one text value and hands it back to a listener, together
 * with the field id it was opened for. The newInstance factories pack the field id, initial text,
 * hint and optional character limit into the arguments. onCreate reads them back, onAttach finds
 * the listener, and onCreateDialog builds an AlertDialog around an inflated EditText. When a
 * positive character limit is set, a text watcher keeps a remaining-characters counter current and
 * disables Done while the text is too long.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class QMEditTextDialogFragment extends QMDialogFragment {

    public static final String TAG = QMEditTextDialogFragment.class.getName();

    /**
     * Set in onAttach to the host activity if it implements the listener, otherwise to the target
     * fragment; onAttach throws when neither does, so the field is non-null once the fragment is
     * attached.
     */
    protected EditTextDialogFragmentListener mListener;
    private EditText mEditText;
    private TextView mCharactersLeftTV;
    private String mTitle;
    private int mEditTextFieldId;
    private String mDefaultEditTextValue;
    private String mDefaultEditTextHint;

    private static int EDIT_TEXT_MIN_LINES_DEFAULT = 3;
    private static int EDIT_TEXT_MAX_LINES_DEFAULT = 8;

    private int mMaxInputCharacterLength = 0;
    private int mMaxInputMaxLineLength = -1;

    protected View mView;

    public interface EditTextDialogFragmentListener{
        public void onEditTextDialogComplete(int fieldId, String editTextValue);
    }
    
    public static QMEditTextDialogFragment newInstance(Bundle bundle){
    	QMEditTextDialogFragment frag = new QMEditTextDialogFragment();
    	frag.setArguments(bundle);
    	return frag;
    }

    public static QMEditTextDialogFragment newInstance(int editTextFieldid, String value, String hint){
    	// A character limit of 0 means no limit: the counter view is set to GONE and Done is never
    	// disabled.
    	return QMEditTextDialogFragment.newInstance(editTextFieldid, value, hint, 0);
    }

    /**
     * None of these factories sets a title or a line limit; onCreate reads those keys, and they
     * can only arrive through newInstance(Bundle).
     */
    public static QMEditTextDialogFragment newInstance(int editTextFieldid, String value, String hint, int characterLimit){
    	Bundle bundle = new Bundle();
    	bundle.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID, editTextFieldid);
    	bundle.putString(QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT, value);
    	bundle.putString(QMBundleKeys.DIALOG_EDIT_CONTENT_HINT, hint);
    	bundle.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT, characterLimit);
    	return newInstance(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as every newInstance factory does; a missing int key reads as 0
        // and a missing string as null, except the line limit, which defaults to -1.
        mTitle = getArguments().getString(QMBundleKeys.DIALOG_TITLE);
        mEditTextFieldId = getArguments().getInt(QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID);
        mDefaultEditTextValue = getArguments().getString(QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT);
        mDefaultEditTextHint = getArguments().getString(QMBundleKeys.DIALOG_EDIT_CONTENT_HINT);
        mMaxInputCharacterLength = getArguments().getInt(QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT);
        mMaxInputMaxLineLength = getArguments().getInt(QMBundleKeys.DIALOG_EDIT_CONTENT_MAX_LINE_LIMIT, -1);        
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);        
        // The listener may be the activity or the target fragment
        try{
            mListener = (EditTextDialogFragmentListener) activity;
        }catch(Exception e){
        }
	    
        // The target fragment is tried only when the activity cast failed, so an activity that
        // implements the listener takes precedence over a target fragment.
        if(mListener == null && getTargetFragment() != null){
        	try{
                mListener = (EditTextDialogFragmentListener) getTargetFragment();
            }catch(Exception e){
            }            
        }        
        
        if(mListener == null) throw new IllegalArgumentException("An activity or fragment must implement "+EditTextDialogFragmentListener.class.getSimpleName());
    }
    
    public EditText getEditText(){
    	return mEditText;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        // mContext is the theme-wrapped context from the base onCreate, which runs before
        // onCreateDialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        
        dialog.setTitle(mTitle);
        
        final View customView = getActivity().getLayoutInflater().inflate(R.layout.standard_edit_text_with_limit_for_dialog, null);
        mEditText = (EditText)customView.findViewById(R.id.editText);
        mCharactersLeftTV = (TextView)customView.findViewById(R.id.charactersLeftTextView);
        
        mEditText.setText(mDefaultEditTextValue);  
        mEditText.setHint(mDefaultEditTextHint);
        // Puts the cursor after the prefilled text so that typing appends to it.
        mEditText.setSelection(mEditText.getText().length());
        
    	getEditText().setMinLines(EDIT_TEXT_MIN_LINES_DEFAULT);
    	// A line limit is used only when it is above the minimum of 3: a limit of 5 gives 5 lines,
    	// while 3, 2 or the unset -1 fall back to 8.
    	if(mMaxInputMaxLineLength > EDIT_TEXT_MIN_LINES_DEFAULT){
    		mEditText.setMaxLines(mMaxInputMaxLineLength);
    	}else{
    		mEditText.setMaxLines(EDIT_TEXT_MAX_LINES_DEFAULT);
    	}
        
        dialog.setView(customView);
        
        dialog.setPositiveButton(L.getString(L.BUTTON_DONE, getString(R.string.BUTTON_DONE)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the text as typed, together with the id given to newInstance, so one
                // listener can tell several fields apart.
                mListener.onEditTextDialogComplete(mEditTextFieldId, mEditText.getText().toString());
                TextUtility.hideKeyboardFromTextView(mEditText);
                dismiss();
            }
        });
        
        dialog.setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                TextUtility.hideKeyboardFromTextView(mEditText);
                dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        // Called after create() because the watcher needs the dialog. The button is only touched
        // once the dialog is showing.
        setCharacterLimitSettings(alertDialog);
        return alertDialog; 
    }
    
    private void setCharacterLimitSettings(final AlertDialog alertDialog){
    	if(mMaxInputCharacterLength > 0){
    		TextWatcher editTextTW = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// This runs on every keystroke: Done stays enabled while the remaining count
					// is 0 or more.
					Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					positiveButton.setEnabled(!isOverCharacterLimit());
					updateCharactersLeft();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					//Intentionally blank
				}

				@Override
				public void afterTextChanged(Editable s) {
					//Intentionally blank
				}
			};   		
    		mEditText.addTextChangedListener(editTextTW);
    		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// Covers prefilled text that is already over the limit before any keystroke
					// has checked it.
					alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!isOverCharacterLimit());
				}
			});
    		// Sets the counter for the prefilled text. Done is updated when the dialog shows.
    		updateCharactersLeft();
    	}else{
    		TextUtility.setViewVisibility(mCharactersLeftTV, View.GONE);
    	}
    }

    /**
     * Example: with a limit of 140, 150 characters show -10 in red and Done is disabled; exactly
     * 140 characters show 0 in light gray and Done stays enabled.
     */
    private void updateCharactersLeft(){
		if(isOverCharacterLimit()){
			TextUtility.setTextColor(mCharactersLeftTV, Color.RED);
		}else{
			TextUtility.setTextColor(mCharactersLeftTV, Color.LTGRAY);
		}
		TextUtility.setText(mCharactersLeftTV, ""+getCharactersLeft());
    }
    
    private int getCharactersLeft(){
    	// EditText.length() counts the current characters, so the result goes negative once the
    	// text passes the limit.
    	return mMaxInputCharacterLength - mEditText.length();
    }
    
    private boolean isOverCharacterLimit(){
    	return (getCharactersLeft() < 0);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Fragment's default view is null, so the dialog keeps the AlertDialog's own content. When
		// the fragment is shown as a dialog, onCreateDialog has already run by this point, so
		// getDialog() and mEditText are set for the keyboard call.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		TextUtility.showKeyboardFrom(getDialog().getWindow(), mEditText);
		return view;
	}

}
