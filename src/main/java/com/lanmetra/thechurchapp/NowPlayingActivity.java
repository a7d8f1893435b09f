/*
 * Shows the title of the single shared audio player and a button that toggles pause and resume on
 * it. When the intent asks for autoplay, the intent's audio is started first, so the title read
 * afterwards is the new track's.
 */
package com.lanmetra.thechurchapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;

/**
 * The shared audio player's title and a play/pause button. With the "autoPlay" extra it first
 * plays the intent's audio.
 */
public class NowPlayingActivity extends StatefulActivity {
	private static final int LAYOUT = R.layout.now_playing;

	/**
	 * The same player instance outlives this screen, so playback continues after it closes.
	 */
	private final AudioPlayer player = AudioPlayer.getInstance();
	private Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LAYOUT);

		// Without the extra, the screen only reflects what is already playing and starts nothing.
		if (getIntent().getBooleanExtra("autoPlay", false)) {
			String title = getIntent().getStringExtra("title");
			// A missing "title" extra falls back to "altTitle", which may also be null.
			player.play(this, getIntent().getData(), title != null ? title : getIntent().getStringExtra("altTitle"));
		}
		setTitle(player.getTitle());
		((TextView) findViewById(R.id.now_playing_title)).setText(player.getTitle());

		button = (Button) findViewById(R.id.now_playing_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label is refreshed after each toggle so that it always names the next
				// action.
				if (player.isPaused()) {
					player.resume();
				} else {
					player.pause();
				}
				refreshButton();
			}
		});
		refreshButton();
		showContent();
	}

	/**
	 * The label shows what a tap will do: a paused player shows play, a playing one shows pause.
	 */
	private void refreshButton() {
		button.setText(player.isPaused() ? R.string.now_playing_play : R.string.now_playing_pause);
	}
}
