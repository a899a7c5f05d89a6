/*
 * Shows a full-screen splash with two frame animations and the app version, then after three
 * seconds stops them and replaces itself with VideoViewController. The animations start on the
 * first window-focus change, which also posts a delayed runnable. That runnable stops both
 * animations and launches the next activity. onDestroy removes the pending runnable so it cannot
 * fire after the activity is gone.
 */
package tw.com.jalvatra.vms.smartfocus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.jalvatra.vms.smartfocus.controller.VideoViewController;

public class MainActivity extends Activity
{
	private AnimationDrawable splash;
	private AnimationDrawable pn_splash;	
	/**
	 * Set once the animations have started, so later focus changes neither restart them nor post a
	 * second timer.
	 */
	private boolean isFirstExe = false;
	private LinearLayout root;
	private Handler handler = new Handler();
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		
		ImageView splashImage = (ImageView)findViewById(R.id.s1);
		splashImage.setBackgroundResource(R.anim.splash);
		splash = (AnimationDrawable)splashImage.getBackground();
		
		ImageView pn = (ImageView)findViewById(R.id.s2);
		pn.setBackgroundResource(R.anim.pn_splash);
		pn_splash = (AnimationDrawable)pn.getBackground();
		
		TextView versionNameTextView = (TextView)findViewById(R.id.version_name);
		
	    try {
	    	// If the lookup fails, the trace is printed and the version text stays as the layout
	    	// set it.
	    	PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
	    	String versionName = "version " + pinfo.versionName;
	    	versionNameTextView.setText(versionName);
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    
	    root = new LinearLayout(this);
	    root.setBackgroundColor(Color.BLACK);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		// AnimationDrawable.start has no visible effect before the window is attached, which is
		// why the animations wait for focus rather than starting in onCreate.
		if(!isFirstExe) {			
			splash.start();
			pn_splash.start();
			isFirstExe = true;
			
			handler.postDelayed(stopSplashTimer, 3000);
		}
	}
	
	// stop the splash and start the main view at the same time
	private Runnable stopSplashTimer = new Runnable()
	{
		public void run() 
		{
			splash.stop();
			pn_splash.stop();
			
			enterSplitView();
		}		
	};
	
// Start the main view
	protected void enterSplitView()
	{
		Intent newAct = new Intent();
		newAct.setClass(this, VideoViewController.class);
		startActivity(newAct);
		// finish removes the splash from the back stack, so Back from the video screen does not
		// return here.
		finish();
	}

	@Override
	protected void onDestroy()
	{
		handler.removeCallbacks(stopSplashTimer);
		
		super.onDestroy();
	}
}
