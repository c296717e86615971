package com.dralatix.common;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a video (key VideoDetails): the app's raw resource given as QMBundleKeys.VIDEOS_URI, or a
 * URL given through prepareBundle; with controls unless QMBundleKeys.VIDEOS_SHOW_CONTROLS is
 * false. It answers RESULT_OK when the video has played to its end.
 */
public class VideoPlayActivity extends Activity {

	private static final String VIDEO_URL = "videoUrl";

	public static Bundle prepareBundle(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(VIDEO_URL, url);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);

		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		if (extras.containsKey(QMBundleKeys.VIDEOS_URI)) {
			videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + extras.getInt(QMBundleKeys.VIDEOS_URI)));
		} else {
			videoView.setVideoURI(Uri.parse(extras.getString(VIDEO_URL)));
		}
		if (extras.getBoolean(QMBundleKeys.VIDEOS_SHOW_CONTROLS, true)) {
			videoView.setMediaController(new MediaController(this));
		}
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setResult(RESULT_OK);
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				finish();
				return true;
			}
		});
		videoView.start();
	}
}
