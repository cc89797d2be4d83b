package com.calvevo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvevo.utils.General;
import com.dheina.lazylist.ImageLoader;
import com.lordetor.smiles.R;

import java.io.IOException;

/**
 * Plays the stream at the url extra with MediaPlayer and shows its title, description and
 * thumbnail.
 */
public class AudioStreamActivity extends Activity {

	Context cntx;

	String url;
	Dialog progressDialog;
	ImageLoader imageLoader;
	
	/**
	 * Absolute volume index for STREAM_MUSIC. It is applied only within 0 to 15 and is not scaled
	 * to the stream's maximum.
	 */
	int mediaPlayerVolume = 4; // 0 - 15
	Toast viewVolumeLevel;
	MediaPlayer mediaPlayer;
	Thread playingRadioThread;
	Looper playingRadioLooper;
	/** True while playingRadioThread creates and prepares the player; it alone may stop it then. */
	volatile boolean playerPreparing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cntx = this;
		imageLoader = new ImageLoader(cntx);
		progressDialog  =General.getDialogProgress(AudioStreamActivity.this);
		Intent i = getIntent();
		String title = i.getStringExtra("title");
		String img = i.getStringExtra("thumb");
		String desc = i.getStringExtra("desc");
		url = i.getStringExtra("url");

		setContentView(R.layout.audio_stream_view);

		TextView radioTitle = (TextView)findViewById(R.id.streamTitleTextView);
		ImageView radioThumb = (ImageView)findViewById(R.id.image_row);
		TextView radioDescription = (TextView)findViewById(R.id.textView2);
		ImageView minimizeButton = (ImageView)findViewById(R.id.imageView2);


		radioTitle.setText(title);
		radioDescription.setText(desc);
		imageLoader.DisplayImage(img, radioThumb);
		
		minimizeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the task to the background without finishing, so playback keeps running.
				moveTaskToBack(true);
			}
		});
		doPlay(url);
	}

	//for method streaming by using class MediaPlayer  
	private void doPlay(final String fileToDownload) {

		progressDialog.show();

		killMediaPlayer();
		playingRadioThread = new Thread() {
			public void run() {
				// This thread needs a Looper because viewVolumeLevel creates a Toast on it.
				Looper.prepare();
				playingRadioLooper = Looper.myLooper();
				killMediaPlayer();
				playerPreparing = true;
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

				try { 
					mediaPlayer.setDataSource(fileToDownload);
					viewVolumeLevel();
					// prepare() blocks until the stream is ready, which is why this runs off the
					// main thread.
					mediaPlayer.prepare();
					// Back may have closed the screen while the stream was created or buffered; the
					// player is then not started, and is released below.
					if (!isFinishing()) {
						mediaPlayer.start();
					}
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) { 
					progressDialog.dismiss();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(cntx, e.getMessage(), Toast.LENGTH_SHORT).show();

						}
					});
					e.printStackTrace();
				} catch (IllegalStateException e) {
					progressDialog.dismiss();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(cntx, e.getMessage(), Toast.LENGTH_SHORT).show();

						}
					});
					e.printStackTrace();
				} catch (IOException e) {
					progressDialog.dismiss();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(cntx, e.getMessage(), Toast.LENGTH_SHORT).show();

						}
					});
					e.printStackTrace();
				}
				playerPreparing = false;
				// Blocks to service this thread's message queue, so the thread stays alive after
				// playback starts, until onDestroy quits the looper. A screen closed meanwhile
				// needs no loop, and its player is released here.
				if (isFinishing()) {
					killMediaPlayer();
				} else {
					Looper.loop();
				}
			}
		};
		playingRadioThread.start();
	}

	private void viewVolumeLevel() {

		AudioManager am =
				(AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		if (mediaPlayerVolume >= 0 && mediaPlayerVolume <= 15) { 
			// set volume
			float mediaPlayerVolume_01 = mediaPlayerVolume / 15;
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					mediaPlayerVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE); 
		} 


		int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC); 



		viewVolumeLevel = Toast.makeText(this.getBaseContext(), 
				"Volume : " + Integer.toString(mediaPlayerVolume), 
				Toast.LENGTH_SHORT); 
		viewVolumeLevel.show();
	}

	private void killMediaPlayer() {
		// mediaPlayer is only assigned inside playingRadioThread, so that thread exists whenever
		// the player does. Exceptions from stop() are printed and ignored, and the player is
		// released whether or not it could be stopped. While it is being prepared it is left to
		// that thread, which releases it once prepare() returns if the screen is finishing.
		if (mediaPlayer != null && !playerPreparing) {
			try {
				mediaPlayer.stop();
				playingRadioThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mediaPlayer.release();
			}
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back stops playback, unlike the minimize button.
		killMediaPlayer();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends playingRadioThread; quitting before it reaches Looper.loop() makes the loop return
		// at once.
		if (playingRadioLooper != null) {
			playingRadioLooper.quit();
		}
	}
}
