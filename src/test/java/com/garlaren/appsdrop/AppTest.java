package com.garlaren.appsdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.drawer.Register;
import com.garlaren.appsdrop.parser.JSONParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ApiStandIn;

/**
 * Runs the app's screens against the API stand-in of stubs/host, started once on the port that
 * the appsdrop.baseUrl setting names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public abstract class AppTest {

	protected static ApiStandIn api;

	@Before
	public void startApi() throws Exception {
		Savedata.lang = "en";
		if (api == null) {
			api = ApiStandIn.start(new URL(Constant.BaseUrl).getPort());
		}
		Savedata.backId.clear();
		Savedata.from = Savedata.from1 = Savedata.pro = Savedata.isGame = 0;
		Savedata.Category_id = 0;
	}

	/** Starts the app from its launcher, past the first-run introduction, up to MainActivity. */
	protected static MainActivity startApp() throws Exception {
		Constant.saveSharedData(RuntimeEnvironment.getApplication(), "secondTime", "yes");
		Robolectric.buildActivity(Splash.class).setup();
		return next(MainActivity.class);
	}

	/** Lets background work and the main looper run until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets the work that has started finish. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
	}

	/** The next activity the app started, which must be of the given class, started as the app asked. */
	protected static <T extends Activity> T next(Class<T> cls) throws Exception {
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Signs a new user up with the stand-in and keeps its token, as sign-up does. */
	protected static String signUp(String email, String password) throws Exception {
		ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
		pair.add(new BasicNameValuePair("email", email));
		pair.add(new BasicNameValuePair("pass", Register.md(Register.md(password) + Constant.PasswordSalt).substring(0, 16)));
		String token = new JSONParser().makeHttpRequest(Constant.BaseUrl + "en/gp-us/users/signup.json/key="
				+ Constant.Key, "POST", pair).getString("response");
		Constant.saveSharedData(RuntimeEnvironment.getApplication(), "token", token);
		return token;
	}
}
