/*
 * Compose screen that greets the stored user, prefills the status from the intent, and shows a
 * live count of characters left against a 140 limit. A "url" extra is shortened asynchronously,
 * and the result is appended to whatever text is in the field when UrlHelper reports back. The
 * Tweet button shows the spinner and posts the trimmed text through the TweetTweet engine. The
 * AsyncDelegate callbacks hide the spinner and, for the "new_status_task" name, alert on failure
 * or toast and finish on success. Logout removes the stored user and closes the screen.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.AsyncDelegate;
import com.lanmetra.util.TweetTweet;
import com.lanmetra.util.UrlHelper;

public class TwitterTweetActivity extends Activity implements AsyncDelegate, UrlHelper.Listener {
  private static final String TAG = TwitterTweetActivity.class.getSimpleName();
  // resources
  private static final int LAYOUT = R.layout.twitter_tweet;
  
  private static final int CLOSE_BUTTON = R.id.close;
  
  private static final int HELLO = R.id.hello;
  
  private static final int LOGOUT = R.id.logout;
  
  private static final int TWEET_TEXT = R.id.text;
  
  private static final int TWEET_COUNT = R.id.count;
  
  private static final int TWEET_BUTTON = R.id.tweet_button;
  
  private static final int SPINNER = R.id.spinner;
  
  private static final int ERROR_COLOR = R.color.error_red;
  
  private static final int NORMAL_COLOR = R.color.white;
  
  /**
   * Remaining count is this limit minus the trimmed text length: 150 characters gives -10, shown
   * in the error color.
   */
  private static final int TWITTER_LIMIT = 140;
  
  // members
  private TweetTweet engine;
    
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(LAYOUT);
    
    getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
    // The engine must exist before setupHelloText, which reads its username.
    engine = new TweetTweet(this);
    
    setupCloseButton();
    setupLogoutButton();
    setupHelloText();
    setupTweetButton();
    setupTweetText();
  }
  
  public void onTaskFailed(String task) {
    setProgressBarVisibility(View.GONE);
    
    // Only failures of the status update raise an alert; the spinner is hidden for every task.
    if(task.equals("new_status_task")) {
      final String title = getString(R.string.twitter_failed);
      final String message = getString(R.string.twitter_failed_instructions);
      AppUtil.showAlert(this, title, message);
    }
  }
  
  public void onTaskCompleted(String task, Object result) {
    setProgressBarVisibility(View.GONE);
    if(task.equals("new_status_task")) {
      // The toast is shown before finishing, so it stays on screen after this activity closes.
      AppUtil.showToast(this, getString(R.string.twitter_status_updated));
      close();
    }
  }
  
  @Override
  public void urlShortenComplete(String longUrl, String shortUrl) {
    TextView textView = (TextView) findViewById(TWEET_TEXT);
    // The short link is joined with a space after the current text, e.g. "Hi" becomes "Hi " plus
    // the link. setText then fires the watcher, so the count includes the link.
    String text = String.format("%s %s", textView.getText(), shortUrl);
    textView.setText(text);
  }
  
  private void setupCloseButton() {
    ImageButton closeButton = (ImageButton) findViewById(CLOSE_BUTTON);
    
    final TwitterTweetActivity activity = this;
    closeButton.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        activity.close();
      }
    });
  }
  
  private void setupLogoutButton() {
    TextView logoutButton = (TextView) findViewById(LOGOUT);
    
    final TwitterTweetActivity activity = this;
    logoutButton.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        activity.logout();
      }
    });
  }
  
  private void setupHelloText() {
    final String text = String.format("Hello, %s", engine.getUsername());
    setTextViewText(HELLO, text);
  }
  
  private void setupTweetButton() {
    Button tweetButton = (Button) findViewById(TWEET_BUTTON);
    
    final TwitterTweetActivity activity = this;
    tweetButton.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        activity.setProgressBarVisibility(View.VISIBLE);
        activity.postStatus();
      }
    });
  }
  
  private void setupTweetText() {
    
    if(getIntent().hasExtra("url")) {
      UrlHelper urlHelper = new UrlHelper(this);
      // Shortening is started before the status is placed in the field, and its result arrives
      // later through urlShortenComplete.
      urlHelper.shortenUrl(getIntent().getExtras().getString("url"));
    }
    
    TextView tweetText = (TextView) findViewById(TWEET_TEXT);
    if(getIntent().hasExtra("status")) {
      tweetText.setText(getIntent().getExtras().getString("status"));
    }
    // The watcher is added after the prefill, so the count is computed once explicitly on the next
    // line.
    tweetText.addTextChangedListener(getTweetTextWatcher());
    updateCount();
  }
  
  private void postStatus() {
    String text = getTextFromEditText(TWEET_TEXT);
    // The text is trimmed and sent as it is; the remaining count only colors the counter and does
    // not block posting.
    engine.updateStatus(text);
  }
  
  private void updateCount() {
    TextView countTextView = (TextView) findViewById(TWEET_COUNT);
    final int currCount = getTextFromEditText(TWEET_TEXT).length();
    
    int remaining = TWITTER_LIMIT - currCount;
    final String text = String.valueOf(remaining);
    countTextView.setText(text);
    
    // The counter turns red only below zero; exactly 140 characters still shows 0 in the normal
    // color.
    final int color = remaining < 0 ? ERROR_COLOR : NORMAL_COLOR;
    // The color resource id is resolved to an actual ARGB value before it is applied.
    final int textColor = this.getResources().getColor(color);
    countTextView.setTextColor(textColor);
  }
  
  private String getTextFromEditText(int id) {
    EditText editText = (EditText) findViewById(id);
    return editText.getText().toString().trim();
  }
  
  private void setTextViewText(int id, String text) {
    TextView textView = (TextView) findViewById(id);
    textView.setText(text);
  }
  
  private void setProgressBarVisibility(int visibility) {
    ProgressBar progressBar = (ProgressBar) findViewById(SPINNER);
    progressBar.setVisibility(visibility);
  }
  
  private void logout() {
    // removeUser is static and does not go through this screen's engine instance; the screen then
    // closes without a spinner.
    TweetTweet.removeUser();
    close();
  }
    
  private void close() {
    finish();
  }

  private TextWatcher getTweetTextWatcher() {
    final TwitterTweetActivity activity = this;
    TextWatcher watcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {}
  
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
  
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit recomputes the whole count from the current field text rather than adjusting
        // it by the change.
        activity.updateCount();
      }
    };
    
    return watcher;
  }
}
