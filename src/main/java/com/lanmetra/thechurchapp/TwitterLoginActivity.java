/*
 * Login screen that passes the typed username and password to a TweetTweet engine and waits for
 * its asynchronous callbacks. If the engine already holds a token, the screen forwards the user
 * straight to TwitterTweetActivity. A click shows the spinner, and either callback hides it again.
 * On success, any "status" and "url" extras are copied to the tweet screen, and this activity
 * finishes. On a failed login, an alert is shown and the password field is cleared.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.AsyncDelegate;
import com.lanmetra.util.TweetTweet;

public class TwitterLoginActivity extends Activity implements AsyncDelegate {
  private static final String TAG = TwitterLoginActivity.class.getSimpleName();
  // resources
  private static final int LAYOUT = R.layout.twitter_login;
  
  private static final int CLOSE_BUTTON = R.id.close;
  
  private static final int USERNAME = R.id.username;
  
  private static final int PASSWORD = R.id.password;
  
  private static final int LOGIN_BUTTON = R.id.login_button;
  
  private static final int SPINNER = R.id.spinner;
   
  // members
  private TweetTweet engine;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(LAYOUT);
    
    getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
    setupCloseButton();
    setupLoginButton();
    // The engine is created after both buttons are wired, so the token check below can leave the
    // screen at once.
    engine = new TweetTweet(this);
    
    if(engine.hasToken()) {
      launchTwitterTweetActivity();
    }
  }
  
  public void onTaskFailed(String task) {
    setProgressBarVisibility(View.GONE);
    
    // Tasks are matched by name; for any other task name, only the spinner is hidden.
    if(task.equals("authentication_task")) {
      final String title = getString(R.string.login_failed);
      final String message = getString(R.string.login_failed_instructions);
      AppUtil.showAlert(this, title, message);
    
      // Only the password is cleared, so the user retypes it while the username stays.
      setEditTextViewText(PASSWORD, "");
    }
  }
  
  public void onTaskCompleted(String task, Object result) {

    setProgressBarVisibility(View.GONE);
    
    if(task.equals("authentication_task")) {
      launchTwitterTweetActivity();
    }
  }
  
  private void setupCloseButton() {
    ImageButton closeButton = (ImageButton) findViewById(CLOSE_BUTTON);
    
    final TwitterLoginActivity activity = this;
    closeButton.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        activity.close();
      }
    });
  }
  
  private void setupLoginButton() {
    Button loginButton = (Button) findViewById(LOGIN_BUTTON);
    
    final TwitterLoginActivity activity = this;
    loginButton.setOnClickListener(new OnClickListener() {
      public void onClick(View view) {
        
        // The spinner goes up before authenticate, and only onTaskCompleted or onTaskFailed hide
        // it.
        activity.setProgressBarVisibility(View.VISIBLE);
        activity.attemptLogin();
      }
    });
  }
  
  private void attemptLogin() {
    final String username = getTextFromEditText(USERNAME);
    final String password = getTextFromEditText(PASSWORD);
    
    // The credentials are set on the engine before authenticate, which reads them and reports back
    // under the "authentication_task" name.
    engine.setUsername(username);
    engine.setPassword(password);
    
    engine.authenticate();
  }

  private void setProgressBarVisibility(int visibility) {
    ProgressBar progressBar = (ProgressBar) findViewById(SPINNER);
    progressBar.setVisibility(visibility);
  }

  private String getTextFromEditText(int id) {
    EditText editText = (EditText) findViewById(id);
    // Surrounding whitespace is trimmed, including any in the password.
    return editText.getText().toString().trim();
  }
  
  private void setEditTextViewText(int id, String text) {
    EditText editText = (EditText) findViewById(id);
    editText.setText(text);
  }
    
  private void launchTwitterTweetActivity() {
    Intent i = new Intent(this, TwitterTweetActivity.class);
    // Each extra is copied only when present, so the tweet screen can prefill its text and shorten
    // the link.
    if(getIntent().hasExtra("status")) {
      String status = getIntent().getExtras().getString("status");
      i.putExtra("status", status);
    }
    if(getIntent().hasExtra("url")) {
      String url = getIntent().getExtras().getString("url");
      i.putExtra("url", url);
    }
    startActivity(i);
    // Finishing here takes the login screen off the back stack once the tweet screen starts.
    close();
  }

  private void close() {
    setProgressBarVisibility(View.GONE);
    finish();
  }
}
