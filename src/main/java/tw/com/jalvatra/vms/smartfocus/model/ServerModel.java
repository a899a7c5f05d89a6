/*
 * Holds one server's address, port and login strings, plus a focus-assist flag that starts false.
 */
package tw.com.jalvatra.vms.smartfocus.model;

public class ServerModel {
	public String address;
	public String port;
	public String username;
	public String password;
	
	public boolean hasFocusAssist = false;
	
	/**
	 * Stores the four values exactly as given, with no checks.
	 */
	public ServerModel(String _address, String _port, String _username, String _password) {
		address  = _address;
		port = _port; 
		username = _username;
		password = _password;
	}
}
