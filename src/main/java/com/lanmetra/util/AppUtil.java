/*
 * Static helpers built around the application context: package version lookup, the current time
 * and a conversion to seconds, a random install ID kept in shared preferences, soft keyboard
 * control, toasts and alerts, and intents that open a browser, the dialer or an email chooser. The
 * three intent helpers catch any exception thrown while starting the activity, then log it and
 * show a toast instead of passing it on.
 */
package com.lanmetra.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.connectionchurch.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class AppUtil {
	public static final String UNIQUE_ID_KEY = "app_install_uid";
	
	public static Context getContext() { return TheChurchApp.getContext(); }
	
	public static String getSDKVersion() {
		 return android.os.Build.VERSION.SDK;	
	}
	
	/**
	 * Returns the version code as text, or "Unavailable" if the package lookup fails.
	 */
	public static String getVersionCode() {
		 PackageManager pm = getContext().getPackageManager();
		  String versionRelease = "Unavailable";
		  String packageName = getContext().getPackageName();

		  try {
		   PackageInfo pi = pm.getPackageInfo(packageName, 0);
		   versionRelease = Integer.toString(pi.versionCode);
		  } catch (PackageManager.NameNotFoundException e) {
		   Log.e("VersionCode", e.toString());
		  }
		  
		  return versionRelease;

	 }
	
	/**
	 * Same lookup as getVersionCode but returns versionName, again falling back to "Unavailable".
	 */
	public static String getVersionName() {
		PackageManager pm = getContext().getPackageManager();
		String versionRelease = "Unavailable";
		String packageName = getContext().getPackageName();

		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionRelease = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("VersionCode", e.toString());
		}

		return versionRelease;

	}
	
	public static String getApplicationPackageName() {
		 return getContext().getPackageName();
	}
	
	public static Date now() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getTime();
	}
	
	public static long getTimestamp() {
		return now().getTime();
	}
	
	public static long getTimestampSeconds() {
		return getSeconds(getTimestamp());
	}
	
	/**
	 * Rounds half up rather than truncating: 1500 ms gives 2, 1499 ms gives 1.
	 */
	public static long getSeconds(long time) {
		return Math.round((double)time/1000);
	}
	
	/**
	 * A stored value below 1, including the default 0 for a missing key, counts as absent, so a
	 * new ID is generated and committed; later calls then return the same ID.
	 */
	public static String getOrCreateUID() {
		SharedPreferences prefs = TheChurchApp.getSharedPreferences();
		long uid = prefs.getLong(UNIQUE_ID_KEY, 0);
		if (uid < 1) {
			uid = generateUID();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(UNIQUE_ID_KEY, uid);
			editor.commit();
		}
		
		return String.valueOf(uid);
	}
	
	/**
	 * Math.abs keeps results in 0 to Integer.MAX_VALUE, except Integer.MIN_VALUE, which stays
	 * negative.
	 */
	private static long generateUID() {
		 Random randomGenerator = new Random();
		 int randomInt = randomGenerator.nextInt();
		 long randomLong = Math.abs(randomInt);
		 return randomLong;
	}
	
	public static void setFirstResponder(EditText editText, Context context) {
		if (editText!=null) {
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	/**
	 * Besides hiding the keyboard, this changes the field's input type to TYPE_NULL.
	 */
	public static void hideSoftKeyboard(EditText editText, Context context) {
		if (editText!=null) {
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			editText.setInputType(InputType.TYPE_NULL);	
		}
	}
	
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void debugToast(String text) {
		debugToast(TheChurchApp.getContext(), text);
	}
	
	public static void debugToast(Context context, String text) {
	}
	
	public static void showAlert(Context context, String title, String text) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(text);
 
		alertDialogBuilder.create().show();
	}
	
	public static void launchBrowser(Context context, URL url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url.toExternalForm()));
			context.startActivity(intent);
		} 
		catch(Exception e) {
			AppUtil.showToast(context, "Could not launch browser");
			Log.e("AppUtil", "Intent calling external browser failed", e);
		}
	}
	
	/**
	 * If the URL is malformed, urlObject stays null; the overload then throws inside its try
	 * block, so the user sees the "Could not launch browser" toast.
	 */
	public static void launchBrowser(Context context, String url) {
		URL urlObject = null;
		
		try {
			urlObject = new URL(url);
		} catch (MalformedURLException e) {
			Log.e("AppUtil", "Malformed URL", e);
		}
		
		launchBrowser(context, urlObject);
		
	}
	
	/**
	 * Strips every non-digit, so "(555) 123-4567" becomes "5551234567" and a leading "+" is
	 * dropped too; ACTION_DIAL opens the dialer without placing the call.
	 */
	public static void callPhoneNumber(Context context, String number) {
		number = number.replaceAll("\\D", ""); // remove all but numbers
		
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + number));
			context.startActivity(intent);
		} 
		catch(Exception e) {
			showToast(context, context.getString(R.string.error_cannot_place_call));	 
			Log.e("AppUtil", "Call failed to " + number, e);
		}

	}
	
	/**
	 * A null subject or message is simply left out, and the user picks the sending app from a
	 * chooser.
	 */
	public static void shareEmail(Context context, String subject, String message) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			
			if (subject!=null) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if (message!=null) {
				intent.putExtra(Intent.EXTRA_TEXT, message);
			}
			intent.setType("plain/text");
			context.startActivity(Intent.createChooser(intent, context.getString(R.string.email_chooser)));  
		} 
		catch(Exception e) {
			AppUtil.showToast(context, "Could not launch email application");
			Log.e("AppUtil", "Could not send email", e);
		}
	}
	
	
	
	
	
}
