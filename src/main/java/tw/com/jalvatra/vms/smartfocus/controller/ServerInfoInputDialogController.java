/*
 * Full-screen dialog where the user edits the server address, port, user name and password.
 * VideoViewController sets its content view and fills the fields through setupEditInfo before
 * showing it. Cancel re-enables the controller's edit button. Confirm needs both address and port
 * to be non-empty; it then closes the dialog and hands a new ServerModel to the controller, which
 * restarts playback against it.
 */
package tw.com.jalvatra.vms.smartfocus.controller;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import tw.com.jalvatra.vms.smartfocus.R;
import tw.com.jalvatra.vms.smartfocus.model.ServerModel;

public class ServerInfoInputDialogController extends Dialog 
{	
	private VideoViewController rootController;

	public ServerInfoInputDialogController(VideoViewController context, int theme) 
	{
        super(context,theme);
        rootController = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// These lookups work only because the caller set the content view before show triggered
		// onCreate.
		Button cancelBtn = (Button)findViewById(R.id.btnServerCancel);
		Button okBtn     = (Button)findViewById(R.id.btnServerConfirm);

		
		View.OnClickListener serverInfoInputHandler = new View.OnClickListener() 
		{	
			public void onClick(View v) 
			{
				switch(v.getId())
				{
					case R.id.btnServerCancel:
					{
						// The edit button was disabled when the dialog was opened, so cancelling
						// must turn it back on.
						rootController.setEditButtonEnable(true);
						cancel();
						break;
					}
					case R.id.btnServerConfirm:
					{
						if(validateInfo())
						{
							dismiss();
							commitInfo();
						}
						break;
					}
				}
			}
		};
		
		cancelBtn.setOnClickListener(serverInfoInputHandler);
		okBtn.setOnClickListener(serverInfoInputHandler);
		
		super.onCreate(savedInstanceState);
	}
	
	public boolean validateInfo()
	{
		boolean isSuccess = false;
		EditText _addr = (EditText) findViewById(R.id.Bookmark_address);
		EditText _port = (EditText) findViewById(R.id.Bookmark_port);
		
		// The product is zero when either field is empty: lengths 5 and 0 give 0 and show the Fail
		// toast, so the check passes only when both fields have text.
		if(_addr.length() * _port.length() != 0)
		{
			isSuccess = true;
		}
		else
		{
			Toast.makeText(rootController, "Fail", Toast.LENGTH_SHORT).show();
		}
		return isSuccess;
	}
	
	public void commitInfo()
	{
	    String _addr = ((EditText) findViewById(R.id.Bookmark_address)).getText().toString();
	    String _port = ((EditText) findViewById(R.id.Bookmark_port)).getText().toString();
	    String _username = ((EditText) findViewById(R.id.User_name)).getText().toString();
	    String _password = ((EditText) findViewById(R.id.User_password)).getText().toString();
	    
	    // Focus assist is switched off while the old server model is still set, so the request
	    // goes to the server being left; setServerModel must come after this call.
	    rootController.sendFocusCgiRequest(false);
	    // The button stays disabled until the controller stops its loading indicator, which
	    // re-enables it.
	    rootController.setEditButtonEnable(false);
	    rootController.setServerModel(new ServerModel(_addr, _port, _username, _password));
	    rootController.startPlayVideo();
	}
	
	public void setupEditInfo( ServerModel _info )
	{
		// The content view must already be set, because the fields are found by id.
		EditText _addr = (EditText) findViewById(R.id.Bookmark_address);
		EditText _port = (EditText) findViewById(R.id.Bookmark_port);
		EditText _username = (EditText) findViewById(R.id.User_name);
		EditText _password = (EditText) findViewById(R.id.User_password);
		
		_addr.setText(_info.address);
		_port.setText(_info.port);
		if( _info.username == null )
		{
			Log.v("jordan","username is null");
		}
		_username.setText(_info.username);
		_password.setText(_info.password);
	}
}
