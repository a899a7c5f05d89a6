package tw.com.jalvatra.vms.smartfocus.tools;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class NetworkUtil implements Runnable {
	private static final String NETWORK_UTIL = "Network utility";

	public boolean isNetworkAvailable = false;

	private ConnectivityManager cmTestConnect;

	private URL _url;
	private String _username;
	private String _password;
	private HttpObserver _observer;
	private Activity _activity;
	private HttpURLConnection _conn = null;

	private volatile boolean stopFlag = false;
	private boolean isConnectionSuccess = false;

	/**
	 * 
	 * @param url
	 *            The URL of the HTTP GET request
	 * @param username
	 *            The user name for authentication
	 * @param password
	 *            The password for authentication
	 * @param observer
	 *            The observer notified of the result
	 * @param activity
	 *            The activity of the request
	 */
	public NetworkUtil(String url, String username, String password,
			HttpObserver observer, Activity activity) {
		try {
			_url = new URL(url);
			_username = username;
			_password = password;
			this._observer = observer;
			_activity = activity;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	public void connect(){
		new Thread(this).start();
	}

	@Override
	public void run() {
		Log.v("NetworkUtil", "connection start  ~~~~~~");
		InputStream is = null;
		BufferedInputStream bis = null;
		ByteArrayBuffer baf = null;

		// The default Authenticator is shared by all requests: the lock keeps another request
		// from replacing this one's credentials until this request ends.
		if (checkInternetConn()) synchronized (NetworkUtil.class) {
			Authenticator.setDefault(new Authenticator() {

				@Override
				protected PasswordAuthentication getPasswordAuthentication() {

					return new PasswordAuthentication(_username,
							_password.toCharArray());
				}
			});
			try {
				_conn = (HttpURLConnection) _url.openConnection();
				_conn.setConnectTimeout(10000);
				_conn.setReadTimeout(3000);

				if (_conn.getResponseCode() == HttpURLConnection.HTTP_OK) {// 连接成功
					is = _conn.getInputStream();
					bis = new BufferedInputStream(is, 8192);
					try {
						baf = new ByteArrayBuffer(50);
						int current = 0;
						while (current != -1) {
							current = bis.read();
							if (current != -1) {
								baf.append((byte) current);
							}
						}

						isConnectionSuccess = true;
					} catch (Exception e) {
						isConnectionSuccess = false;
					}

				} else {
					isConnectionSuccess = false;
				}
			} catch (Exception e) {
				isConnectionSuccess = false;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (_conn != null) {
					_conn.disconnect();
				}
			}
		}
		
		// The answer runs on the activity's thread, which also holds the dialogs that it opens,
		// so this thread ends here.
		final ByteArrayBuffer result = baf;
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				if(!stopFlag){
					if(isConnectionSuccess){
						_observer.connectionSuccess(result.toByteArray());
					} else{
						_observer.connectionFail();
					}
				}
			}
		});
	}

	private boolean checkInternetConn() {
		try {
			cmTestConnect = (ConnectivityManager) _activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo niTestConnect = cmTestConnect.getActiveNetworkInfo();

			if (niTestConnect != null) {
				isNetworkAvailable = niTestConnect.isAvailable();

				return true;
			}

		} catch (Exception e) {
			Log.v(NETWORK_UTIL, "err checkInternetConn:" + e.toString());
			_observer.connectionFail();
		}

		return false;
	}

	public String getURL() {
		return _conn.getURL().toString();
	}
	
	public void changeStopFlag(){
		stopFlag = true;
	}
}
