/*
 * Plays a video stream from the intent's "url" extra in a VideoView with media controls, showing a
 * progress dialog until the player is prepared. The optional "title" extra is shown over the video
 * and hidden by a 4-second timer. Each tap on the video shows the title again and restarts that
 * timer. Playback ends the activity on completion or on error.
 */
package com.calvevo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.calvevo.utils.General;
import com.lordetor.smiles.R;

public class StreamingActivity extends Activity implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	static final int LOADING_PROGRESS = 2;

	Dialog progressDialog;
	private String mediaName;
	private TextView streamTitleTextView;
	CountDownTimer titleShowTimer;

	int isPlay = 0;
	private VideoView vv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		progressDialog = General.getDialogProgress(this);

		setContentView(R.layout.video_view);
		streamTitleTextView = (TextView) findViewById(R.id.streamTitleTextView);
		vv = (VideoView) findViewById(R.id.videoView1);
		vv.setOnPreparedListener(this);
		vv.setOnErrorListener(this);

		Intent i = getIntent();
		// The "url" extra must be present, as it goes straight into Uri.parse.
		Uri url = Uri.parse(i.getStringExtra("url"));

		if (i.getStringExtra("title") != null) {
			mediaName = i.getStringExtra("title");

			streamTitleTextView.setText(mediaName);
		} else {
			streamTitleTextView.setVisibility(View.GONE);
		}

		vv.setVideoURI(url);

		vv.setMediaController(new MediaController(this));
		vv.requestFocus();

		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// Stops the player and closes the screen when the stream ends, so there is no
				// replay.
				mp.stop();
				finish();
			}
		});

		// Stays up until onPrepared or onError dismisses it.
		progressDialog.show();

		// Hides the title a few seconds after it is shown
		titleShowTimer = new CountDownTimer(4000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				streamTitleTextView.setVisibility(View.GONE);
			}
		};

		// Started once here so the title hides 4000 ms after the screen opens; onTick does
		// nothing, since only the end matters.
		titleShowTimer.start();
		vv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				streamTitleTextView.setVisibility(View.VISIBLE);
				titleShowTimer.start();
			}
		});

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progressDialog.dismiss();
		// Playback starts only once the stream is prepared, after the progress dialog is gone.
		vv.start();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		progressDialog.dismiss();
		// Cancelling stops a pending onFinish from touching the title view after the activity is
		// destroyed.
		titleShowTimer.cancel();
		vv.destroyDrawingCache();
		finish();
	}

	@Override
	protected void onResume() {

		if (isPlay == 1) {
			progressDialog.dismiss();
		}
		super.onResume();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, "Playback Error", Toast.LENGTH_SHORT).show();
		progressDialog.dismiss();
		this.finish();
		// Returning true tells VideoView the error is handled, so it shows no error dialog of its
		// own on the closing screen.
		return true;
	}

}
