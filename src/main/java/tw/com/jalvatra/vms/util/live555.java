/*
 * Manages a video stream through the native liveMedia library, which draws into a bitmap taken
 * from the video view controller. start schedules a connect one second later, plus a watchdog
 * every 60 seconds that treats preTime, in epoch seconds, as the last sign of life. recoverBitmap
 * disconnects and schedules a fresh connect the same way. stop marks the instance interrupted,
 * cancels both timers and disconnects.
 */
package tw.com.jalvatra.vms.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.jalvatra.vms.smartfocus.controller.VideoViewController;

public class live555 {

	private Timer						checkReconnectTimer;
	private Timer						connectExecuteTimer;
	private boolean						isInterrupt			= false;
	private String						addr;
	private String						user;
	private String						pwd;
	private int							preTime;
	private boolean						hasFrame			= false;

	private performLive555ConnectTimerTask connectionTimerTask;

	public VideoViewController			videoViewController;

	public live555(String address, String username, String password) {
		Log.v("live555.java", "start live555    address=" + address);
		// Daemon timers do not keep the process alive; once cancelled by stop they cannot schedule
		// again.
		checkReconnectTimer = new Timer(true);
		connectExecuteTimer = new Timer(true);
		addr = address;
		user = username;
		pwd = password;
	}

	public void start() {
		checkReconnectTimer.schedule(new checkConnectTimerTask(), 60000, 60000);
		connectionTimerTask = new performLive555ConnectTimerTask();
		connectExecuteTimer.schedule(connectionTimerTask, 1000);
	}

	public void stop() {
		// Set first so a recoverBitmap arriving during shutdown does not queue another connect.
		isInterrupt = true;
		if( connectionTimerTask != null)
			connectionTimerTask.interruptConnectionInTimerTask();
		checkReconnectTimer.cancel();
		checkReconnectTimer.purge();
		connectExecuteTimer.cancel();
		connectExecuteTimer.purge();
		Log.v("live555.java", "stop()");
		disconnect();
	}

	static {
		try {
			 System.loadLibrary("liveMedia");
		} catch (Error e) {
			Log.v("streamer", "lib fail:" + e);
		}
	}

	private void removeLoading() {
		// Runs only on the first frame after hasFrame is cleared by a connect or by the watchdog,
		// so focus is requested once per connection.
		if (hasFrame == false) {
			hasFrame = !hasFrame;
			videoViewController.loadingAnimationStart(false);
			videoViewController.sendFocusCgiRequest(true); // send focus CGI
			// command
		}

	}

	class checkConnectTimerTask extends TimerTask {
		@Override
		public void run() {
			// With now at 1000 s and preTime at 993, 7 exceeds 6, so loading is shown and a
			// reconnect check is made.
			if ((new Date().getTime()) / 1000 - preTime > 6) {
				hasFrame = false;
				videoViewController.loadingAnimationStart(true);
				checkReconnect(preTime);
			}
		}
	}

	private void updateRender(int time) {
		// The watchdog compares this against epoch seconds, so the value must use the same unit.
		preTime = time;
	}

	private void live555DidStop() {
		Log.d("live555s.java", "live555DidStop");
	}

	private void recoverBitmap() {
		if (!isInterrupt) {
			disconnect();
			Log.d("live555.java", "recovering bitmap");
			videoViewController.loadingAnimationStart(true);
			// The connect timer runs this reconnect one second later; stop() cancels it.
			connectionTimerTask = new performLive555ConnectTimerTask();
			connectExecuteTimer.schedule(connectionTimerTask, 1000);
		}
	}

	class performLive555ConnectTimerTask extends TimerTask {

		private boolean isInterrupted;

		performLive555ConnectTimerTask() {
			isInterrupted = false;
		}

		@Override
		public void run() {
			// preTime is reset to now so the watchdog measures silence from this attempt rather
			// than an old frame.
			preTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
			hasFrame = false;
			// Checked when the task runs, so an interrupt after scheduling skips the connect.
			if (!isInterrupted) {
				videoViewController.videoView.createBitmap();
				connect(videoViewController.videoView.getBitmap());
			}
		}

		public void interruptConnectionInTimerTask() {
			isInterrupted = true;
		}

	}

	private void displayFocusValue(int value) {
		videoViewController.setFocusValueToDisplay(value);
	}

	private void enableFocusAssist() {
		videoViewController.sendFocusCgiRequest(true);
	}

	private native void connect(Bitmap bitmap);

	private native void disconnect();

	private native void checkReconnect(int preTime);
}
