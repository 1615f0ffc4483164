package com.evrovex.thumbtack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrovex.thumbtack.activity.CityActivity;
import com.evrovex.thumbtack.activity.LoginActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.State;
import stubserver.StubServer;

/**
 * What the job tests share: the replacement server (one per JVM, started before any app class
 * reads the address setting), waiting for the server's answers on the main looper, and the
 * screens that lead to a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestSupport {

	protected static final StubServer server = startServer();

	private static StubServer startServer() {
		// Port 0 takes any free port. The real address is read back from the server.
		StubServer s = StubServer.start(0);
		System.setProperty("thumbtack.server", s.getBaseUrl());
		return s;
	}

	/** The app keeps its account, database and preferences in singletons; each test is a new process. */
	@Before
	public void newProcess() throws Exception {
		// Each Robolectric sandbox holds its own server; the app reads the address of the one in use.
		System.setProperty("thumbtack.server", server.getBaseUrl());
		// Each private static singleton is reset to null, so the app builds a fresh one in this
		// test.
		for (String[] field : new String[][] { { "com.evrovex.thumbtack.utils.LekuAccountManager", "MANAGER" },
				{ "com.evrovex.thumbtack.db.SQLiteUtils", "instance" },
				{ "com.evrovex.thumbtack.utils.PreferenceUtils", "mPreferenceUtils" },
				{ "com.evrovex.thumbtack.utils.NotificationEngine", "instance" },
				{ "com.evrovex.thumbtack.utils.AsynLoadImageUtil", "instance" } }) {
			Field f = Class.forName(field[0]).getDeclaredField(field[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	protected static State state() {
		return server.getState();
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds: Volley answers on its own threads. */
	protected static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling each round runs the callbacks Volley's threads posted to the main looper
			// before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			// The check comes after the condition, so a condition that holds on the last round
			// still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen to change");
			}
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Waits for the app to start an activity of the given class and builds it from a parcelled copy
	 * of that intent: on a device the Serializable extras reach the new screen as copies.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Class<T> cls) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Condition() {
			public boolean holds() {
				Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				// Intents of other classes ahead of the wanted one are consumed and dropped.
				while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
					intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				}
				started[0] = intent;
				return intent != null;
			}
		});
		Parcel parcel = Parcel.obtain();
		started[0].writeToParcel(parcel, 0);
		// The parcel must be rewound before it is read back. The copy carries the extras as new
		// objects.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return Robolectric.buildActivity(cls, copy).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen and the city screen, as a user does. */
	protected static MainActivity login(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone_et, phone);
		type(login, R.id.login_pwd_dt, password);
		click(login, R.id.login_btn);
		CityActivity city = next(CityActivity.class);
		click(city, R.id.back_btn);
		return next(MainActivity.class);
	}

	/** Registers a customer through the server's own endpoint; returns its phone. */
	protected static String newCustomer(String phone) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("phone", phone);
		body.addProperty("password", State.digest("123456"));
		// The name ends in the last four digits, e.g. "13600000001" gives 客户0001.
		body.addProperty("name", "客户" + phone.substring(phone.length() - 4));
		JsonObject resp = api("/ttuser/v1_1/user/register_c", body);
		assertEquals(0, resp.get("code").getAsInt());
		return phone;
	}

	/** The load-more footer's content of an AutoLoadMoreListView. */
	protected static View footer(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is the adapter's last row. Its first child holds the content.
		return ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
	}

	/** Pulls the list's header down far enough and lets go. */
	protected static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at y 10 and moves in 50-pixel steps from 60 to 460: 450 pixels down,
		// then up. All events share one time.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 460, 0));
	}

	/** Taps load-more while the server is held up until the app gives up, then taps it again. */
	protected static void loadMoreTooLateThenAgain(ListView list) throws Exception {
		final ViewGroup footer = (ViewGroup) footer(list);
		// While the lock is held, the first tap cannot be answered. It is let go only after the
		// app has hidden the indicator.
		synchronized (state()) {
			footer.performClick();
			waitFor(() -> footer.getChildAt(0).getVisibility() == View.GONE);
		}
		footer.performClick();
		waitFor(() -> footer.getChildAt(0).getVisibility() == View.GONE);
	}

	protected static void airplaneMode(int on) {
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on);
	}

	/** A call to the replacement server, as the app makes it. */
	protected static JsonObject api(String path, JsonObject body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// An error status is read from the error stream, so its JSON is still returned.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		// "\\A" makes the whole body one token. An empty body yields "{}".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = scanner.hasNext() ? scanner.next() : "{}";
		scanner.close();
		return JsonParser.parseString(text).getAsJsonObject();
	}
}
