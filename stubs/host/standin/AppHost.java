/*
 * The host's part in starting the app: Robolectric stands in for an Android device here. It starts
 * the API stand-in on a loopback port, points the appsdrop.baseUrl setting at it, launches the
 * launcher Splash and follows the activities the app itself starts (Indicator on a first start,
 * then MainActivity), printing the texts each screen shows and saving a PNG of each screen under
 * target/screens. Not a test: the README's start command runs it.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlaren.appsdrop.R;
import com.garlaren.appsdrop.Splash;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

public class AppHost {

	public static void main(String[] args) {
		ApiStandIn api = ApiStandIn.start(0);
		System.setProperty("appsdrop.baseUrl", api.baseUrl());
		System.out.println("API stand-in at " + api.baseUrl());
		Result result = JUnitCore.runClasses(Device.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		api.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Device {
		int shown;

		@Test
		public void start() throws Exception {
			Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
			show(screen, 1500);
			while ((screen = follow()) != null) {
				show(screen, 4000);
				View on = screen.findViewById(R.id.btnStart);
				if (on != null) {
					on.performClick();
				}
			}
		}

		/** Launches the next activity the app started, waiting up to 10 s for it. */
		private Activity follow() throws Exception {
			for (int i = 0; i < 500; i++) {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next != null) {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class);
					return Robolectric.buildActivity(cls, next).setup().get();
				}
				idle(20);
			}
			return null;
		}

		/** Lets the screen load for a while, then prints its texts and saves its picture. */
		private void show(Activity screen, int millis) throws Exception {
			idle(millis);
			View root = screen.getWindow().getDecorView();
			System.out.println("== " + screen.getClass().getSimpleName());
			print(root);
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			File dir = new File("target/screens");
			dir.mkdirs();
			File png = new File(dir, (++shown) + "-" + screen.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   (" + png + ")");
		}

		private static void print(View v) {
			if (!v.isShown()) {
				return;
			}
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				System.out.println("   " + ((TextView) v).getText());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					print(((ViewGroup) v).getChildAt(i));
				}
			}
		}

		private static void idle(int millis) throws InterruptedException {
			for (int t = 0; t < millis; t += 20) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		}
	}
}
