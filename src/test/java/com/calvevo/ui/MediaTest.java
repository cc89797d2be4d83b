package com.calvevo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lordetor.smiles.Host;
import com.lordetor.smiles.MainActivity;
import com.lordetor.smiles.R;

/** The main screen's right (media) menu: live TV, events, radio, video on demand and the companion app. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@After
	public void settle() throws Exception {
		Host.settle();
	}

	/** The last activity started so far, or null; the queue is emptied. */
	private static Intent started(Activity activity) {
		Intent intent, last = null;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			last = intent;
		return last;
	}

	private static Gallery gallery(Activity main, int id) throws Exception {
		Gallery gallery = (Gallery) main.findViewById(id);
		Host.until(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > 0);
		return gallery;
	}

	/** Taps a gallery item of the media menu; answers the screen it starts. */
	private static Intent tap(MainActivity main, int header, int id, int position) throws Exception {
		Gallery gallery = gallery(main, id);
		main.findViewById(R.id.gambarMenuKanan).performClick();
		main.findViewById(header).performClick();
		started(main);
		gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
		return started(main);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A TV channel plays in the video screen; an event's playback error closes it. */
	@Test
	public void watchTvAndEvent() throws Exception {
		Host.account("m6tom");
		MainActivity main = Host.signIn("m6tom");
		Intent tv = tap(main, R.id.tvRadioStreamingCategoryHeader, R.id.tvGalleryView, 1);
		assertEquals(StreamingActivity.class.getName(), tv.getComponent().getClassName());
		StreamingActivity screen = Robolectric.buildActivity(StreamingActivity.class, tv).setup().get();
		assertEquals("Sports One", text(screen, R.id.streamTitleTextView));
		ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.videoView1));
		assertEquals(Host.server.url("/streams/tv-sports.wav"), video.getVideoURIString());
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		Intent event = tap(main, R.id.liveStreamingCategoryHeader, R.id.eventGalleryView, 0);
		StreamingActivity live = Robolectric.buildActivity(StreamingActivity.class, event).setup().get();
		assertEquals("City Concert", text(live, R.id.streamTitleTextView));
		shadowOf((VideoView) live.findViewById(R.id.videoView1)).getOnErrorListener().onError(null, 1, 0);
		assertEquals("Playback Error", ShadowToast.getTextOfLatestToast());
		assertTrue(live.isFinishing());
	}

	/** The radio screen for the first station, its stream known to the host's player. */
	private static ActivityController<AudioStreamActivity> radio(String user) throws Exception {
		Host.account(user);
		MainActivity main = Host.signIn(user);
		Intent radio = tap(main, R.id.tvRadioStreamingCategoryHeader, R.id.radioGalleryView, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(radio.getStringExtra("url")),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		return Robolectric.buildActivity(AudioStreamActivity.class, radio);
	}

	/** A radio station plays at music volume 4; back stops it and its player thread ends. */
	@Test
	public void listenToRadio() throws Exception {
		ActivityController<AudioStreamActivity> controller = radio("m6rae").setup();
		AudioStreamActivity screen = controller.get();
		assertEquals("Pop FM", text(screen, R.id.streamTitleTextView));
		assertEquals("Today's hits", text(screen, R.id.textView2));
		Host.until(() -> screen.mediaPlayer != null && screen.mediaPlayer.isPlaying());
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		Host.until(() -> ShadowToast.showedToast("Volume : 4"));
		screen.onBackPressed();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.mediaPlayer).getState());
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		screen.playingRadioThread.join(5000);
		assertFalse(screen.playingRadioThread.isAlive());
	}

	/** Back while the stream is still being created: it never plays, and the player thread ends. */
	@Test
	public void leaveRadioWhileLoading() throws Exception {
		ActivityController<AudioStreamActivity> controller = radio("m6ray");
		CountDownLatch back = new CountDownLatch(1);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			try {
				back.await();
			} catch (InterruptedException e) {
			}
		});
		AudioStreamActivity screen = controller.setup().get();
		screen.onBackPressed();
		controller.pause().stop().destroy();
		back.countDown();
		screen.playingRadioThread.join(5000);
		assertFalse(screen.playingRadioThread.isAlive());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.mediaPlayer).getState());
	}

	/** A genre's movies; a tap gets the watch token and plays the preview; an unknown movie is refused. */
	@Test
	public void videoOnDemandPreview() throws Exception {
		Host.account("m6val");
		MainActivity main = Host.signIn("m6val");
		Intent genre = tap(main, R.id.vodCategoryHeader, R.id.vodGalleryView, 0);
		assertEquals("SMILE01", genre.getStringExtra("appcode"));
		VodDetailActivity movies = Robolectric.buildActivity(VodDetailActivity.class, genre).setup().get();
		assertEquals("Action", text(movies, R.id.vodTitleTextView));
		GridView grid = (GridView) movies.findViewById(R.id.vodGridView);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent[] play = new Intent[1];
		Host.until(() -> (play[0] = started(movies)) != null);
		assertEquals(StreamingActivity.class.getName(), play[0].getComponent().getClassName());
		assertEquals(Host.server.url("/streams/preview/1.wav"), play[0].getStringExtra("url"));
		assertEquals("Fast Road", play[0].getStringExtra("title"));

		genre.putExtra("movies", "[{\"DISPLAY_ID\":\"99\",\"MOVIE_ID\":\"99\",\"MOVIE_NAME\":\"Lost\",\"MOVIE_DESCRIPTION\":\"\","
				+ "\"MOVIE_THUMB\":\"\",\"WATCHABLE\":\"Y\",\"PREVIEWABLE\":\"Y\",\"WATCH_DURATION\":\"1\"}]");
		VodDetailActivity unknown = Robolectric.buildActivity(VodDetailActivity.class, genre).setup().get();
		((GridView) unknown.findViewById(R.id.vodGridView)).performItemClick(null, 0, 0);
		Host.toast("Could not play this file.[2]");
		assertNull(started(unknown));
	}

	/** A second start of the main screen, with the VOD cache the first wrote, shows the VOD galleries. */
	@Test
	public void secondStartShowsCachedVod() throws Exception {
		// the app's folder, which the image loader's first set-up in this process made in an earlier test's storage
		File cache = new File(Environment.getExternalStorageDirectory(), "SMILES/DIBOXMOB2012.json");
		cache.getParentFile().mkdirs();
		Host.account("m6cam");
		MainActivity first = Host.signIn("m6cam");
		Host.until(() -> cache.exists());
		MainActivity second = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
		second.findViewById(R.id.gambarMenuKanan).performClick();
		second.findViewById(R.id.vodCategoryHeader).performClick();
		Gallery vod = (Gallery) second.findViewById(R.id.vodGalleryView);
		// frames go on, so a view touched off the UI thread meets the check a device makes
		Host.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return vod.getAdapter() != null;
		});
		assertEquals(3, vod.getAdapter().getCount());
		assertEquals(2, gallery(second, R.id.channelGalleryView).getAdapter().getCount());
	}

	/** The channels header opens the companion app when installed, else its store page. */
	@Test
	public void companionApp() throws Exception {
		Host.account("m6cal");
		MainActivity main = Host.signIn("m6cal");
		started(main);
		main.findViewById(R.id.channelsCategoryHeader).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.lordetor.dibox",
				started(main).getDataString());

		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.lordetor.dibox";
		app.activityInfo.name = "com.lordetor.dibox.Home";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.lordetor.dibox"), app);
		main.findViewById(R.id.channelsCategoryHeader).performClick();
		assertEquals("com.lordetor.dibox.Home", started(main).getComponent().getClassName());
	}
}
