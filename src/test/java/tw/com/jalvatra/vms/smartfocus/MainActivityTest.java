/*
 * Tests the splash activity directly with Robolectric, driving the paused main looper's clock
 * rather than real time. One test checks that both frame animations run once window focus is
 * given, that the version text shows, and that the live view starts at 3000 ms, not 2900 ms, with
 * the splash finishing. The other destroys the splash before that delay and checks nothing starts.
 */
package tw.com.jalvatra.vms.smartfocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.jalvatra.vms.smartfocus.controller.VideoViewController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void splashPlaysShowsTheVersionAndOpensTheLiveViewAfterThreeSeconds()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity splash = controller.get();
		// The animations are checked only after window focus is given.
		controller.windowFocusChanged(true);
		assertTrue(((AnimationDrawable) splash.findViewById(R.id.s1).getBackground()).isRunning());
		assertTrue(((AnimationDrawable) splash.findViewById(R.id.s2).getBackground()).isRunning());
		assertEquals("version 1.0", ((TextView) splash.findViewById(R.id.version_name)).getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		// The further 100 ms reaches exactly 3000 ms, the first point at which the live view may
		// start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(VideoViewController.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashClosedEarlyOpensNothing()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.windowFocusChanged(true);
		controller.pause().stop().destroy();
		// Four seconds passes the three-second mark, so a start left pending after destroy would
		// show up here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(controller.get()).peekNextStartedActivity());
		assertFalse(controller.get().isFinishing());
	}
}
