/*
 * Tests the app's background behaviour under Robolectric against the stub server's shared state
 * from JobTestSupport: push binding and unbinding, push delivery, timed account reload, the image
 * pack download, remote picture loading and HTTP error handling. Helpers build push broadcasts the
 * way the app's receiver reads them, post requirements straight through the server API, and search
 * view trees for texts or pictures. Tests drive screens with login, click and next, and poll with
 * waitFor while idling the main looper so queued work runs. Every read or change of the server
 * state here happens inside synchronized(state()).
 */
package com.evrovex.thumbtack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.evrovex.thumbtack.activity.CityActivity;
import com.evrovex.thumbtack.activity.LoginActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.activity.RequirementDetailActivity;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.db.PushMsgTabUtil;
import com.evrovex.thumbtack.db.SQLiteUtils;
import com.evrovex.thumbtack.service.DownloadImageService;
import com.evrovex.thumbtack.utils.AsynLoadImageUtil;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.NotificationEngine;
import com.evrovex.thumbtack.utils.PreferenceUtils;
import com.evrovex.thumbtack.widget.CircularImageView;
import com.evrovex.thumbtack.widget.NetworkCircleImageView;
import com.google.gson.JsonObject;

import stubserver.State;

/** B1..B6: the jobs that run without a screen of their own. */
public class BackgroundJobsTest extends JobTestSupport {

	// ids MainActivity gives its side-menu items
	private static final int ITEM_REQU = -1617323624, ITEM_MSG = -1617323627, ITEM_SETTING = -1617323628;

	/**
	 * Robolectric's application for the running test; used for preferences, broadcasts and system
	 * services.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Looks the user up under the same lock the tests hold when they change the server state.
	 */
	private static State.User user(String phone) {
		synchronized (state()) {
			return state().userByPhone(phone);
		}
	}

	/** Posts a requirement for job 12 as the customer does on another device; returns its id. */
	private static long postRequirement(String phone) throws Exception {
		// Logs in through the API with the digest of the fixed password 123456, the same password
		// the tests give login().
		JsonObject login = new JsonObject();
		login.addProperty("account", phone);
		login.addProperty("password", State.digest("123456"));
		JsonObject req = new JsonObject();
		// The session from the login answer authorises add_req; the returned id is the
		// requirementId the push helpers send.
		req.addProperty("session", api("/ttuser/v1_1/user/login", login).getAsJsonObject("result").get("session").getAsString());
		req.addProperty("jobId", 12);
		req.addProperty("cityId", 1);
		return api("/ttapi/c/v1_1/requirement/add_req", req).getAsJsonObject("result").get("id").getAsLong();
	}

	/** A push as the push service delivers it to the app's receiver. */
	private static void push(String message, String customContent) {
		// Carries the two extras the receiver reads: the message JSON and, separately, its custom
		// content.
		Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		intent.setPackage(app().getPackageName());
		intent.putExtra("message_string", message);
		intent.putExtra("extra_extra_custom_content", customContent);
		// setPackage restricts delivery to the app itself; idling the main looper runs the
		// receiver before the method returns, so callers can assert at once.
		app().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void push(String title, String description, int type, long requirementId) {
		// The same object goes into the message as custom_content and into the separate extra;
		// type 1002 and id 7 give {"data":{"type":1002,"requirementId":7,"requirementIds":7}}.
		// Title and description are pasted in unescaped, so they must not contain quotes.
		String custom = "{\"data\":{\"type\":" + type + ",\"requirementId\":" + requirementId
				+ ",\"requirementIds\":" + requirementId + "}}";
		push("{\"title\":\"" + title + "\",\"description\":\"" + description + "\",\"custom_content\":" + custom + "}",
				custom);
	}

	private static Notification notification() {
		// Reads the notification posted under id 1357; null when none was posted, which the
		// malformed-push test relies on.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1357);
	}

	private static long accountId() {
		// Id of the logged-in account, which the push-table queries are filtered by.
		return LekuAccountManager.getInstace().getAccountId();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> cls) {
		// Depth-first and pre-order: root itself if it matches, else the first match among
		// children in index order, else null.
		if (cls.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean shows(View root, String text) {
		// Only a TextView whose whole text equals the string counts, and then only if isShown (it
		// and every ancestor visible); a hidden match makes this branch false but the parent keeps
		// searching siblings.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.isShown();
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** whether an image view shows the given picture, maybe scaled (compared by the centre pixel) */
	private static boolean showsPicture(ImageView view, Bitmap picture) {
		// Only a BitmapDrawable can match; any other drawable, or none, gives false.
		Drawable d = view.getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		// Comparing just the centre pixel lets a scaled copy match: a 100x60 bitmap is checked at
		// (50,30) against the source's centre. Two pictures with the same centre colour would also
		// match.
		return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == picture.getPixel(picture.getWidth() / 2,
				picture.getHeight() / 2);
	}

	/** Volley's ImageLoader hands its answers over 100 ms later, by a delayed post on the main looper. */
	private static void waitForPicture(final ImageView view, final Bitmap picture) throws Exception {
		// Each poll moves the main looper clock on by 100 ms, so the delayed hand-over runs before
		// the check.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return showsPicture(view, picture);
		});
	}

	private static Bitmap photo(String name) {
		synchronized (state()) {
			// Decodes the stored bytes afresh on every call; an unknown name gives null bytes and
			// a NullPointerException.
			byte[] bytes = state().photos.get(name);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
	}

	/** Opens the customer's requirement list and waits for the given row. */
	private static ListView requirements(MainActivity main, final String title) throws Exception {
		// The row only appears once the list has loaded from the server, hence the wait.
		click(main, ITEM_REQU);
		final ListView list = (ListView) main.findViewById(R.id.requirement_list);
		waitFor(() -> shows(list, title));
		return list;
	}

	private static View row(ListView list, int position) {
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one; tests use position 1 for the requirement they posted.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void pushBindingIsUploadedAndLogoutUnbindsIt() throws Exception {
		// Login must upload the channel and user ids the push preferences hold and set bind_flag;
		// logging out through settings must clear both on the server and reset the flag.
		final String phone = newCustomer("13300011001");
		MainActivity main = login(phone, "123456");
		// The upload happens asynchronously after login, so wait until the server records a
		// channel.
		waitFor(() -> user(phone).pushChannelId != null);
		SharedPreferences push = app().getSharedPreferences("baidu_pushservice", Context.MODE_PRIVATE);
		assertEquals(push.getString("channel_id", null), user(phone).pushChannelId);
		assertEquals(push.getString("user_id", null), user(phone).pushUserId);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("bind_flag", false));

		click(main, ITEM_SETTING);
		click(main, R.id.exit);
		// The logout confirmation is a dialog, not part of the activity's views.
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_btn).performClick();
		waitFor(() -> user(phone).pushChannelId == null);
		assertNull(user(phone).pushUserId);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("bind_flag", true));
		assertNotNull(next(LoginActivity.class));
	}

	@Test
	public void failedBindAndUnbindAnswersLeaveTheBoundFlag() {
		// Bind and unbind answers carrying a non-zero error_msg must leave bind_flag as it was.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		Intent bind = new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app().getPackageName())
				.putExtra("method", "method_bind").putExtra("error_msg", 30607).putExtra("request_id", "1");
		app().sendBroadcast(bind);
		shadowOf(Looper.getMainLooper()).idle();
		// contains, not getBoolean: a failed bind must not even write false.
		assertFalse(prefs.contains("bind_flag"));
		// a failed bind with ids still uploads nothing (no account is loaded: an upload would throw)
		app().sendBroadcast(bind.putExtra("app_id", "1").putExtra("user_id", "2").putExtra("channel_id", "3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("bind_flag"));

		// commit writes synchronously, so the receiver reads true.
		prefs.edit().putBoolean("bind_flag", true).commit();
		app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app().getPackageName())
				.putExtra("method", "method_unbind").putExtra("error_msg", 30607).putExtra("request_id", "4"));
		shadowOf(Looper.getMainLooper()).idle();
		// The failed unbind leaves the earlier true in place.
		assertTrue(prefs.getBoolean("bind_flag", false));
	}

	@Test
	public void pushInTheBackgroundIsStoredAndItsNotificationLeadsToTheMarkedRequirement() throws Exception {
		String phone = newCustomer("13300011021");
		long requirement = postRequirement(phone);
		login(phone, "123456");
		// No foreground task is set here, unlike the later tests, so the push is stored and
		// notified.
		push("新报价", "您的需求有了新的报价", 1002, requirement);
		assertEquals(1, PushMsgTabUtil.getPushMsg(1002, accountId()).size());
		Notification notification = notification();
		assertEquals("新报价", shadowOf(notification).getContentTitle());
		assertEquals("您的需求有了新的报价", shadowOf(notification).getContentText());

		// getSavedIntent is the intent wrapped in the notification's PendingIntent; it carries the
		// PushMsgBean.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1002, ((PushMsgBean) open.getSerializableExtra("pushMsg")).getData_type());
		// Opening MainActivity with that intent, then the side menu via back_btn, must show the
		// new-item marker on the requirement entry and on the row.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		click(main, R.id.back_btn);
		assertEquals(View.VISIBLE, main.findViewById(ITEM_REQU).findViewById(R.id.iv_new_tip).getVisibility());
		ListView list = requirements(main, "日常保洁");
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_new_tip).getVisibility());
		list.performItemClick(row(list, 1), 1, 0);
		assertNotNull(next(RequirementDetailActivity.class));
		// Opening the marked requirement removes its stored push rows for this type and account.
		assertTrue(PushMsgTabUtil.getPushMsg(1002, accountId()).isEmpty());
	}

	@Test
	public void pushWithTheAppInFrontRefreshesTheOpenNoticeList() throws Exception {
		String phone = newCustomer("13300011022");
		synchronized (state()) {
			// Changed before login so the account the app loads has this type.
			user(phone).userType = 7;
		}
		MainActivity main = login(phone, "123456");
		click(main, ITEM_MSG);
		// A running task topped by MainActivity makes the app count as being in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app(), MainActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

		push("新需求", "附近有新的保洁需求", 1006, 9001);
		final View list = main.findViewById(R.id.message_list);
		waitFor(() -> shows(list, "附近有新的保洁需求"));
		assertEquals(1, PushMsgTabUtil.getUnreadPushMsg(1006).size());
		// In front, the push updates the open list and still notifies, but the notification's
		// intent carries no pushMsg.
		assertNull(shadowOf(notification().contentIntent).getSavedIntent().getSerializableExtra("pushMsg"));
	}

	@Test
	public void pushWithTheAppInFrontIsBroadcastToTheAppAlone() throws Exception {
		login(newCustomer("13300011024"), "123456");
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app(), MainActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		push("新需求", "附近有新的保洁需求", 1006, 9001);
		Intent sent = null;
		// Keeps the last PUSH_MSG broadcast seen; it must be limited to the app's own package.
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if ("com.evrovex.thumbtack.PUSH_MSG".equals(i.getAction())) {
				sent = i;
			}
		}
		assertNotNull(sent);
		assertEquals(app().getPackageName(), sent.getPackage());
	}

	@Test
	public void emptyOrMalformedPushesAreDroppedAndPlainNoticesOnlyNotified() throws Exception {
		login(newCustomer("13300011023"), "123456");
		// An empty message and one lacking description and custom content are both dropped without
		// a notification.
		push("", "");
		push("{\"title\":\"缺少内容\"}", "");
		assertNull(notification());

		// An empty title falls back to a default title; the notice is typed 5001 and nothing is
		// stored for the account.
		push("{\"title\":\"\",\"description\":\"系统维护通知\",\"custom_content\":{}}", "{}");
		assertEquals("你有新的通知(一呼就应)", shadowOf(notification()).getContentTitle());
		assertEquals("系统维护通知", shadowOf(notification()).getContentText());
		assertEquals(5001, ((PushMsgBean) shadowOf(notification().contentIntent).getSavedIntent()
				.getSerializableExtra("pushMsg")).getData_type());
		assertTrue(PushMsgTabUtil.getPushMsg(" where accountId=" + accountId()).isEmpty());
	}

	@Test
	public void accountIsReloadedWhenTheMenuOpensHalfAnHourAfterTheLastRefresh() throws Exception {
		String phone = newCustomer("13300011031");
		MainActivity main = login(phone, "123456");
		// The name as loaded at login, before the server's copy is changed.
		String before = user(phone).name;
		synchronized (state()) {
			user(phone).name = "改过的昵称";
		}
		// last refreshed 29 minutes ago: opening the side menu keeps the stored account
		LekuAccountManager.getInstace().setUpdateInfoTime(System.currentTimeMillis() - 29 * 60 * 1000);
		click(main, R.id.back_btn);
		// The sleep gives a wrongly started reload time to finish before idling, so the assertion
		// would catch it.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, storedName());

		// This click closes the menu, so the next one opens it again with the 31-minute-old time.
		click(main, R.id.back_btn);
		LekuAccountManager.getInstace().setUpdateInfoTime(System.currentTimeMillis() - 31 * 60 * 1000);
		click(main, R.id.back_btn);
		waitFor(() -> "改过的昵称".equals(storedName()));
	}

	private static String storedName() {
		// The account table holds the stored account; its first row is read.
		List<Object> rows = SQLiteUtils.getInstance(app()).query("account", ServerBean.class, null, null, null);
		return ((ServerBean) rows.get(0)).getBaseInfo().getName();
	}

	@Test
	public void jobImagePackIsDownloadedAndUnzippedForTheRequirementIcons() throws Exception {
		// External storage must report mounted for the pack to be unzipped there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String phone = newCustomer("13300011041");
		postRequirement(phone);
		MainActivity main = login(phone, "123456");
		final Intent[] started = new Intent[1];
		// Robolectric records the service start instead of running it, so the test builds and runs
		// the IntentService itself.
		waitFor(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
		String version;
		synchronized (state()) {
			version = state().jobImagesVersion;
		}
		assertEquals(version, started[0].getStringExtra("ver"));
		Robolectric.buildIntentService(DownloadImageService.class, started[0]).create().handleIntent();
		// The pack's version is saved only after the download and unzip.
		assertEquals(version, PreferenceUtils.getStringVal("imgs_ver", ""));
		// The unzipped icon for job 12 is named after the job id.
		final Bitmap icon = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "leku/imgs/zip/12.png").getPath());
		assertNotNull(icon);

		final ListView list = requirements(main, "日常保洁");
		// The requirement row for job 12 must show the unzipped icon.
		waitFor(() -> showsPicture((ImageView) row(list, 1).findViewById(R.id.server_class_img), icon));

		// the next start finds the pack current and downloads nothing
		Robolectric.buildActivity(MainActivity.class).setup();
		// Lets any startup requests finish before checking that no second download was started.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void remoteImagesLoadFromThePhotoHost() throws Exception {
		String phone = newCustomer("13300011051");
		long requirement = postRequirement(phone);
		synchronized (state()) {
			// The account's head picture is a photo served by the stub server.
			user(phone).headPic = server.getBaseUrl() + "/download-image.cgi?sp2002.png";
			// Gives the requirement a bid from 2001 so the detail screen lists a bidder whose
			// picture the test expects to be sp2001.
			State.Bid bid = state().bid(requirement, 2001);
			bid.status = 20;
			bid.price = 120;
			bid.bidTime = System.currentTimeMillis();
		}
		MainActivity main = login(phone, "123456");
		// The head picture in the side menu, loaded from headPic.
		final CircularImageView head = find(main.getResideMenu(), CircularImageView.class);
		final Bitmap sp2002 = photo("sp2002.png");
		waitForPicture(head, sp2002);

		ListView list = requirements(main, "日常保洁");
		list.performItemClick(row(list, 1), 1, 0);
		RequirementDetailActivity detail = next(RequirementDetailActivity.class);
		final View bidders = detail.findViewById(R.id.servers_listview);
		final Bitmap sp2001 = photo("sp2001.png");
		// The bidder row is built only after the detail answer arrives, so wait for the view
		// before waiting for its picture.
		waitFor(() -> find(bidders, NetworkCircleImageView.class) != null);
		waitForPicture(find(bidders, NetworkCircleImageView.class), sp2001);
	}

	@Test
	public void expiredSessionLeadsToTheLoginScreenWhereLoggingInAgainWorks() throws Exception {
		final String phone = newCustomer("13300011061");
		MainActivity main = login(phone, "123456");
		synchronized (state()) {
			// Dropping every session that maps to the user makes the app's session invalid on its
			// next request.
			state().sessions.values().removeIf(id -> id == user(phone).id);
		}
		click(main, ITEM_REQU);
		// The next request fails as expired: a toast, then the login screen.
		waitForToast(main.getString(R.string.long_time_to_leave));
		LoginActivity login = next(LoginActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Only that one login screen is started.
		assertNull(shadowOf(app()).getNextStartedActivity());

		type(login, R.id.login_phone_et, phone);
		type(login, R.id.login_pwd_dt, "123456");
		click(login, R.id.login_btn);
		// After login the city screen comes first; leaving it leads to MainActivity.
		click(next(CityActivity.class), R.id.back_btn);
		assertNotNull(next(MainActivity.class));
		synchronized (state()) {
			// Logging in again registers a new session for the same user.
			assertTrue(state().sessions.containsValue(user(phone).id));
		}
	}

	@Test
	public void otherHttpErrorsKeepTheAccountAndShowTheirOwnTip() throws Exception {
		MainActivity main = login(newCustomer("13300011062"), "123456");
		// 404 and 500 each map to their own tip; neither logs the account out or opens another
		// screen.
		main.showNetWorkError(new VolleyError(new NetworkResponse(404, new byte[0], Collections.<String, String> emptyMap(), false)));
		assertEquals(main.getString(R.string.requst_error), ShadowToast.getTextOfLatestToast());
		main.showNetWorkError(new VolleyError(new NetworkResponse(500, new byte[0], Collections.<String, String> emptyMap(), false)));
		assertEquals(main.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
		assertTrue(LekuAccountManager.getInstace().getLoginStatus());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
