/*
 * Full-screen live-view activity that checks a camera over HTTP, then plays its RTSP stream with
 * an on-screen focus meter. startPlayVideo queries param.cgi, and connectionSuccess parses the
 * reply. It then either starts live555 or shows an alert leading to
 * ServerInfoInputDialogController, which replaces the ServerModel and calls startPlayVideo again.
 * UI changes from any caller go through VideoViewControllerHandler messages, which toggle the edit
 * button, the spinning loading image and the focus text. Focus assist is switched off when the
 * server changes or the activity is destroyed, and pausing finishes the activity.
 */
package tw.com.jalvatra.vms.smartfocus.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Scanner;

import org.apache.http.util.EncodingUtils;

import tw.com.jalvatra.vms.smartfocus.R;
import tw.com.jalvatra.vms.smartfocus.model.ServerModel;
import tw.com.jalvatra.vms.smartfocus.tools.FocusCgiRequest;
import tw.com.jalvatra.vms.smartfocus.tools.HttpObserver;
import tw.com.jalvatra.vms.smartfocus.tools.NetworkUtil;
import tw.com.jalvatra.vms.smartfocus.views.VideoView;
import tw.com.jalvatra.vms.util.live555;

public class VideoViewController extends Activity implements HttpObserver{
	/**
	 * Default connection used on first launch, before the user edits anything; setServerModel
	 * replaces it whole.
	 */
	private ServerModel server = new ServerModel("192.168.0.20","554","root","root");
	/**
	 * Created along with the activity on the main thread, so its messages are handled there.
	 */
	private VideoViewControllerHandler mHandler = new VideoViewControllerHandler(this);
	private live555 _live		  = null;
	
	public VideoView videoView;
	
	private Button btn_edit;
	private AlertDialog dlg;
	private ServerInfoInputDialogController serverInfoInputDialogController;
	private NetworkUtil networkUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.video_view);
		
		btn_edit = (Button)findViewById(R.id.video_view_btn_edit);
		btn_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_edit.setEnabled(false);
				
				showServerInfoInputDialog();
			}
		});
		// Stays disabled until the loading indicator is stopped, which re-enables it.
		btn_edit.setEnabled(false);
		videoView = (VideoView) findViewById(R.id.view_video);
		// Playback starts at once with the default server model.
		startPlayVideo();
	}
	
	@Override
	protected void onDestroy()
	{
		Log.v("VideoViewController","onDestroy");
		
		if(serverInfoInputDialogController != null && serverInfoInputDialogController.isShowing())
		{
			serverInfoInputDialogController.dismiss();
		}
		
		if(dlg != null && dlg.isShowing())
		{
			dlg.dismiss();
		}
		
		// Runs before stopAllPlayback, and sends only if the current server reported focus assist.
		sendFocusCgiRequest(false);
		
		stopAllPlayback();
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		Log.v("VideoViewController","onPause");
		super.onPause();
		// Pausing ends the activity, so the cleanup in onDestroy runs whenever the screen is left.
		finish();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.EXIT_CONFIRM);
            builder.setCancelable(false);
            
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() 
            {
				public void onClick(DialogInterface dialog, int which) 
				{
					switch(which)
					{
						case DialogInterface.BUTTON_POSITIVE:
						{
							finish();
							break;
						}
						case DialogInterface.BUTTON_NEGATIVE:
						{
							break;
						}
					}
				}
            };
            
            builder.setPositiveButton("YES", onClickListener);
            builder.setNegativeButton("NO", onClickListener);
            
            // Kept in dlg so onDestroy can dismiss it if it is still showing.
            dlg = builder.create();
            dlg.show();
            // Returning true consumes Back, so the activity closes only through YES.
            return true;
        }
        
        return 	super.onKeyDown(keyCode, event);
    }
	
	 public void startPlayVideo()
	 {
		 loadingAnimationStart(true);
		 
		 // Stops any stream from a previous server before a new check begins.
		 stopAllPlayback();
		 
		 // hide the focus value display view
    	Message msg = new Message();
    	msg.what = VideoViewControllerHandler.MSG_RESET_FOCUS_VALUE;
    	mHandler.sendMessage(msg);
		 
		// One list call asks for the model, image resolutions and focus-assist flag.
		// server.address goes in as it stands, so a "host:port" address selects the HTTP port.
		String urlPath = "http://"+server.address+"/param.cgi?" +
						 "action=list" + 
						 "&group=Properties.Firmware.Model,"+
								 "Image.I*.Appearance.Resolution," +
								 "Properties.ImageSource.FocusAssist";
		 
		// The activity, which implements HttpObserver, is passed so the reply comes back to
		// connectionSuccess or connectionFail.
		networkUtil = new NetworkUtil(urlPath,server.username,server.password,this,this);
		networkUtil.connect();
	}
	
	public void setServerModel( ServerModel server )
	{
		this.server = server;
	}
	
	private void playRTSP()
	{
		Log.v("VideoViewController","PlayRTSP");
		if(videoView != null)
		{
		    String[] tmp = server.address.split(":");
		    
		    String rtspAddress = "rtsp://"+tmp[0]+":"+server.port+"/cam1/h264-1";
			
			_live  = new live555(rtspAddress, server.username, server.password);
			_live.videoViewController = this;
			_live.start();
		}
	}
	
	private void stopAllPlayback()
	{
		Log.v("VideoViewController","StopAllPlayback");
		
		if(_live != null)
		{
			_live.stop();
		}
		
		System.gc();
	}
	
	private void showServerInfoInputDialog()
	{
		serverInfoInputDialogController = new ServerInfoInputDialogController(this,R.style.Dialog_Fullscreen);
		serverInfoInputDialogController.setContentView(R.layout.server_info_input_dialog);
		serverInfoInputDialogController.setupEditInfo(server);
		serverInfoInputDialogController.show();
		serverInfoInputDialogController.setCancelable(false);
	}
	
	private void alertRequestFail()
	{
		// The failure path stops the spinner and re-enables editing; the alert's OK opens the
		// server dialog so the settings can be corrected.
		loadingAnimationStart(false);
		setEditButtonEnable(true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewController.this);
		builder.setTitle(R.string.WARNING);
		builder.setMessage(R.string.CHECK_CHANNEL_FAIL);
		
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	showServerInfoInputDialog();
	            }
	    });
		builder.setCancelable(false);
		dlg = builder.create();
		dlg.show();
	}
	
	public void myBarHandler(View target)
	{
		Log.v("VideoViewController", "click");
	}
	
	public void btnZoomHandler(View target)
	{
		switch(target.getId())
		{
			case R.id.btn_zoom_in:
			{
				videoView.zoomIn();
				break;
			}
			case R.id.btn_zoom_out:
			{
				videoView.zoomOut();
				break;
			}
		}
	}
	
	public void btnResetHandler(View target)
	{
		Message msg = new Message();
		msg.what = VideoViewControllerHandler.MSG_RESET_FOCUS_VALUE;
		// The reset hides the focus text and clears the stored maximum; the next focus value shows
		// the text again and restarts tracking.
		mHandler.sendMessage(msg);
	}

	public void connectionFail() 
	{
		// No alert is built for an activity that is already finishing.
		if(!isFinishing())
		{
			Log.v("VideoViewController", "connection failed~~~~~~");
			alertRequestFail();
		}
	}

	public void connectionSuccess(byte[] reponseData) 
	{
		if(!isFinishing())
		{
			// Cleared first so a flag from a previous server does not survive a reply that lacks
			// it.
			server.hasFocusAssist = false;
			String pattern = "yes";
			String serverModel = null;
			int videoImageHeight = 0;
			int videoImageWidth = 0;
			
			String responseText = EncodingUtils.getString(reponseData, "UTF-8").trim();
			
			// Everything after the last double quote is dropped. A reply with no quote at all
			// becomes empty, yields no model and so takes the failure path.
			responseText = responseText.substring(0, responseText.lastIndexOf("\"")+ 1);
			
			Scanner scannerText = new Scanner(responseText);
			
			while (scannerText.hasNextLine())
			{
		      Scanner scannerLine = new Scanner(scannerText.nextLine());
		      // Each line splits at '=' into a name and a value; a line with no value gives an
		      // empty string.
		      scannerLine.useDelimiter("=");
		      
		      if(scannerLine.hasNext())
		      {
		    	  String name = scannerLine.next();	// the name of the constant
		    	  String value = scannerLine.hasNext() ? scannerLine.next() : "";	// the value for the constant
		    	  if(name.equals("Properties.Firmware.Model"))
		    	  {
		    		  serverModel = value.replace("\"", "");
		    	  }
		    	  else if(name.equals("Image.I1.Appearance.Resolution") && value.contains("x"))
		    	  {
		    		  value = value.replace("\"", "");
		    		  // "1920x1080" becomes width 1920 and height 1080; only the Image.I1 entry is
		    		  // used, even though the request asks for every image source.
		    		  String[] resolution = value.split("x");
		    		  videoImageWidth = Integer.parseInt(resolution[0]);
		    		  videoImageHeight = Integer.parseInt(resolution[1]);
		    	  }
		    	  else if(name.equals("Properties.ImageSource.FocusAssist"))
		    	  {
		    		  value = value.replace("\"", "");
		    		  // The match ignores case, so "Yes" also enables focus assist.
		    		  if(value.equalsIgnoreCase(pattern))
		    		  {
		    			  server.hasFocusAssist = true;
		    		  }
		    	  }
		      }
			}
			
			// Only a model name starting with 'N' with an Image.I1 resolution is played; anything
			// else, or no model line, shows the failure alert.
			if(serverModel == null || serverModel.length() == 0 || serverModel.charAt(0) != 'N'
					|| videoImageWidth * videoImageHeight == 0)
			{
				alertRequestFail();
			}
			else
			{
				// The video view's bitmap size is set to the camera resolution before the stream
				// starts.
				videoView.setBitmapSize(videoImageWidth, videoImageHeight);
				playRTSP();
			}
		}
	}
	
	/**
	 * These setters only post messages, so the UI changes run on the handler's main thread
	 * whichever thread calls them.
	 */
	public void setEditButtonEnable( boolean isEnable )
	{
		Message msg = new Message();
    	msg.what = VideoViewControllerHandler.MSG_ENABLE_OR_DISABLE_EDIT_BUTTON;
    	msg.obj = isEnable;
    	mHandler.sendMessage(msg);
	}
	
	public void setFocusValueToDisplay(int value)
    {
    	Message msg = new Message();
    	msg.what = VideoViewControllerHandler.MSG_DISPLAY_FOCUS_VALUE;
    	msg.arg1 = value;
    	mHandler.sendMessage(msg);
    }
	
	public void loadingAnimationStart(boolean isStart)
	{
    	Message msg = new Message();
    	msg.what = VideoViewControllerHandler.MSG_START_OR_STOP_LOADING;
    	msg.obj = isStart;
    	mHandler.sendMessage(msg);
	}
	
	public void sendFocusCgiRequest( boolean isEnable )
	{
		Log.v("VideoViewController","sendFocusCgiRequest");
		
		// hasFocusAssist is set only from a successful parameter reply, so nothing is sent before
		// one arrives.
		if(server.hasFocusAssist)
		{
			FocusCgiRequest cgiRequest = new FocusCgiRequest();
			cgiRequest.sentFocusCgiRequest(server, isEnable, this);
		}
	}
	
	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep it alive. It also
	 * keeps the focus-meter state between messages.
	 */
	static class VideoViewControllerHandler extends Handler
	{
		public static final int MSG_ENABLE_OR_DISABLE_EDIT_BUTTON = 0;
		public static final int MSG_START_OR_STOP_LOADING = 1;
		public static final int MSG_DISPLAY_FOCUS_VALUE = 2;
		public static final int MSG_RESET_FOCUS_VALUE = 3;
		
		/**
		 * Focus-meter states: NONE until the text is shown, INIT while the maximum settles,
		 * EVALUATE once the value has fallen more than 10 below that maximum.
		 */
		private static final int FOCUS_STATE_NONE = 0;
		private static final int FOCUS_STATE_INIT = 1;
		private static final int FOCUS_STATE_EVALUATE = 2;
		
		private WeakReference<VideoViewController> mActivity;
		private TextView focusValueTextView = null;
		private int focusState = FOCUS_STATE_NONE;
		private int focusMaxValue = 0;
		private int lastVibTime;
		private boolean isLoadingStarted = false;
		private ImageView loadingImageView;
		/**
		 * Full turn about the fixed point 31,31, in pixels, of the loading image.
		 */
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, 31, 31);
		
		VideoViewControllerHandler(VideoViewController activity) 
	    {
	    	mActivity = new WeakReference<VideoViewController>(activity);
	    }
		
		 @Override
		 public void handleMessage(Message message)
		 {
			 VideoViewController activity = mActivity.get();
			 switch(message.what)
			 {
			 	case MSG_ENABLE_OR_DISABLE_EDIT_BUTTON:
			 	{
				 	boolean isSetButtonEnable = (Boolean)message.obj;
				 	Log.v("VideoViewController","MSG_ENABLE_OR_DISABLE_EDIT_BUTTON="+(isSetButtonEnable ? "true" : "false"));
			 		activity.btn_edit.setEnabled(isSetButtonEnable);
				 	break;
			 	}
			 	case MSG_START_OR_STOP_LOADING:
			 	{
				 	boolean isSetLoadingStart = (Boolean)message.obj;
				 	Log.v("VideoViewController","MSG_START_OR_STOP_LOADING="+(isSetLoadingStart ? "true" : "false"));
				 	if(loadingImageView == null)
				 		loadingImageView = (ImageView)activity.findViewById(R.id.video_loading);
			 		
					if(isSetLoadingStart)
					{
						// The flag stops a second start from resetting an animation that is
						// already running.
						if(!isLoadingStarted)
						{
							loadingImageView.setVisibility(View.VISIBLE);
							rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
							rotateAnimation.setDuration(1000);
							rotateAnimation.setInterpolator(new LinearInterpolator());
							loadingImageView.setAnimation(rotateAnimation);
							isLoadingStarted = true;
							rotateAnimation.startNow();
						}
					}
					else
					{
						isLoadingStarted = false;
						loadingImageView.clearAnimation();
						loadingImageView.setVisibility(View.INVISIBLE);
						// Stopping the loading indicator is also what re-enables the edit button
						// after a check or a server change.
						activity.btn_edit.setEnabled(true);
					}
			 		
				 	break;
			 	}
			 	case MSG_DISPLAY_FOCUS_VALUE:
			 	{
			 		long currentTime;
			 		int timeDif;
			 		int value = message.arg1;
			 		
			 		if(focusValueTextView == null)
			 			focusValueTextView = (TextView)activity.findViewById(R.id.focus_value);
			 		
			 		// Running maximum of all values since the last reset.
			 		focusMaxValue = (focusMaxValue < value) ? value : focusMaxValue;
			 		
			 		focusValueTextView.setText("Focus: "+value + " / Max: "+focusMaxValue);
			 		
			 		switch(focusState)
			 		{
			 			case FOCUS_STATE_INIT:
			 			{
			 				// INIT is left only after a drop of more than 10, such as a maximum of
			 				// 50 and a value of 39.
			 				if(value < (focusMaxValue - 10))
			 				{
			 					focusState = FOCUS_STATE_EVALUATE;
			 				}
			 				break;
			 			}
			 			case FOCUS_STATE_EVALUATE:
			 			{
			 				currentTime = Calendar.getInstance().getTimeInMillis();
			 				// Colour and vibration change at most once per 600 ms; an update
			 				// inside that window after the last evaluated one leaves them as they
			 				// are.
			 				timeDif = (int)currentTime - lastVibTime;
			 				if(timeDif >= 0 &&  timeDif <= 600)
						 	{
			 					break;
						 	}
			 				
			 				lastVibTime = (int)currentTime;
			 				
			 				// With a maximum of 100, a value of 75 turns the text green with no
			 				// vibration, 85 turns it magenta with a 200 ms buzz, and 95 turns it
			 				// red with a 500 ms buzz.
			 				if(value < (focusMaxValue * 0.8))
			 				{
			 					focusValueTextView.setTextColor(Color.GREEN);
			 				}
			 				else
			 				{
			 					Vibrator mVibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
			 					if(value < (focusMaxValue * 0.9))
			 					{
			 						focusValueTextView.setTextColor(Color.MAGENTA);
			 						mVibrator.vibrate(200);
			 					}
			 					else
			 					{
			 						focusValueTextView.setTextColor(Color.RED);
			 						mVibrator.vibrate(500);
			 					}
			 				}
			 				
			 				break;
			 			}
			 			default:
			 			{
			 				// The first value after a reset shows the text in gray and moves the
			 				// meter to INIT.
			 				if(focusValueTextView.getVisibility() == View.INVISIBLE)
			 				{
			 					focusValueTextView.setVisibility(View.VISIBLE);
			 					focusValueTextView.setTextColor(Color.GRAY);
			 					focusState = FOCUS_STATE_INIT;
			 				}
			 				break;
			 			}
			 		}
			 		
				 	break;
			 	}
			 	case MSG_RESET_FOCUS_VALUE:
			 	{
			 		// Back to NONE, so the next focus value shows the text again in gray.
			 		focusState = FOCUS_STATE_NONE;
			 		focusMaxValue = 0;
			 		
			 		if(focusValueTextView == null)
			 			focusValueTextView = (TextView)activity.findViewById(R.id.focus_value);
			 		
			 		focusValueTextView.setVisibility(View.INVISIBLE);
			 		
			 		break;
			 	}
			 	default:
			 	{
			 		break;
			 	}
			 }
		 }
	}
}
