package com.garlaren.appsdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.garlaren.appsdrop.constant.Constant;
import com.garlaren.appsdrop.drawer.Register;
import com.garlaren.appsdrop.parser.JSONParser;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;

import standin.ApiStandIn;

/**
 * Runs the app's screens against the API stand-in of stubs/host, started once on the port that
 * the appsdrop.baseUrl setting names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public abstract class AppTest {

	protected static ApiStandIn api;

	/** A page of apps, as the lists, the search and Home's rows ask for, whose second app misses its price. */
	protected static final String PAGE_MISSING_A_FIELD = "{\"code\":\"200\",\"response\":["
			+ "{\"id\":90,\"title\":\"Read\",\"downloads\":\"1\",\"cat\":\"Tools\",\"price\":\"Free\",\"imgIcon\":\"\"},"
			+ "{\"id\":91,\"title\":\"Unread\",\"downloads\":\"1\",\"cat\":\"Tools\",\"imgIcon\":\"\"}]}";

	private static HttpServer own;
	private static volatile String ownReply;

	@Before
	public void startApi() throws Exception {
		// Lets the requests that an earlier test left queued finish first.
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		drained.await(60, TimeUnit.SECONDS);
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

	/** Points the app at a closed port, so that every request fails; answers the address to restore. */
	protected static String unreachable() throws Exception {
		String base = Constant.BaseUrl;
		try (ServerSocket s = new ServerSocket(0)) {
			Constant.BaseUrl = "http://127.0.0.1:" + s.getLocalPort() + "/v1/";
		}
		return base;
	}

	/** Points the app at a server of the test's own that answers every request with `reply`; answers the address to restore. */
	protected static String answering(String reply) throws Exception {
		ownReply = reply;
		if (own == null) {
			own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			own.createContext("/", ex -> {
				byte[] body = ownReply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			});
			own.start();
		}
		String base = Constant.BaseUrl;
		Constant.BaseUrl = "http://127.0.0.1:" + own.getAddress().getPort() + "/v1/";
		return base;
	}

	/** Lets background work and the main looper run until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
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

	/** Waits until the background work queued so far has run. */
	protected static void drain() throws Exception {
		CountDownLatch drained = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		assertTrue(drained.await(60, TimeUnit.SECONDS));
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
		return launch(cls).get();
	}

	/** As next, keeping the activity's controller to drive its lifecycle. */
	protected static <T extends Activity> ActivityController<T> launch(Class<T> cls) throws Exception {
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The section MainActivity shows. */
	protected static Fragment shown(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	protected static String pref(String key) {
		return Constant.getSharedData(RuntimeEnvironment.getApplication(), key, "");
	}

	/** A request of the test's own to the stand-in, at {lang}/{store}/path. */
	protected static JSONObject request(String method, String path, String... pairs) throws Exception {
		ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return new JSONParser().makeHttpRequest(Constant.BaseUrl + "en/gp-us/" + path, method, form);
	}

	/** Signs a new user up with the stand-in and keeps its token, as sign-up does. */
	protected static String signUp(String email, String password) throws Exception {
		String token = request("POST", "users/signup.json/key=" + Constant.Key, "email", email,
				"pass", Register.md(Register.md(password) + Constant.PasswordSalt).substring(0, 16)).getString("response");
		Constant.saveSharedData(RuntimeEnvironment.getApplication(), "token", token);
		return token;
	}
}
