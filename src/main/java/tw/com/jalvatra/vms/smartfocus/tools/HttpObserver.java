package tw.com.jalvatra.vms.smartfocus.tools;

public interface HttpObserver {
	/**
	 * Call when HTTP get request fail.
	 * 
	 */
	public void connectionFail();

	/**
	 * Call when HTTP get request success.
	 * 
	 * @param responseData
	 *            The body of the response
	 */
	public void connectionSuccess(byte[] responseData);
}
