package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import camera.CameraStandIn;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start. Robolectric stands in for the Android device that hosts the app, and this does the
 * host's part only: it starts the camera stand-in at the proxy port, launches the manifest's
 * launcher activity, gives it window focus, runs the looper and clock until it asks for another
 * activity, starts that one, keeps the main looper running for start.seconds (default 8), then
 * writes target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		ShadowLog.stream = System.out;
		new CameraStandIn(Integer.getInteger("http.proxyPort"), System.getProperties());
		Application app = RuntimeEnvironment.getApplication();
		ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

		ActivityController<? extends Activity> splash =
				launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		splash.windowFocusChanged(true);
		printTexts(splash.get().getWindow().getDecorView());
		while (shadowOf(splash.get()).peekNextStartedActivity() == null)
		{
			mainLooper.idleFor(Duration.ofMillis(50));
		}
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		if (splash.get().isFinishing())
		{
			splash.pause().stop().destroy();
		}

		Activity activity = launch(next).get();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 8);
		while (System.currentTimeMillis() < end)
		{
			mainLooper.idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		printTexts(screen);
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (dialog.isShowing())
			{
				View window = dialog.getWindow().getDecorView();
				canvas.save();
				canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
				window.draw(canvas);
				canvas.restore();
				printTexts(window);
			}
		}
		try (OutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}

	private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException
	{
		System.out.println("start: " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}

	private static void printTexts(View view)
	{
		if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0)
		{
			System.out.println("text: " + ((TextView) view).getText());
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
