/*
 * Covers the live view's focus readout, its focus assist requests and its recovery from a stalled
 * stream, each test opening the view through LiveViewHost against CameraStandIn servers. The
 * readout test writes focus values to a temporary file, puts its path in the liveMedia.frames
 * property before opening the view, then polls the readout's colour and the vibrator to log each
 * colour change. The focus assist test follows each camera's focusAssist field as cameras are
 * switched and the view is closed. The last two tests watch the loading spinner, the bitmap and
 * the live555.java log across a stall.
 */
package tw.com.jalvatra.vms.smartfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import camera.CameraStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

public class FocusTest extends LiveViewHost
{
	@Test
	public void readoutTurnsGreenMagentaAndRedAgainstThePeakAndResetClearsIt() throws Exception
	{
		// Peak 500; 495 stays within 10 of it; 480 starts the evaluation; then below 80 %, below
		// 90 % and above 90 % of the peak, 200 ms apart.
		String frames = "100\n300\n500\n495\n480\n300\n" + "420\n".repeat(5) + "470\n".repeat(30);
		Path file = Files.createTempFile("frames", ".txt");
		file.toFile().deleteOnExit();
		Files.writeString(file, frames);
		// Set before openLiveView; closeAll restores the value LiveViewHost read at load, so later
		// tests do not get this file.
		System.setProperty("liveMedia.frames", file.toString());
		openLiveView();
		TextView readout = activity.findViewById(R.id.focus_value);
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));

		List<Integer> colours = new ArrayList<>();
		List<Long> vibrations = new ArrayList<>();
		List<Long> times = new ArrayList<>();
		// An entry is added only when the shown readout changes colour, pairing the colour with
		// the vibrator's last duration and the wall time; polling stops at red.
		waitUntil(() -> {
			int colour = readout.getCurrentTextColor();
			if (readout.isShown() && (colours.isEmpty() || colours.get(colours.size() - 1) != colour))
			{
				colours.add(colour);
				vibrations.add(vibrator.getMilliseconds());
				times.add(System.currentTimeMillis());
			}
			return colour == Color.RED;
		});
		assertEquals(Arrays.asList(Color.GRAY, Color.GREEN, Color.MAGENTA, Color.RED), colours);
		// No vibration for gray or green, then 200 ms with magenta and 500 ms with red.
		assertEquals(Arrays.asList(0L, 0L, 200L, 500L), vibrations);
		// The first 420 comes 200 ms after green; the 600 ms throttle holds magenta back.
		assertTrue(times.get(2) - times.get(1) >= 400);
		// The text pairs the latest value, 470, with the peak, 500.
		assertEquals("Focus: 470 / Max: 500", readout.getText().toString());

		// Reset lowers the peak to the current value, 470, so the readout shows 470 against 470
		// and turns gray again.
		activity.findViewById(R.id.btn_focus_reset).performClick();
		waitUntil(() -> readout.getText().toString().equals("Focus: 470 / Max: 470")
				&& readout.getCurrentTextColor() == Color.GRAY);
	}

	@Test
	public void focusAssistFollowsTheFirstFrameAndIsDisabledOnChangingCameraAndLeaving() throws Exception
	{
		CameraStandIn first = openLiveView();
		// The proxy-port camera reports focus assist "yes" by default, so opening the view enables
		// it.
		waitUntil(() -> first.focusAssist.equals("enable"));

		// A camera that reports "no"; switching to it must disable focus assist on the camera
		// being left.
		CameraStandIn without = camera(0, CameraStandIn.FOCUS_ASSIST + "=no");
		switchCamera("127.0.0.1:" + without.port(), "554", "root", "root");
		waitUntil(() -> first.focusAssist.equals("disable"));

		CameraStandIn with = camera(0);
		switchCamera("127.0.0.1:" + with.port(), "554", "root", "root");
		waitUntil(() -> with.focusAssist.equals("enable"));
		closeLiveView();
		waitUntil(() -> with.focusAssist.equals("disable"));
		// The camera without focus assist must never receive a focus.cgi request, neither enable
		// nor disable.
		assertTrue(without.requests.stream().noneMatch(request -> request.contains("focus.cgi")));
	}

	@Test
	public void stalledStreamShowsTheSpinnerAgainAndReconnects() throws Exception
	{
		// A small resolution keeps each frame cheap while the test waits out the stall.
		openLiveView("Image.I1.Appearance.Resolution=64x36");
		View spinner = activity.findViewById(R.id.video_loading);
		waitUntil(() -> spinner.getVisibility() == View.INVISIBLE);
		Bitmap first = activity.videoView.getBitmap();

		// Up to 75 s for the stall to bring the spinner back, then the default 10 s for frames to
		// hide it again.
		waitUntil(() -> spinner.getVisibility() == View.VISIBLE, 75);
		waitUntil(() -> spinner.getVisibility() == View.INVISIBLE);
		// A different Bitmap object shows that the view reconnected rather than keeping the
		// stalled picture.
		assertNotSame(first, activity.videoView.getBitmap());
	}

	@Test
	public void closingRightAfterAStallDoesNotReconnect() throws Exception
	{
		openLiveView("Image.I1.Appearance.Resolution=64x36");
		// The watchdog's recovery reconnects a second later; closing first cancels it.
		waitUntil(() -> ShadowLog.getLogsForTag("live555.java").stream()
				.anyMatch(log -> log.msg.equals("recovering bitmap")), 75);
		Bitmap stalled = activity.videoView.getBitmap();
		closeLiveView();
		// Waits past the one-second recovery delay, so any reconnect would already have replaced
		// the bitmap.
		Thread.sleep(1500);
		assertSame(stalled, activity.videoView.getBitmap());
	}
}
