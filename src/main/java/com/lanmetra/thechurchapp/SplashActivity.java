package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lanmetra.thechurchapp.api.SetupDelegate;
import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.thechurchapp.connectionchurch.R;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.CompressionUtil;
import com.lanmetra.util.LogUtil;
import com.lanmetra.util.sPubHelper;

public class SplashActivity extends Activity implements SetupDelegate, CompressionUtil.ProgressListener {
	private static final String TAG = "SplashActivity";
	private String structureUrl = "";
    /**
     * Blocks the jump to MainActivity while the database is being unpacked. Whichever of setup or
     * decompression finishes last triggers loaded().
     */
    private boolean isDecompressingDatabase = false;

    /* Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Debug the device
        runApplicationChecks();

        // Initialize other stuff
        Initialize();

        // Remove old analytics data from shared preferences
        TheChurchApp.removeOldAnalyticsFromSharedPreferences();
        
        if (IsAppUtility())
        {
        	LoadAppUtility();
        }
        else {
	        // Load the setup
    		Lanmetra lanmetra = Lanmetra.getInstance();
    		// Results arrive through SetupLoaded or SetupLoadError on this delegate.
    		lanmetra.setup(this);
    		
			/* Set the content view. This gets filled in by the class's XML resource.
			 * This does not MEAN that it will be visible immediately, just that it is
			 * created and ready to be made visible when needed. */
			setContentView(R.layout.splash);
        }
    }

    public void SetupLoaded(String structureUrl)
    {
		AppUtil.debugToast("Setup Loaded: " + structureUrl);
        
		// Counted only on a successful setup, never on the error paths.
		TheChurchApp.incrementApplicationLaunches();
		SetApplicationInstance();
		
    	this.structureUrl = structureUrl;
    	
    	loaded();
    }
    
    public void SetupLoadError(Exception ex)
    {
		// Show a failure activity
    	AppUtil.debugToast("Setup Load Error: " + ex.toString());

		Intent failureIntent = new Intent(this, FailureActivity.class);
		startActivity(failureIntent);
    }

    @Override
    public void onStart(String destinationFolder) {
        isDecompressingDatabase = true;
        Log.d(TAG, "Decompressing sPub database to path: " + destinationFolder);
    }

    @Override
    public void onChange(int percentComplete, int newByteIndex) {

    }

    @Override
    public void onFailed(Exception exception) {
        exception.printStackTrace();
        // The flag is cleared on failure too, so a later setup success is not held back by it.
        isDecompressingDatabase = false;

        AppUtil.debugToast("Setup Load Error: " + exception.toString());

        Intent failureIntent = new Intent(this, FailureActivity.class);
        startActivity(failureIntent);
    }

    @Override
    public void onEnd() {
        isDecompressingDatabase = false;
        Log.d(TAG, "sPub database has been decompressed");
        loaded();
    }

    // Private
    
    private void Initialize() {
		// Use a 32-bit window format so the splash placeholder image renders properly
		this.getWindow().setFormat(PixelFormat.RGBA_8888);

        // Runs before setup starts, with this activity as the progress listener.
        sPubHelper.decompressDatabase(this);
    }
    
    private void runApplicationChecks() {
    	LogUtil.d(TAG, getPackageName());

        // Log the display metrics
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        
        LogUtil.d(TAG, widthPixels + "x" + heightPixels);
        LogUtil.d(TAG, displayMetrics.toString());
    }
    
    private Boolean IsAppUtility() {
    	// Compares two literals, so this returns false and the setup branch always runs.
    	return "apputility".equals("connectionchurch");
    }
    
    private void LoadAppUtility() {
    	Intent intent = new Intent(this, AppUtilityActivity.class);
    	startActivity(intent);
    	
    	finish();
    }
    
    private void SetApplicationInstance()
    {
    	ApplicationInstance instance = ApplicationInstance.getInstance("ZTWSGD", false);
		ApplicationInstance.setCurrentInstance(instance);
    }
    
    private void LoadMainActivity(String structureUrl) {
		Intent homeIntent = new Intent(this, MainActivity.class);
		homeIntent.putExtra("structure", structureUrl);
		startActivity(homeIntent);
		
		// Finishing removes the splash screen from the back stack.
		finish();
	}
    
	/**
	 * Called from both SetupLoaded and onEnd. MainActivity starts only once the URL is non-empty
	 * and decompression is not running. A null or empty URL never leaves the splash.
	 */
	private void loaded()
	{
    	boolean hasStructureUrl = (this.structureUrl != null) && (!"".equals(structureUrl));

		// Start the Home activity, if needed...
		if (hasStructureUrl && !isDecompressingDatabase)
		{
			LoadMainActivity(this.structureUrl);
		}
	}
}
