/*
 * Tests the live view controller against CameraStandIn HTTP servers. It covers sizing and playing
 * the video from the camera's answer to one parameter query, the warning shown for a model not
 * starting with N, a refused login, a missing resolution and no answer, the form that changes
 * camera and credentials, the exit prompt, and zooming and dragging the video. Stream starts are
 * checked through the live555.java log, and drawing scale through a Canvas that records the matrix
 * it receives.
 */
package tw.com.jalvatra.vms.smartfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import camera.CameraStandIn;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import tw.com.jalvatra.vms.smartfocus.tools.NetworkUtil;

public class VideoViewControllerTest extends LiveViewHost
{
	/**
	 * CameraStandIn logs each request as the user, the path and the query, so tests compare
	 * against "user " plus this.
	 */
	private static final String QUERY = "/param.cgi?action=list&group=Properties.Firmware.Model,"
			+ "Image.I*.Appearance.Resolution,Properties.ImageSource.FocusAssist";

	/**
	 * The last warning already acknowledged, so acknowledgeWarning waits for a newer one.
	 */
	private AlertDialog shown;

	private static boolean streamed(String url)
	{
		// True once a live555.java log message ends with "address=" and the given RTSP URL.
		return ShadowLog.getLogsForTag("live555.java").stream()
				.anyMatch(log -> log.msg.endsWith("address=" + url));
	}

	@Test
	public void modelStartingWithNSizesTheVideoFromImageI1AndPlaysItsStream() throws Exception
	{
		CameraStandIn camera = openLiveView("Image.I0.Appearance.Resolution=1280x720",
				"Image.I1.Appearance.Resolution=640x360");

		waitUntil(() -> streamed("rtsp://192.168.0.20:554/cam1/h264-1") && activity.videoView.getBitmap() != null);
		assertEquals(640, activity.videoView.getBitmap().getWidth());
		assertEquals(360, activity.videoView.getBitmap().getHeight());
		assertEquals("root " + QUERY, camera.requests.get(0));
		// Each request's thread ends once its answer is delivered.
		waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().equals(NetworkUtil.class.getName())));
	}

	@Test
	public void otherModelRefusedLoginAndNoAnswerShowTheWarningWhoseOkOpensTheForm() throws Exception
	{
		// Model Q1000 does not start with N, so the first query already ends in a warning.
		openLiveView("Properties.Firmware.Model=Q1000");
		acknowledgeWarning();
		CameraStandIn other = camera(0);
		submit(waitForForm(), "127.0.0.1:" + other.port(), "554", "root", "wrong");
		acknowledgeWarning();
		// An empty I1 resolution is the third case that ends in the warning.
		CameraStandIn noResolution = camera(0, "Image.I1.Appearance.Resolution=");
		submit(waitForForm(), "127.0.0.1:" + noResolution.port(), "554", "root", "root");
		acknowledgeWarning();
		// With the server stopped, the query gets no answer at all.
		other.stop();
		submit(waitForForm(), "127.0.0.1:" + other.port(), "554", "root", "root");
		acknowledgeWarning();
		// Pressing the button on the last warning opens the form once more.
		waitForForm();
	}

	private void acknowledgeWarning() throws InterruptedException
	{
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != shown
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.WARNING), shadowOf(shown).getTitle());
		assertEquals(activity.getString(R.string.CHECK_CHANNEL_FAIL), shadowOf(shown).getMessage());
		// The negative button is the one that dismisses the warning and leads back to the form.
		shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void doneQueriesTheNewCameraWithTheNewCredentials() throws Exception
	{
		openLiveView();
		CameraStandIn next = camera(0, "camera.user=admin", "camera.password=secret");
		switchCamera("127.0.0.1:" + next.port(), "8554", "admin", "secret");
		waitUntil(() -> streamed("rtsp://127.0.0.1:8554/cam1/h264-1"));
		// The first request carries the new user name, so the new credentials were used.
		assertEquals("admin " + QUERY, next.requests.get(0));
	}

	@Test
	public void editOpensTheFormPrefilledRefusesAnEmptyAddressOrPortAndCancelReenablesEdit() throws Exception
	{
		openLiveView();
		View edit = activity.findViewById(R.id.video_view_btn_edit);
		waitUntil(edit::isEnabled);
		edit.performClick();
		// Edit stays disabled while the form is open, until Cancel closes it.
		assertFalse(edit.isEnabled());
		Dialog form = waitForForm();
		// The form opens with the default camera's address, port and credentials.
		String[] fields = {"192.168.0.20", "554", "root", "root"};
		int[] ids = {R.id.Bookmark_address, R.id.Bookmark_port, R.id.User_name, R.id.User_password};
		for (int i = 0; i < ids.length; i++)
		{
			assertEquals(fields[i], ((EditText) form.findViewById(ids[i])).getText().toString());
		}

		submit(form, "", "554", "root", "root");
		submit(form, "192.168.0.20", "", "root", "root");
		// Each refused Done shows one toast reading "Fail": two in all, and the form stays open.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Fail", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isShowing());

		form.findViewById(R.id.btnServerCancel).performClick();
		waitUntil(() -> !form.isShowing() && edit.isEnabled());
	}

	@Test
	public void backAsksToExitNoStaysYesCloses() throws Exception
	{
		openLiveView();
		// No first, then Yes, on the same activity; only Yes may leave it finishing.
		for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE})
		{
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(ask.isShowing());
			assertEquals(activity.getString(R.string.EXIT_CONFIRM), shadowOf(ask).getMessage());
			ask.getButton(button).performClick();
			// Lets the click's posted work run before checking isFinishing.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, activity.isFinishing());
		}
	}

	/** Records the scale at which the video view draws the video. */
	private static class ScaleCanvas extends Canvas
	{
		/**
		 * Horizontal scale and translation of the matrix in the last drawBitmap call.
		 */
		float scale;
		float translate;

		ScaleCanvas()
		{
			// A 1x1 backing bitmap is enough, since drawBitmap is overridden and draws nothing.
			super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint)
		{
			float[] values = new float[9];
			matrix.getValues(values);
			scale = values[Matrix.MSCALE_X];
			translate = values[Matrix.MTRANS_X];
		}
	}

	@Test
	public void zoomButtonsStepByHalfFromOneToThreeTimes() throws Exception
	{
		openLiveView("Image.I1.Appearance.Resolution=640x360");
		waitUntil(() -> activity.videoView.getBitmap() != null);
		ScaleCanvas canvas = new ScaleCanvas();
		activity.videoView.draw(canvas);
		// The scale at zoom 1, the factor that fits the video to the view; later scales are
		// multiples of it.
		float fit = canvas.scale;
		assertTrue(fit > 0);

		View zoomIn = activity.findViewById(R.id.btn_zoom_in);
		View zoomOut = activity.findViewById(R.id.btn_zoom_out);
		// Five zoom-ins step from 1 by 0.5 and stop at 3; five zoom-outs step back and stop at 1.
		float[] expected = {1.5f, 2f, 2.5f, 3f, 3f, 2.5f, 2f, 1.5f, 1f, 1f};
		for (int i = 0; i < expected.length; i++)
		{
			(i < 5 ? zoomIn : zoomOut).performClick();
			activity.videoView.draw(canvas);
			assertEquals(expected[i] * fit, canvas.scale, 0.001f);
		}

		// A drag moves the zoomed video once; zooming in and back out keeps it where it was.
		zoomIn.performClick();
		activity.videoView.draw(canvas);
		float centred = canvas.translate;
		// Moving from x 100 to 90 drags the video 10 px to the left.
		activity.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		activity.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 100, 0));
		activity.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 100, 0));
		zoomIn.performClick();
		zoomOut.performClick();
		activity.videoView.draw(canvas);
		// After zooming to 2 and back to 1.5, the offset is still the centred one minus the 10 px
		// drag.
		assertEquals(centred - 10, canvas.translate, 0.001f);
	}
}
