/*
 * Previews a picked photo and uploads it in two steps. First a PhotosModule.contributePhoto
 * web-service call returns an upload address in its result bundle. Then PhotoUploadTask posts the
 * image bytes to that address on a background thread. The photo URI from the intent is read twice,
 * once for the preview and once for the upload. While an upload runs, the button is disabled;
 * onUploadFinished either closes the screen on success or re-enables the button and shows an
 * error.
 */
package com.dralatix.conference.gallery;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.tools.log.QL;
import com.dralatix.maritz.ford2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.MyDefaultHttpClient;
import com.dralatix.webservice.MyDefaultHttpPost;
import com.dralatix.webservice.WebServiceCallbackAdapter;
import com.dralatix.webservice.module.PhotosModule;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The PhotoUploadDetails screen: the photo picked from the gallery or taken by the camera (the
 * PHOTO_IMAGE_PATH extra, a URI) and its upload to the gallery, at the address that
 * PhotosModule.contributePhoto hands out.
 */
public class PhotoUploadActivity extends QMActivity {

	private Uri mPhotoUri;
	private Button mUploadButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_upload);
		// The extra holds a URI string, which is parsed for the content resolver.
		mPhotoUri = Uri.parse(getIntent().getExtras().getString(QMBundleKeys.PHOTO_IMAGE_PATH));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void bindContents() {
		try {
			InputStream in = getContentResolver().openInputStream(mPhotoUri);
			((ImageView) findViewById(R.id.photoUploadPreview)).setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {
			QL.with(this).e("The photo could not be read", e);
		}
		mUploadButton = (Button) findViewById(R.id.photoUploadButton);
		mUploadButton.setText(L.getString(this, L.BUTTON_PHOTO_UPLOAD, R.string.BUTTON_PHOTO_UPLOAD));
		mUploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
	}

	@Override
	protected void styleViews() {
	}

	private void upload() {
		// Without a connection nothing changes and the button stays enabled.
		if (!ActivityUtility.isOnlineForAction(this)) {
			return;
		}
		// Disabled so a second tap cannot start another upload while this one runs; only a failure
		// enables it again.
		mUploadButton.setEnabled(false);
		setLoadingProgressBarVisible(true);
		PhotosModule.contributePhoto(new JSONRPCWebService(new WebServiceCallbackAdapter() {
			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle data) {
				// The upload address arrives in the result bundle under PHOTO_CONTRIBUTE_URL.
				new PhotoUploadTask().execute(data.getString(PhotosModule.PHOTO_CONTRIBUTE_URL));
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle data) {
				onUploadFinished(false);
			}
		}));
	}

	private void onUploadFinished(boolean uploaded) {
		setLoadingProgressBarVisible(false);
		if (uploaded) {
			ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_PHOTO_UPLOAD_MESSAGE, R.string.ALERT_PHOTO_UPLOAD_MESSAGE));
			// Success closes the screen.
			finish();
		} else {
			mUploadButton.setEnabled(true);
			ActivityUtility.showShortToastMessage(this, L.getString(this, L.ALERT_ERROR_MESSAGE, R.string.ALERT_ERROR_MESSAGE));
		}
	}

	/**
	 * POSTs the photo's bytes to the contribution address.
	 */
	private class PhotoUploadTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... url) {
			try {
				// A fresh stream is opened, since the preview's stream was closed after decoding.
				InputStream in = getContentResolver().openInputStream(mPhotoUri);
				HttpPost post = MyDefaultHttpPost.getMyDefaultHttpPost(url[0]);
				// Length -1 marks the size as unknown, so the body is streamed rather than sized
				// up front.
				InputStreamEntity photo = new InputStreamEntity(in, -1);
				photo.setContentType("image/jpeg");
				post.setEntity(photo);
				// Only status 200 counts as uploaded; any other code, such as 201, reports a
				// failure.
				boolean uploaded = MyDefaultHttpClient.getMyDefaultHttpClient().execute(post).getStatusLine().getStatusCode() == 200;
				in.close();
				return uploaded;
			} catch (Exception e) {
				QL.with(this).e("The photo could not be uploaded", e);
				// Any exception, including a failed read of the URI, is reported as a failed
				// upload.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean uploaded) {
			// Runs on the main thread, where the views can be changed.
			onUploadFinished(uploaded);
		}
	}
}
