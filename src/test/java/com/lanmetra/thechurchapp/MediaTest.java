/*
 * Robolectric tests of the audio, video and PDF handlers against served files. ShadowMediaPlayer
 * gets a media info provider and a create listener, so any player the app makes can prepare and is
 * captured. Audio keeps playing while other screens open, and the now-playing screen can be
 * reopened from a title bar. Video plays URLs in a VideoView and bundled files through MediaPlayer
 * on a surface, and a PDF is fetched and handed to a viewer.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.TextView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.lanmetra.thechurchapp.connectionchurch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void audioHandlerPlaysAndTheNowPlayingButtonReopensIt() throws Exception {
		final MediaPlayer[] created = new MediaPlayer[1];
		// Each source gets a 60000 ms duration and no preparation delay, and created keeps the
		// latest player the app makes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);

		// a table row hands its title on as altTitle
		NavigationHandler row = new NavigationHandler("audio", TestSupport.FEEDS + "sermon.wav");
		row.setAltTitle("Listen Live");
		// The screen is launched from the handler's own intent, so the altTitle set above travels
		// with it.
		Activity nowPlaying = TestSupport.launchIntent(row.getIntent(RuntimeEnvironment.getApplication()));
		assertTrue(nowPlaying instanceof NowPlayingActivity);
		TestSupport.waitFor("playback", () -> created[0] != null && created[0].isPlaying());

		Activity other = TestSupport.open("rss", TestSupport.FEEDS + "blog.rss");
		other.findViewById(R.id.titlebar_now_playing_button).performClick();
		Activity reopened = TestSupport.next(other);
		assertTrue(reopened instanceof NowPlayingActivity);
		// The title bar button brings back the same session: the player is still playing and the
		// title is the altTitle.
		assertTrue(created[0].isPlaying());
		assertEquals("Listen Live", ((TextView) reopened.findViewById(R.id.now_playing_title)).getText().toString());
		Button button = (Button) reopened.findViewById(R.id.now_playing_button);
		// While the audio plays the button offers Pause, and pressing it stops playback.
		assertEquals("Pause", button.getText().toString());
		button.performClick();
		assertEquals(false, created[0].isPlaying());
	}

	@Test
	public void videoHandlerPlaysItsUrlAndNoUrlFails() throws Exception {
		String url = TestSupport.FEEDS + "service.mp4";
		Activity video = TestSupport.open("rtsp", url);
		ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video));
		assertEquals(url, view.getVideoURIString());
		// A URL feed goes straight to the VideoView, which has been told to start.
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

		// a bundled video plays from the app's assets through MediaPlayer
		final MediaPlayer[] created = new MediaPlayer[1];
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = player);
		Activity offline = TestSupport.open("video", "videos/welcome.mp4");
		SurfaceView surface = (SurfaceView) offline.findViewById(R.id.video);
		// The shadow surface does not create itself, so each registered callback is told that the
		// surface exists, which starts playback.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		TestSupport.waitFor("offline playback", () -> created[0].isPlaying());
		// leaving and coming back gives the surface, and so the player, anew
		MediaPlayer first = created[0];
		((VideoActivity) offline).surfaceDestroyed(surface.getHolder());
		assertFalse(((VideoActivity) offline).isPlaying());
		((VideoActivity) offline).surfaceCreated(surface.getHolder());
		// A player different from the first proves a new one was made for the new surface.
		TestSupport.waitFor("playback again", () -> created[0] != first && created[0].isPlaying());
		// None of these steps leads to the failure screen.
		assertNull(shadowOf(offline).getNextStartedActivity());

		// A video screen with no URL in its intent hands over to the failure screen.
		Activity noUrl = TestSupport.launch(VideoActivity.class, new Intent());
		assertEquals(FailureActivity.class.getName(), shadowOf(noUrl).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pdfFeedEndsInAViewerIntentForTheFetchedFileAndAMissingOneInAnError() throws Exception {
		Activity pdf = TestSupport.open("pdf", TestSupport.FEEDS + "bulletin.pdf");
		final Intent[] viewer = new Intent[1];
		// The fetch runs in the background; the viewer intent appears once the file is saved, and
		// the assignment keeps it for the checks.
		TestSupport.waitFor("the viewer", () -> (viewer[0] = shadowOf(pdf).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
		assertEquals("application/pdf", viewer[0].getType());
		// The file the viewer receives must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/www/feeds/bulletin.pdf")),
				Files.readAllBytes(Paths.get(viewer[0].getData().getPath())));

		// a missing file, or an address whose redirects can't be looked up, ends in the error view
		for (String feed : new String[] {"missing.pdf", "bulletin.pdf?v=1|2"}) {
			PDFActivity missing = (PDFActivity) TestSupport.open("pdf", TestSupport.FEEDS + feed);
			// Neither case starts a viewer; the screen switches to its error state instead.
			TestSupport.waitFor("the error", () -> missing.getViewState() == HandlerCommon.VIEW_STATE_ERROR);
			assertNull(shadowOf(missing).getNextStartedActivity());
		}
	}
}
