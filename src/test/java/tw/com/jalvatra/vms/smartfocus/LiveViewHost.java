package tw.com.jalvatra.vms.smartfocus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import camera.CameraStandIn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tw.com.jalvatra.vms.smartfocus.controller.ServerInfoInputDialogController;
import tw.com.jalvatra.vms.smartfocus.controller.VideoViewController;

/** Opens the live view as the splash does, against camera stand-ins, and closes it after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveViewHost
{
	private static final String FRAMES = System.getProperty("liveMedia.frames");

	protected final List<CameraStandIn> cameras = new ArrayList<>();
	protected ActivityController<VideoViewController> controller;
	protected VideoViewController activity;

	/** A camera stand-in with settings "name=value"; port 0 picks a free port. */
	protected CameraStandIn camera(int port, String... settings) throws IOException
	{
		Map<String, String> table = new HashMap<>();
		for (String setting : settings)
		{
			String[] pair = setting.split("=", 2);
			table.put(pair[0], pair[1]);
		}
		CameraStandIn camera = new CameraStandIn(port, table);
		cameras.add(camera);
		return camera;
	}

	/** Opens the live view; its default camera 192.168.0.20 reaches a stand-in at the proxy port. */
	protected CameraStandIn openLiveView(String... settings) throws IOException
	{
		CameraStandIn camera = camera(Integer.getInteger("http.proxyPort"), settings);
		controller = Robolectric.buildActivity(VideoViewController.class).setup();
		activity = controller.get();
		return camera;
	}

	protected void closeLiveView()
	{
		controller.pause().stop().destroy();
		controller = null;
	}

	/** Runs the main looper, in real time, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException
	{
		waitUntil(condition, 10);
	}

	protected static ServerInfoInputDialogController waitForForm() throws InterruptedException
	{
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ServerInfoInputDialogController
				&& ShadowDialog.getLatestDialog().isShowing());
		return (ServerInfoInputDialogController) ShadowDialog.getLatestDialog();
	}

	/** Once the stream plays, opens the form with the edit button and changes camera. */
	protected void switchCamera(String address, String port, String user, String password) throws InterruptedException
	{
		View edit = activity.findViewById(R.id.video_view_btn_edit);
		waitUntil(edit::isEnabled);
		edit.performClick();
		submit(waitForForm(), address, port, user, password);
	}

	/** Types a camera into the form and presses Done. */
	protected static void submit(Dialog form, String address, String port, String user, String password)
	{
		((EditText) form.findViewById(R.id.Bookmark_address)).setText(address);
		((EditText) form.findViewById(R.id.Bookmark_port)).setText(port);
		((EditText) form.findViewById(R.id.User_name)).setText(user);
		((EditText) form.findViewById(R.id.User_password)).setText(password);
		form.findViewById(R.id.btnServerConfirm).performClick();
	}

	@After
	public void closeAll() throws InterruptedException
	{
		if (controller != null)
		{
			closeLiveView();
		}
		// The live view closes its dialogs as it closes.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		cameras.forEach(CameraStandIn::stop);
		System.setProperty("liveMedia.frames", FRAMES);
	}
}
