/*
 * Plays the video at the intent's data URI, or opens FailureActivity when that URI is missing or
 * empty. URLs that NetUtil marks as offline are read from an app asset into a MediaPlayer drawn on
 * the SurfaceView. The surface callbacks create, feed and release that player, and prepareAsync
 * leads to onPrepared, which starts playback and attaches the controls. Other URIs go straight to
 * the VideoView. The activity itself serves as the MediaPlayerControl behind the MediaController,
 * answering from the mediaPlayer field with -1, 0 or false when no player exists.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.VideoView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.ViewUtil;

public class VideoActivity extends Activity implements SurfaceHolder.Callback, OnPreparedListener, OnVideoSizeChangedListener, MediaPlayerControl {
    
  // resources
  private static final String TAG = VideoActivity.class.getSimpleName();
  private static final int LAYOUT = R.layout.video;
  
  // member objects
  private MediaController mediaController = null;
  private MediaPlayer mediaPlayer = null;
  private Uri mediaUri = null;
  
  // constructor methods
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LAYOUT);
    
    // The method returns early here, before mediaUri is set or any surface callback is registered.
    if(getIntent().getData() == null || "".equals(getIntent().getData().toString())) {
      Log.d(TAG, "There is no video url to play");
      showFailure();
      return;
    }
    
    mediaUri = Uri.parse(getIntent().getData().toString());
    
    initializeVideo();
  }
  
	// media player control
  public boolean canPause() {
  	
  	// Pausing and seeking are offered only while playing, so a paused player reports false for all
  	// three.
  	return mediaPlayer != null && mediaPlayer.isPlaying();
  }
  
  public boolean canSeekBackward() {
  	
  	return canPause();
  }
  
  public boolean canSeekForward() {
  	
  	return canPause();
  }
    
  public int getBufferPercentage() {
    
    // A full buffer is reported whenever a player exists; the player itself is not queried.
    return (mediaPlayer == null ? -1 : 100);
  }
  
  public int getCurrentPosition() {
  	
  	return (mediaPlayer == null ? -1 : mediaPlayer.getCurrentPosition());
  }
  
  public int getDuration() {
	  
		return (mediaPlayer == null ? -1 : mediaPlayer.getDuration());
  }
  
  public boolean isPlaying() {
    
    return (mediaPlayer == null ? false : mediaPlayer.isPlaying());
  }
    
  public void pause() {
    
    // The null check repeats what isPlaying already does, so only a playing player is paused.
    if(mediaPlayer != null && isPlaying()) {
      mediaPlayer.pause();
    }
  }
    
  public void start() {

    if(mediaPlayer != null && !isPlaying()) {
      mediaPlayer.start();
    }
  }
	    
  public void seekTo(int seek) {
	  	    
	  if(mediaPlayer != null) {
      mediaPlayer.seekTo(seek);
    }
  }
  
  public int getAudioSessionId() {
  	
  	return (mediaPlayer == null ? 0 : mediaPlayer.getAudioSessionId());
  }
  
  // surface holder callback methods
  public void surfaceCreated(SurfaceHolder holder) {
    
    // the player goes with its surface, so a new surface takes a new player
    if(mediaPlayer == null) {
      // The first surface uses the player built in initializeForOfflineVideo. A recreated surface
      // builds a fresh one, because surfaceDestroyed cleared the field.
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnVideoSizeChangedListener(this);
    }
    playOfflineVideo(holder);
  }
  
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    
  }

  public void surfaceDestroyed(SurfaceHolder holder) {
    
    if(mediaPlayer != null) {
      mediaPlayer.release();
      // Clearing the field makes the control methods return their no-player defaults and lets
      // surfaceCreated build a new player.
      mediaPlayer = null;
    }
  }
  
  // media player callback methods
  public void onPrepared(MediaPlayer mp) {
	    
		VideoView view = (VideoView) findViewById(R.id.video);
		// Playback starts before the controller is built, which happens on the next line.
		mp.start();
		setupMediaController(view);
		mediaController.setEnabled(true);
  }
  
  @SuppressWarnings("deprecation")
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    
    // set the correct width, height
    SurfaceView view = (SurfaceView) findViewById(R.id.video);
    // The layout params are first set to the video's native size, then ViewUtil.scaleLayoutParams
    // adapts them to the display's width and height.
    ViewGroup.LayoutParams params = view.getLayoutParams();
    params.width = width;
    params.height = height;
    
    // scale based on screen size
    final Display display = getWindowManager().getDefaultDisplay();
    params = ViewUtil.scaleLayoutParams(params, display.getWidth(), display.getHeight());
    
    // setup the display
    view.setLayoutParams(params);
    SurfaceHolder holder = view.getHolder();
    // The surface buffer is fixed to the scaled size, so it matches the resized view.
    holder.setFixedSize(params.width, params.height);
  }
  
  // private methods
  private void showFailure() {
    
    Intent i = new Intent(this, FailureActivity.class);
    startActivity(i);
    finish();
  }
  
  private void initializeVideo() {
  
    if(isOfflineVideo()) {
      initializeForOfflineVideo();
    } else {
      playNonOfflineVideo(mediaUri);
    }
  }
  
  private boolean isOfflineVideo() {
    
    return (NetUtil.isOfflineUrl(mediaUri.toString()));
  }

  private void initializeForOfflineVideo() {
    
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnVideoSizeChangedListener(this);
    
    // receive surface lifecycle callbacks
    SurfaceView videoSurface = (SurfaceView) findViewById(R.id.video);
    SurfaceHolder videoHolder = videoSurface.getHolder();
    // Playback for offline video begins only once surfaceCreated fires on this callback.
    videoHolder.addCallback(this);
    
    // push buffers surface for the media player
    videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
  }

  private void playNonOfflineVideo(Uri videoUri) {
    
    VideoView view = (VideoView) findViewById(R.id.video);
    setupMediaController(view);
    
    view.setVideoURI(videoUri);
    view.start();
    mediaController.setEnabled(true);
  }

	private void setupMediaController(VideoView videoView) {
		
    mediaController = new MediaController(this);
    mediaController.setAnchorView(videoView);
    mediaController.setMediaPlayer(this);
    final MediaController controller = mediaController;
    videoView.setOnTouchListener(new OnTouchListener() {
    	
  		public boolean onTouch(View v, MotionEvent event) {
  			
  			boolean consumed = false;
  			// Only ACTION_DOWN is consumed, toggling the controls; other actions return false and
  			// pass on.
  			if(event.getAction() == MotionEvent.ACTION_DOWN) {
  				
  				consumed = true;

  				if(controller.isShowing()) {
  					controller.hide();
  				} else {
  					controller.show();
  				}
  		  }
  			
  			return consumed;
  		}
  	});
    videoView.setMediaController(mediaController);
	}
  
  private void playOfflineVideo(SurfaceHolder videoHolder) {
    
    // try to get it as an asset
    String path = mediaUri.getPath().replaceFirst("^\\/", "");
    // The URI path has its leading slash removed, so /videos/a.mp4 becomes videos/a.mp4, before
    // NetUtil maps it to an asset path and descriptor.
    String assetPath = NetUtil.getPathToAsset(path);
    AssetFileDescriptor desc = NetUtil.getAssetFileDescriptorForOfflineFile(this, assetPath);
    // Without both a player and a descriptor, the method returns without preparing anything.
    if(mediaPlayer != null && desc != null) {
      try {
        mediaPlayer.setDisplay(videoHolder);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setDataSource(desc.getFileDescriptor(), desc.getStartOffset(),desc.getLength());
        // The descriptor can be closed once setDataSource returns.
        desc.close();
        // Preparation is asynchronous, and playback continues in onPrepared.
        mediaPlayer.prepareAsync();
      } catch (Exception e) {
        e.printStackTrace();
        try { desc.close(); } catch (Exception closeException) { }
        showFailure();
      }
    }
  }
}
