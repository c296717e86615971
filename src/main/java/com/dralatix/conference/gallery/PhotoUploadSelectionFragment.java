/*
 * Shows two buttons offering a photo source, the gallery or the camera, and passes each tap to a
 * PhotoUploadOptionSelectionHandler. The handler is set by newInstance. When that field is empty
 * at attach time, it is taken from the host activity, which must then implement the interface.
 */
package com.dralatix.conference.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;

/**
 * Offers the two ways to a photo to upload: the device's gallery or its camera. The handler (the
 * host screen) takes the photo and opens the upload.
 */
public class PhotoUploadSelectionFragment extends QMFragment {

	/**
	 * The host's callbacks; the fragment only reports the choice and does nothing with the photo
	 * itself.
	 */
	public interface PhotoUploadOptionSelectionHandler {
		void onChoosePhotoFromGallery();

		void onChoosePhotoByCamera();
	}

	private PhotoUploadOptionSelectionHandler mSelectionHandler;

	public static PhotoUploadSelectionFragment newInstance(PhotoUploadOptionSelectionHandler selectionHandler, Bundle settings) {
		PhotoUploadSelectionFragment fragment = new PhotoUploadSelectionFragment();
		// Held only in a field, not in the arguments bundle, so onAttach supplies it again when
		// the field is empty.
		fragment.mSelectionHandler = selectionHandler;
		fragment.setArguments(settings);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fragment that the system made again has its host as its handler.
		if (mSelectionHandler == null) {
			mSelectionHandler = (PhotoUploadOptionSelectionHandler) activity;
		}
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.photo_upload_selection;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class builds the view; the buttons are looked up in it, and it is kept in
		// mView.
		mView = super.onCreateView(inflater, container, savedInstanceState);
		Button galleryButton = (Button) mView.findViewById(R.id.photoUploadGalleryButton);
		Button cameraButton = (Button) mView.findViewById(R.id.photoUploadCameraButton);
		// Labels come from the localization table by key, with a string resource given alongside.
		galleryButton.setText(L.getString(mContext, L.OPTION_CHOOSE_FROM_GALLERY, R.string.OPTION_CHOOSE_FROM_GALLERY));
		cameraButton.setText(L.getString(mContext, L.OPTION_CAPTURE_PHOTO, R.string.OPTION_CAPTURE_PHOTO));
		galleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectionHandler.onChoosePhotoFromGallery();
			}
		});
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectionHandler.onChoosePhotoByCamera();
			}
		});
		return mView;
	}

	@Override
	protected void styleViews() {
	}
}
