/*
 * Cross-fades through a list of encoded images using an ImageSwitcher holding two ImageViews that
 * take turns being visible. When the list notifies its observers, update shows the first image or,
 * once there are two, preloads the hidden view and starts a Handler loop. Each later tick of that
 * loop decodes the next image into the hidden view and flips the switcher. Attaching to the window
 * restarts the loop when at least two images exist, and detaching cancels it.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanmetra.util.ImageUtil;
import com.lanmetra.util.ObservableList;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SlideShowImageView extends RelativeLayout implements Observer  {

	private final int ANIMATION_DURATION_MSEC = 1100;
	private final int TRANSITION_DELAY_MSEC = 10000;
	private final boolean TRANSITION_FORWARD = true;
	
	private final ObservableList<byte[]> _images;
	private int _currentImage = 0;
	/**
	 * Makes the first run of the loop only schedule the next tick, so the first image stays up for
	 * a full delay.
	 */
	private boolean firstRun = true;
	
	private ImageView _view1;
	private ImageView _view2;
	private ImageSwitcher _imageSwitcher;
	
	public SlideShowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Animation in = AnimationUtils.loadAnimation(context,android.R.anim.fade_in);
		in.setDuration(ANIMATION_DURATION_MSEC);
		Animation out = AnimationUtils.loadAnimation(context,android.R.anim.fade_out);
		out.setDuration(ANIMATION_DURATION_MSEC);
		
		_imageSwitcher = new ImageSwitcher(context);
		_imageSwitcher.setInAnimation(in);
		_imageSwitcher.setOutAnimation(out);
		
		//Create collection and register observer
		_images = new ObservableList<byte[]>();
		_images.addObserver(this);
		
		_view1 = new ImageView(context);
		_view1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		_view2 = new ImageView(context);
		_view2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		_imageSwitcher.addView(_view1,0,lparams);
		_imageSwitcher.addView(_view2,1,lparams);
		// Child 0 is shown first, so _view1 starts as the displayed view.
		_imageSwitcher.setDisplayedChild(0);
		this.addView(_imageSwitcher,lparams);
		
	}

	@Override
	public void update(Observable observable, Object data) {
		initializeViews();
	}
	
	//Runnable used by handler to swap to the next image, skipping the first run
	private Handler handler = new Handler();
	private Runnable transitionRunnable = new Runnable() {
		@Override
		public void run() {
			if (!firstRun) {
				transition(TRANSITION_FORWARD);
			}
			firstRun = false;
			// Only while the view is on the window; onAttachedToWindow starts it again.
			if (isAttachedToWindow()) handler.postDelayed(this, TRANSITION_DELAY_MSEC);
		}
	};
	
	public void transition(boolean forward) {
		if(_images.size() < 2) {
			_currentImage = 0;
		} else {
			// With 3 images, forward from index 2 gives 3 and wraps to 0; backward from 0 gives -1
			// and wraps to 2.
			_currentImage = forward ? _currentImage + 1 : _currentImage - 1;
			if(_currentImage < 0) _currentImage = _images.size() - 1;
			else if(_currentImage >= _images.size()) _currentImage = 0;
			
			// The new image always goes into the hidden view; with only two children, showNext and
			// showPrevious each switch to the other view.
			if(_imageSwitcher.getCurrentView() == _view1) {
				_view2.setImageBitmap(ImageUtil.getBitmapFromData(_images.get(_currentImage)));
				_imageSwitcher.showNext();
			} else {
				_view1.setImageBitmap(ImageUtil.getBitmapFromData(_images.get(_currentImage)));
				_imageSwitcher.showPrevious();
			}
		}
	}
	
	// The slide show stops while the view is off the window and goes on when it is back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// With fewer than two images nothing is scheduled; initializeViews starts the loop when
		// the second arrives.
		if(_images.size() >= 2) handler.postDelayed(transitionRunnable, TRANSITION_DELAY_MSEC);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Pending ticks are removed before detaching so no transition runs while off the window.
		handler.removeCallbacks(transitionRunnable);
		super.onDetachedFromWindow();
	}
	
	public void addBitmapData(byte[] image) { _images.add(image); }
	/**
	 * Returns the observed list itself, so changes made through it reach update when the list
	 * notifies.
	 */
	public List<byte[]> getBitmapCollection() { return _images; }
	
	private void initializeViews() {
		// Only sizes 1 and 2 act here; images added after that are picked up because transition
		// reads the size on every tick.
		if(_images.size() == 1) getDisplayedView().setImageBitmap(ImageUtil.getBitmapFromData(_images.get(0)));
		if(_images.size() == 2) {
			//Populate the off-screen image
			getOffScreenView().setImageBitmap(ImageUtil.getBitmapFromData(_images.get(1)));
			//Start transitioning
    		transitionRunnable.run();
		}
	}
	
	//Returns the current display view
	private ImageView getDisplayedView() {
		return _imageSwitcher.getCurrentView() == _view1 ? _view1 : _view2;
	}
	
	//Returns the view currently off screen
	private ImageView getOffScreenView() {
		return _imageSwitcher.getCurrentView() == _view1 ? _view2 : _view1;
	}
}
