package com.evrovex.thumbtack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.thumbtack.activity.CityActivity;
import com.evrovex.thumbtack.activity.LoginActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.db.SQLiteUtils;
import com.evrovex.thumbtack.frame.ResideMenuItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.State;

/** What the provider job tests share: customers' requirements made through the server, the provider's screens. */
public abstract class ProviderJobsSupport extends JobTestSupport {

	/** 刘师傅: userType 5, serves job 12 (日常保洁) in city 2, which only he serves */
	static final String GZ = "13900000005";
	static final long GZ_ID = 2005;

	private static int phones;

	/** a new customer, phone 134000xxxxx */
	static String customer() throws Exception {
		// The lock keeps two concurrent calls from both starting at the same count. The third call
		// gives "13400000003"; five digits allow 99999 customers.
		synchronized (ProviderJobsSupport.class) {
			phones++;
		}
		return newCustomer(String.format("134000%05d", phones));
	}

	/**
	 * Arguments alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException,
	 * and every key must be a String. Numbers stay JSON numbers and a JsonArray is nested.
	 * Anything else, a JsonObject or null included, is sent as the text String.valueOf gives.
	 */
	static JsonObject body(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof Number) {
				o.addProperty((String) kv[i], (Number) v);
			} else if (v instanceof JsonArray) {
				o.add((String) kv[i], (JsonArray) v);
			} else {
				o.addProperty((String) kv[i], String.valueOf(v));
			}
		}
		return o;
	}

	/** a call made with the session of the account with that phone; asserts code 0 and returns "result" */
	static JsonObject as(String phone, String path, Object... kv) throws Exception {
		// Each call logs in again with the shared password "123456" and a fresh session. The whole
		// response is the assertion message, so a failure shows what the server said.
		JsonObject login = api("/ttuser/v1_1/user/login", body("account", phone, "password", State.digest("123456"), "type", 1));
		JsonObject b = body(kv);
		b.addProperty("session", login.getAsJsonObject("result").get("session").getAsString());
		JsonObject resp = api(path, b);
		assertEquals(resp.toString(), 0, resp.get("code").getAsInt());
		// The whole response is returned; callers read "result" themselves.
		return resp;
	}

	/** the customer posts a job-12 requirement in city 2 (dispatched to 刘师傅); its id */
	static long requirement(String customer, String address) throws Exception {
		return requirement(customer, address, -1);
	}

	/** the same, paid partly with the customer's coupon when it is not -1 */
	static long requirement(String customer, String address, long coupon) throws Exception {
		JsonArray options = new JsonArray();
		options.add(body("text", "服务地址", "value", address, "type", 1));
		options.add(body("text", "房屋面积", "value", "60平米以下", "type", 3));
		options.add(body("text", "备注", "value", "周末上门", "type", 2));
		// With coupon -1 the "couponId" key is left out rather than sent as -1. The options go as
		// a JSON string, not as a nested array.
		JsonObject resp = coupon == -1
				? as(customer, "/ttapi/c/v1_1/requirement/add_req", "jobId", 12, "cityId", 2, "title", "日常保洁",
						"customOptions", options.toString())
				: as(customer, "/ttapi/c/v1_1/requirement/add_req", "jobId", 12, "cityId", 2, "title", "日常保洁",
						"customOptions", options.toString(), "couponId", coupon);
		return resp.getAsJsonObject("result").get("id").getAsLong();
	}

	/** 刘师傅 bids on it through the server and the customer hires him */
	static void hire(String customer, long requirementId) throws Exception {
		// The bid comes before the hire, so that an offer from this provider exists to employ.
		as(GZ, "/ttapi/p/v1_1/requirement/bid_requirement", "requirementId", requirementId, "price", 120, "priceRemark", "");
		as(customer, "/ttapi/c/v1_1/requirement/employ_sp", "requirementId", requirementId, "spUserId", GZ_ID);
	}

	static int credit(long userId) {
		// The stub server changes the state on its own threads, so reads hold its lock.
		synchronized (state()) {
			return state().user(userId).credit;
		}
	}

	static State.Bid bid(long requirementId, long spUserId) {
		synchronized (state()) {
			return state().bid(requirementId, spUserId);
		}
	}

	/** logs in as the user does and keeps the main screen's controller (for resume and new intents) */
	static ActivityController<MainActivity> provider(String phone) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone_et, phone);
		type(login, R.id.login_pwd_dt, "123456");
		click(login, R.id.login_btn);
		CityActivity city = next(CityActivity.class);
		click(city, R.id.back_btn);
		// The main screen is built from the intent the app started, so it sees the extras the
		// login flow set. The controller is returned so tests can drive its lifecycle.
		return Robolectric.buildActivity(MainActivity.class, nextIntent(MainActivity.class)).setup();
	}

	/** the intent of the next activity of that class the app started */
	static Intent nextIntent(final Class<? extends Activity> cls) throws Exception {
		// A one-slot array, because the lambda cannot assign a local. Started intents of other
		// classes, and implicit ones with no component, are taken off the queue and lost.
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (i != null && (i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName()))) {
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			started[0] = i;
			return i != null;
		});
		return started[0];
	}

	/** taps the side-menu item with that fragment tag */
	static void menu(MainActivity main, String tag) {
		for (ResideMenuItem item : main.getResideMenu().getMenuItems()) {
			if (tag.equals(item.getTag())) {
				item.performClick();
				// Idling the main looper lets the fragment change from the click happen before
				// returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + tag);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** the view of a list row as the list shows it (position counts the list's header) */
	static View row(ListView list, int position) {
		// The adapter is the header wrapper, so position 0 is the header. A null convertView
		// builds a fresh view, not the one on screen.
		ListAdapter a = list.getAdapter();
		return a.getView(position, null, list);
	}

	/** the list's own adapter behind its header wrapper */
	static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Counts taken from this adapter leave out header and footer rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the last shown dialog that contains a view with that text */
	static Dialog dialogWith(final String text) throws Exception {
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			// The list is copied and searched newest first. Dialogs already dismissed are skipped
			// even when they hold the same text.
			List<Dialog> shown = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (shown.get(i).isShowing() && find(shown.get(i).getWindow().getDecorView(), text) != null) {
					found[0] = shown.get(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** taps the view with that text inside the dialog */
	static void tap(Dialog dialog, String text) {
		View v = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(View root, String text) {
		// The whole text must match. The search is depth-first, returns the first hit in child
		// order, and gives null when there is none.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** a stored push notice for the account, as the push receiver stores it */
	static void notice(long accountId, int type, long requirementId, String title, String description) {
		PushMsgBean p = new PushMsgBean();
		p.setTitle(title);
		p.setContent(description);
		// The id goes in under both "requirementId" and "requirementIds". Only numbers are spliced
		// into this JSON, so the title and description need no escaping here.
		p.setJson("{\"data\":{\"type\":" + type + ",\"requirementId\":" + requirementId + ",\"requirementIds\":"
				+ requirementId + "}}");
		p.setDatetime(System.currentTimeMillis());
		// The notice is stored under the account id as text, so only that account's message list
		// shows it.
		SQLiteUtils.getInstance(RuntimeEnvironment.getApplication()).insertOnlyClassData(p, "push_tab", String.valueOf(accountId));
	}
}
