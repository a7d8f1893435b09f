package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * The one audio player the app shares: the now playing screen and the title bar's now playing
 * button reach it through getInstance.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener {
	private static final String TAG = "AudioPlayer";
	private static AudioPlayer instance;

	private MediaPlayer mediaPlayer;
	private String title;
	private boolean prepared = false;
	private boolean paused = false;

	public static AudioPlayer getInstance() {
		if (instance == null) instance = new AudioPlayer();
		return instance;
	}

	/**
	 * Stops what is playing and plays uri once it is prepared.
	 */
	public void play(Context context, Uri uri, String title) {
		if (mediaPlayer != null) mediaPlayer.release();
		this.title = title;
		prepared = false;
		paused = false;

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		try {
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "Unable to play " + uri, e);
		}
	}

	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (!paused) mp.start();
	}

	public void pause() {
		paused = true;
		if (prepared) mediaPlayer.pause();
	}

	public void resume() {
		paused = false;
		if (prepared) mediaPlayer.start();
	}

	public boolean isPaused() {
		return paused;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Opens the now playing screen, once something has been played.
	 */
	public void show(Context context) {
		if (mediaPlayer != null) context.startActivity(new Intent(context, NowPlayingActivity.class));
	}
}
