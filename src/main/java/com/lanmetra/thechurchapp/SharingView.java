/*
 * Shows a row of share buttons (Facebook, Twitter, email, buy) driven by a Sharing object.
 * setSharing stores the data and shows only buttons whose backing field is non-empty, setStyle
 * swaps the icon set, and each click reads the current Sharing fields to launch the matching
 * screen. Facebook goes through the FacebookSession singleton: with a valid session the post
 * screen opens at once; otherwise a login is requested. This view registers as an OAuth listener
 * so onOAuthSucceed can open that screen. setSharing must run before any button is pressed,
 * because the handlers read sharing without a null check.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.android.Facebook;
import com.lanmetra.facebook.FacebookLoginDialogListener;
import com.lanmetra.facebook.FacebookOAuthListener;
import com.lanmetra.facebook.FacebookPostActivity;
import com.lanmetra.facebook.FacebookSession;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ViewUtil;

public class SharingView extends LinearLayout implements FacebookOAuthListener {
	private static final String TAG = "SharingView";
	private static final String FACEBOOK_FEED_POST = "feed";
	
	
	/**
	 * The constructing context cast to Activity; every share intent is started from it.
	 */
	private Activity activity;
	private View layout;

	private Sharing sharing;
	/**
	 * Holds MEDIA_STYLE or EVENT_STYLE; any other value renders like MEDIA_STYLE through the
	 * switch default.
	 */
	private int style;
	
	private static final int LAYOUT = R.layout.sharing;
	
	public static final int MEDIA_STYLE = 0;
	public static final int EVENT_STYLE = 1;
	
	
	/**
	 * The context must be an Activity or the cast throws ClassCastException. Registration with the
	 * session singleton happens here, once per constructed view.
	 */
	public SharingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		
		FacebookSession.getInstance().addOAuthListener(this);

		layout = ViewUtil.inflate(LAYOUT, this, activity);
		
		ImageButton facebook = (ImageButton) layout.findViewById(R.id.facebook);
		ImageButton twitter = (ImageButton) layout.findViewById(R.id.twitter);
		ImageButton email = (ImageButton) layout.findViewById(R.id.email);
		ImageButton buy = (ImageButton) layout.findViewById(R.id.buy);
		
		facebook.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					facebookPressed();
				}
			}
		);
		
		twitter.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					twitterPressed();
				}
			}
		);
		
		email.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					emailPressed();
				}
			}
		);

		buy.setOnClickListener(
			new OnClickListener() {
				public void onClick(View v) {
					buyPressed();
				}
			}
		);
		
	}
	
	
	/**
	 * Button references are looked up again from the inflated layout on each call rather than kept
	 * in fields, so all four buttons follow the container's enabled state.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		ImageButton facebook = (ImageButton) layout.findViewById(R.id.facebook);
		ImageButton twitter = (ImageButton) layout.findViewById(R.id.twitter);
		ImageButton email = (ImageButton) layout.findViewById(R.id.email);
		ImageButton buy = (ImageButton) layout.findViewById(R.id.buy);
		
		facebook.setEnabled(enabled);
		twitter.setEnabled(enabled);
		email.setEnabled(enabled);
		buy.setEnabled(enabled);
	}
	
	public Sharing getSharing() {
		return sharing;
	}

	/**
	 * The argument must be non-null, since each setup method reads a field of it directly.
	 * Visibility is recomputed for all four buttons on every call.
	 */
	public void setSharing(Sharing shareInfo) {
		sharing = shareInfo;

		setupBuyButton();
		setupEmailButton();
		setupFacebookButton();
		setupTwitterButton();
	}

	public int getStyle() {
		return style;
	}


	/**
	 * Only the twitter, facebook and email icons change; the buy button keeps the image from its
	 * layout. invalidate() asks for a redraw with the new drawables.
	 */
	public void setStyle(int displayStyle) {
		style = displayStyle;
		
		if (layout != null)
		{
			ImageView twitter = (ImageView) layout.findViewById(R.id.twitter);
			ImageView facebook = (ImageView) layout.findViewById(R.id.facebook);
			ImageView email = (ImageView) layout.findViewById(R.id.email);

			switch (style) {
				case EVENT_STYLE:
					twitter.setImageResource(R.drawable.button_twitter_events);
					facebook.setImageResource(R.drawable.button_facebook_events);
					email.setImageResource(R.drawable.button_email_events);
					break;
				case MEDIA_STYLE:
				default:
					twitter.setImageResource(R.drawable.button_twitter);
					facebook.setImageResource(R.drawable.button_facebook);
					email.setImageResource(R.drawable.button_email);
					break;				
			}
			
			invalidate();
		}
	}

	// FacebookOAuthListener
	
	public void onOAuthSucceed() {
		
		// Sends the Facebook post text under the "post" extra. It is reached directly from
		// facebookPressed when the session is already valid, and also as the OAuth listener
		// callback.
		Intent facebookPost = new Intent(activity, FacebookPostActivity.class);
		facebookPost.putExtra("post", sharing.facebookPost);
		activity.startActivity(facebookPost);
	}

	
	/**
	 * A failed login is only logged; no message is shown to the user.
	 */
	public void onOAuthFail(String errorMessage) {
		Log.d(TAG, "Facebook authentication failed: " + errorMessage);
	}
	
	
	protected void facebookPressed() {
		// check if authentication is needed
		if (!getFacebook().isSessionValid()) {
			getAuthorizationToShareOnFacebook();
		} else {
			onOAuthSucceed();
		}
		
	}

	protected void twitterPressed() {
		// setSharing hides this button when twitterPost is null or empty, which is what keeps
		// trim() below from running on null once sharing has been set.
		String twitterText = sharing.twitterPost;
		String url = sharing.twitterUrl;
		
		Intent twitterPost = new Intent(activity, TwitterLoginActivity.class);
		twitterPost.putExtra("status", twitterText.trim());
		twitterPost.putExtra("url", url);
		activity.startActivity(twitterPost);
	}
	
	protected void emailPressed() {
		// Only emailSubject decides whether this button is visible; emailBody is passed through as
		// is.
		AppUtil.shareEmail(activity, sharing.emailSubject, sharing.emailBody);
	}

	protected void buyPressed() {
		// Opens buyUrl through the "internalBrowser" handler type, with TAG passed as the first
		// argument to loadHandler.
		NavigationHandler nav = new NavigationHandler("internalBrowser", sharing.buyUrl);
		NavigationHandler.loadHandler(TAG, nav, activity);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);


	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	


	// Private
	
	private void getAuthorizationToShareOnFacebook() {
        // Display a login dialog.
		Log.d(TAG, "Showing facebook login dialog.");
        // Requests the publish_stream permission. In this Facebook SDK, a negative activity code
        // skips single sign-on and uses the dialog-based login.
        String[] permissions = {
        	"publish_stream"
        };
        
        getFacebook().authorize(activity, permissions, -1, new FacebookLoginDialogListener());
	}
	
	private Facebook getFacebook() {
		return FacebookSession.getInstance().getFacebook();
	}
	
	/**
	 * Example: buyUrl "" gives GONE and a non-empty URL gives VISIBLE. GONE rather than INVISIBLE
	 * lets the remaining buttons close up, and toString() lets any field type be tested.
	 */
	private void setButtonVisibility(int buttonId, Object itemData) {
		int visibility = View.GONE;
		
		if (sharing != null && itemData != null && !itemData.toString().equals("")) {
			visibility = View.VISIBLE;
		}
		
		ImageButton button = (ImageButton) layout.findViewById(buttonId);
		button.setVisibility(visibility);
	}

	
	private void setupBuyButton() {
		setButtonVisibility(R.id.buy, sharing.buyUrl);
	}

	/**
	 * A Sharing with an email body but no subject hides the email button.
	 */
	private void setupEmailButton() {
		setButtonVisibility(R.id.email, sharing.emailSubject);
	}

	private void setupFacebookButton() {
		setButtonVisibility(R.id.facebook, sharing.facebookPost);
	}

	private void setupTwitterButton() {
		setButtonVisibility(R.id.twitter, sharing.twitterPost);
	}

	
}
