/*
 * Sends an enable or disable command to a server's focus.cgi as an authenticated GET, and only
 * logs the outcome.
 */
package tw.com.jalvatra.vms.smartfocus.tools;

import android.app.Activity;
import android.util.Log;

import tw.com.jalvatra.vms.smartfocus.model.ServerModel;

public class FocusCgiRequest implements HttpObserver{
	private static final String URL_PATH = "http://%s/focus.cgi?action=%s";
	
	public void sentFocusCgiRequest(ServerModel server, boolean isEnable, Activity activity){
		String url = String.format(URL_PATH, 
				server.address, 
				isEnable?"enable":"disable");
		Log.v("FocusCgiRequest", "sentFocusCgiRequest url=" + url);
		
		// NetworkUtil does the request on its own thread and calls back here on the activity's UI
		// thread.
		NetworkUtil networkUtil = new NetworkUtil(url, server.username, server.password, this, activity);
		networkUtil.connect();
	}

	public void connectionFail() {
		Log.v("FocusCgiObserver", "FocusCgi connectionFail~");
		
	}

	public void connectionSuccess(byte[] reponseData) {
		Log.v("FocusCgiObserver", "FocusCgi requested success!");
	}
}
