/*
 * Robolectric tests that drive the customer screens through logging in, the Home grid, the search,
 * the generated requirement form and the requirement list, against the stub server started by
 * JobTestSupport. Each test registers a customer through the server endpoint, logs in through the
 * real login and city screens, then taps views and waits on the main looper for answers. Server
 * state is read under synchronized(state()) because server threads change it, and it is changed
 * either through api() calls or under that same lock. A session exists only after login, so redeem
 * and addRequirement must run after it. The private helpers find views by class or text, click
 * adapter rows by data index, and skip header and footer rows.
 */
package com.evrovex.thumbtack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evrovex.thumbtack.activity.CityActivity;
import com.evrovex.thumbtack.activity.LoginActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.activity.PostRequirementActivity2;
import com.evrovex.thumbtack.activity.RequirementDetailActivity;
import com.evrovex.thumbtack.activity.SearchIndustryResultActivity;
import com.evrovex.thumbtack.activity.SearchJobActivity;
import com.evrovex.thumbtack.activity.SelIndustryActivity;
import com.evrovex.thumbtack.activity.SelIndustryDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubserver.State;

/** Customer jobs J10-J13: the Home grid, the search, posting a requirement, the requirement list. */
public class CustomerPostJobsTest extends JobTestSupport {

	/** MainActivity's side-menu item 需求 (its fixed id) */
	private static final int MENU_REQUIREMENT = -1617323624;

	@Test
	public void homeGridOfTheChosenCityOpensACategoryOrThePostForm() throws Exception {
		// loginIn, unlike login, picks the named city on the city screen before returning to
		// MainActivity.
		MainActivity main = loginIn(newCustomer("13600000001"), "广州市");
		GridView grid = grid(main);
		assertEquals(Arrays.asList("家政服务", "日常保洁", "搬家运输"), items(grid));

		// Tile 2 is the third tile, so this tap opens that category's job list.
		clickItem(grid, 2);
		// a second tap within a second of the last one is ignored
		clickItem(grid, 1);
		// startedIntent pops started intents until it finds one for SelIndustryDetailActivity,
		// without building it. assertNothingOpened then drains the rest, so a screen opened by the
		// ignored second tap would fail the test.
		Intent started = startedIntent(SelIndustryDetailActivity.class);
		assertNothingOpened();
		// This is built from the raw intent rather than next's parcelled copy. Its list fills from
		// a server answer, hence the wait.
		ListView jobs = (ListView) Robolectric.buildActivity(SelIndustryDetailActivity.class, started).setup().get()
				.findViewById(R.id.listview);
		waitFor(() -> items(jobs).size() > 0);
		assertEquals(Arrays.asList("居民搬家"), items(jobs));

		// Sleeping past the one-second guard makes the next tap count.
		Thread.sleep(1100);
		clickItem(grid, 1);
		assertEquals(Arrays.asList("服务地址 *", "房屋面积 *", "清洁项目", "现场照片", "备注"),
				questions(next(PostRequirementActivity2.class)));
	}

	@Test
	public void searchSuggestsAKeywordWhoseSeveralHitsAreListed() throws Exception {
		MainActivity main = login(newCustomer("13600000002"), "123456");
		// Called only to wait until Home has its grid adapter before the search field is tapped.
		grid(main);
		click(main, R.id.search_edittext);
		SearchJobActivity search = next(SearchJobActivity.class);
		ListView suggestions = (ListView) search.findViewById(R.id.listview);
		type(search, R.id.search_edittext, "维修");
		waitFor(() -> items(suggestions).size() > 0);
		// The typed word comes first, followed by the matching entries.
		assertEquals(Arrays.asList("维修", "家电维修", "空调维修", "洗衣机维修"), items(suggestions));

		// A keyword with several hits opens the results screen and finishes the search screen.
		clickItem(suggestions, 0);
		ListView hits = (ListView) next(SearchIndustryResultActivity.class).findViewById(R.id.listview);
		assertTrue(search.isFinishing());
		assertEquals(Arrays.asList("家电维修", "空调维修", "洗衣机维修"), items(hits));
		clickItem(hits, 1);
		assertEquals(Arrays.asList("服务地址 *", "故障类型 *", "故障照片"), questions(next(PostRequirementActivity2.class)));
	}

	@Test
	public void searchWithOneHitOpensItDirectlyAndNoHitOrNoTextSaysSo() throws Exception {
		MainActivity main = login(newCustomer("13600000003"), "123456");
		grid(main);
		click(main, R.id.search_edittext);
		SearchJobActivity search = next(SearchJobActivity.class);
		ListView suggestions = (ListView) search.findViewById(R.id.listview);

		// one category: its jobs
		type(search, R.id.search_edittext, "家政");
		// The whole list is compared so that suggestions for an earlier word, if still shown,
		// cannot end the wait.
		waitFor(() -> items(suggestions).equals(Arrays.asList("家政服务")));
		clickItem(suggestions, 0);
		ListView jobs = (ListView) next(SelIndustryDetailActivity.class).findViewById(R.id.listview);
		waitFor(() -> items(jobs).size() > 0);
		assertEquals(Arrays.asList("日常保洁", "深度保洁", "保姆"), items(jobs));
		// With a single category the search screen stays open, unlike the several-hits case.
		assertFalse(search.isFinishing());

		// one job: its form
		type(search, R.id.search_edittext, "保姆");
		waitFor(() -> items(suggestions).equals(Arrays.asList("保姆")));
		clickItem(suggestions, 0);
		assertEquals(Arrays.asList("服务地址 *", "服务时长 *"), questions(next(PostRequirementActivity2.class)));

		// no suggestion: the typed word itself, which finds nothing
		type(search, R.id.search_edittext, "水管");
		waitFor(() -> items(suggestions).equals(Arrays.asList("水管")));
		clickItem(suggestions, 0);
		waitForToast("抱歉，没收到对应的行业");
		// The failed lookup must start none of the lead screens.
		assertNothingOpened();

		// no text: an empty list at once
		type(search, R.id.search_edittext, "");
		// No wait here: the assertion runs right after typing, so clearing the text must empty the
		// list synchronously.
		assertEquals(0, items(suggestions).size());
	}

	@Test
	public void postedRequirementWithPhotoAndCouponIsListedAndReachesTheCitysProvider() throws Exception {
		String phone = newCustomer("13600000004");
		MainActivity main = loginIn(phone, "广州市");
		// This needs the session the login created, because session() looks it up in the server's
		// sessions.
		redeem(phone, "CLEAN10");

		click(main, MENU_REQUIREMENT);
		waitFor(() -> main.findViewById(R.id.requirement_empty_layout) != null
				&& main.findViewById(R.id.requirement_empty_layout).getVisibility() == View.VISIBLE);
		// the requirement tab's own title button (Home's is hidden behind it)
		main.getSupportFragmentManager().findFragmentByTag("requirement").getView().findViewById(R.id.oper_txt).performClick();
		ListView categories = (ListView) next(SelIndustryActivity.class).findViewById(R.id.listview);
		waitFor(() -> items(categories).size() > 0);
		// The index is looked up by label, so the server's category order does not matter.
		clickItem(categories, items(categories).indexOf("家政服务"));
		ListView jobs = (ListView) next(SelIndustryDetailActivity.class).findViewById(R.id.listview);
		waitFor(() -> items(jobs).size() > 0);
		clickItem(jobs, items(jobs).indexOf("日常保洁"));
		PostRequirementActivity2 post = next(PostRequirementActivity2.class);
		ViewGroup form = form(post);
		ProgressBar steps = (ProgressBar) post.findViewById(R.id.progress_bar);

		((EditText) find(row(form, 0), EditText.class)).setText("天河路1号");
		RadioGroup area = (RadioGroup) find(row(form, 1), RadioGroup.class);
		((RadioButton) area.getChildAt(1)).performClick();
		// The expected 40, and 60 after the photo, equal 2/5 and 3/5 of this job's five questions.
		assertEquals(40, steps.getProgress());

		// the photo: picked from the gallery, shown and uploaded to the photo host
		ViewGroup photoRow = row(form, 3);
		// Tapping the row's image opens a dialog; its select button starts the gallery pick.
		find(photoRow, ImageView.class).performClick();
		clickId(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.select_btn);
		// pickPhoto answers the pick request and waits until an upload reaches the server state.
		byte[] png = pickPhoto(post);
		// The progress changes only after the asynchronous upload answer arrives.
		waitFor(() -> steps.getProgress() == 60);
		String photoUrl = ((com.evrovex.thumbtack.widget.CustomLinearLayout) photoRow).getValue();
		// The photo's key is the query after '?'; for example "…download-image.cgi?x" gives "x".
		String photoName = photoUrl.substring(photoUrl.indexOf('?') + 1);
		assertTrue(photoUrl.startsWith(server.getBaseUrl() + "/download-image.cgi?"));
		assertTrue(Arrays.equals(png, state().photos.get(photoName)));

		// the coupon is offered and used
		click(post, R.id.opt_btn);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "使用");
		ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Exactly one coupon, the one redeemed above.
		assertEquals(1, coupons.getAdapter().getCount());
		coupons.performItemClick(coupons.getAdapter().getView(0, null, coupons), 0, 0);
		waitForToast("成功发布需求");

		// lastOf returns this user's last requirement in the server's list order.
		State.Requirement posted = lastOf(phone);
		synchronized (state()) {
			assertEquals(12, posted.jobId);
			assertEquals(2, posted.cityId);
			assertEquals(10.0, posted.couponAmount, 0);
			// Only three of the five questions were answered, and the three options keep form
			// order: address, area, photo URL.
			assertEquals(3, posted.options.size());
			assertEquals("天河路1号", posted.options.get(0).getAsJsonObject().get("value").getAsString());
			assertEquals("60-100平米", posted.options.get(1).getAsJsonObject().get("value").getAsString());
			assertEquals(photoUrl, posted.options.get(2).getAsJsonObject().get("value").getAsString());
		}

		// back on MainActivity (singleTop), on the requirement tab, which lists it
		Intent back = startedIntent(MainActivity.class);
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(main);
		host.callActivityOnNewIntent(main, back);
		host.callActivityOnResume(main);
		ListView list = (ListView) main.findViewById(R.id.requirement_list);
		waitFor(() -> items(list).size() == 1);
		assertEquals("日常保洁", items(list).get(0));
		// The coupon marker shows because the requirement was posted with a coupon amount.
		assertEquals(View.VISIBLE, itemView(list, 0).findViewById(R.id.coupon).getVisibility());

		// the Guangzhou provider of this job sees it, the Shenzhen one does not
		assertTrue(providerSees("13900000005", posted.id));
		assertFalse(providerSees("13900000001", posted.id));
	}

	@Test
	public void homeTappedAfterAPostLedToTheRequirementTabShowsHomeAgain() throws Exception {
		MainActivity main = login(newCustomer("13620000001"), "123456");
		// what PostRequirementActivity2.goMainAct sends once a requirement is posted
		Intent back = new Intent(main, MainActivity.class).putExtra("tag", "requirement");
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(main);
		host.callActivityOnNewIntent(main, back);
		host.callActivityOnResume(main);
		// Idling lets the fragment change requested by the intent commit before visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("requirement").isVisible());

		click(main, -1617323623); // the side menu's 首页, shown before the post
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("homepage").isVisible());
	}

	@Test
	public void emptyRequiredAnswerIsNamedAndNothingIsSentAndADeclinedCouponStaysUnused() throws Exception {
		String phone = newCustomer("13600000005");
		MainActivity main = login(phone, "123456");
		// With a coupon held, each submit first asks whether to use it.
		redeem(phone, "NEW20");
		clickItem(grid(main), 3); // 空调维修
		PostRequirementActivity2 post = next(PostRequirementActivity2.class);
		ViewGroup form = form(post);
		// The count is taken before the rejected attempts, to prove they sent nothing.
		int before = requirementsOf(phone);

		click(post, R.id.opt_btn);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不使用");
		// The toast is read at once, so the empty-answer check runs synchronously on submit.
		assertEquals("服务地址处不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) find(row(form, 0), EditText.class)).setText("宝安路2号");
		click(post, R.id.opt_btn);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不使用");
		assertEquals("故障类型处不能为空", ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any stray request time to reach the server before the recount.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, requirementsOf(phone));

		((RadioButton) ((RadioGroup) find(row(form, 1), RadioGroup.class)).getChildAt(0)).performClick();
		click(post, R.id.opt_btn);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不使用");
		waitForToast("成功发布需求");
		assertEquals(before + 1, requirementsOf(phone));
		State.Requirement posted = lastOf(phone);
		synchronized (state()) {
			assertEquals(21, posted.jobId);
			assertEquals(0.0, posted.couponAmount, 0);
			// Declining leaves every coupon of this user unused.
			for (State.Coupon c : state().coupons) {
				if (c.userId == posted.userId) assertFalse(c.used);
			}
		}
	}

	@Test
	public void requirementListPagesRefreshesAndOpensADetail() throws Exception {
		String phone = newCustomer("13600000006");
		MainActivity main = login(phone, "123456");
		List<Long> ids = new ArrayList<Long>();
		// 21 requirements are posted through the server, one more than the first page of 20 shown
		// below.
		for (int i = 1; i <= 21; i++) ids.add(addRequirement(phone, "需求" + i));
		synchronized (state()) {
			// The newest is given the status the list shows with the hired image, as asserted on
			// row 0.
			state().requirement(ids.get(20)).status = 100;
		}

		click(main, MENU_REQUIREMENT);
		waitFor(() -> main.findViewById(R.id.requirement_list) != null);
		ListView list = (ListView) main.findViewById(R.id.requirement_list);
		// The first page is newest first, 需求21 down to 需求2.
		waitFor(() -> items(list).size() == 20);
		assertEquals("需求21", items(list).get(0));
		assertEquals("需求2", items(list).get(19));
		ImageView hired = (ImageView) itemView(list, 0).findViewById(R.id.requirement_state_img);
		// getCreatedFromResId names the resource the drawable was loaded from.
		assertEquals(R.drawable.requirement_hired, shadowOf(hired.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, itemView(list, 1).findViewById(R.id.requirement_state_img).getVisibility());

		// load more: the last one
		View footer = footer(list);
		// The footer shows while more rows remain, and hides once the 21st row has loaded.
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitFor(() -> items(list).size() == 21);
		assertEquals("需求1", items(list).get(20));
		assertEquals(View.GONE, footer.getVisibility());

		// pull to refresh: a new one on top
		addRequirement(phone, "需求22");
		// A pull reloads only the first page: 需求22 goes on top and the list shrinks back to 20
		// rows.
		pull(list);
		waitFor(() -> items(list).get(0).equals("需求22"));
		assertEquals(20, items(list).size());

		// After the refresh the rows run 需求22, 需求21, 需求20, so index 2 is 需求20.
		clickItem(list, 2);
		TextView state = (TextView) next(RequirementDetailActivity.class).findViewById(R.id.requirement_state);
		waitFor(() -> state.getText().toString().equals("未来24小时内，我们将为您寻找专业的[需求20]服务提供商"));
	}

	@Test
	public void resumeAfterPagingShowsEachRowOnceAndNoMoreStopsTheFooter() throws Exception {
		String phone = newCustomer("13600000007");
		MainActivity main = login(phone, "123456");
		for (int i = 1; i <= 21; i++) addRequirement(phone, "需求" + i);
		click(main, MENU_REQUIREMENT);
		waitFor(() -> main.findViewById(R.id.requirement_list) != null);
		ListView list = (ListView) main.findViewById(R.id.requirement_list);
		waitFor(() -> items(list).size() == 20);
		footer(list).performClick();
		waitFor(() -> items(list).size() == 21);

		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(main);
		// Resuming reloads the first page, so the 21 paged rows become 20, none shown twice.
		host.callActivityOnResume(main);
		waitFor(() -> items(list).size() == 20);
		assertEquals("需求21", items(list).get(0));

		// a load-more tap while a refresh is under way: nothing more is counted yet
		pull(list);
		footer(list).performClick();
		assertEquals("没有更多需求了", ShadowToast.getTextOfLatestToast());
		// The footer keeps its load-more text instead of hiding.
		assertNotNull(find(footer(list), "查看更多"));
	}

	// ---- helpers ----

	/** Logs in as LoginActivity does and picks a city on the city screen. */
	private static MainActivity loginIn(String phone, String city) throws Exception {
		// This is the same as login, but with the password newCustomer registers, plus a city
		// choice.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone_et, phone);
		type(login, R.id.login_pwd_dt, "123456");
		click(login, R.id.login_btn);
		CityActivity cityScreen = next(CityActivity.class);
		ListView cities = (ListView) cityScreen.findViewById(R.id.listview);
		// The city list comes from the server, so the wait lasts until it contains the city.
		waitFor(() -> items(cities).contains(city));
		clickItem(cities, items(cities).indexOf(city));
		click(cityScreen, R.id.back_btn);
		return next(MainActivity.class);
	}

	private static GridView grid(MainActivity main) throws Exception {
		// Both the view and its adapter are awaited, because the grid is filled from a server
		// answer.
		waitFor(() -> main.findViewById(R.id.services) != null
				&& ((GridView) main.findViewById(R.id.services)).getAdapter() != null);
		return (GridView) main.findViewById(R.id.services);
	}

	private static ViewGroup form(PostRequirementActivity2 post) throws Exception {
		waitFor(() -> post.findViewById(R.id.container) != null);
		// the coupons are asked for beside the survey
		Thread.sleep(500);
		// Idling delivers the answers that arrived during the sleep before the form is used.
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewGroup) post.findViewById(R.id.container);
	}

	/**
	 * The form's rows are the container's direct children.
	 */
	private static ViewGroup row(ViewGroup form, int index) {
		return (ViewGroup) form.getChildAt(index);
	}

	/** The question titles of the generated form. */
	private static List<String> questions(PostRequirementActivity2 post) throws Exception {
		ViewGroup form = form(post);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < form.getChildCount(); i++) {
			// find searches depth first with the row itself first, so the first TextView reached
			// is taken as the title.
			out.add(((TextView) find(row(form, i), TextView.class)).getText().toString());
		}
		return out;
	}

	/** Answers the gallery request with a PNG file; returns its bytes. */
	private static byte[] pickPhoto(Activity activity) throws Exception {
		// This pops the gallery request the select button started; the test fails if none was
		// started.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// An 8x8 bitmap is written as a PNG into the cache directory, and its file URI becomes the
		// pick result.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> uploaded() != null);
		// The stored bytes are returned so the caller can compare them with the server copy.
		return uploaded();
	}

	/**
	 * Returns the first stored photo whose key starts with "p", in the map's iteration order, or
	 * null while none is stored.
	 */
	private static byte[] uploaded() {
		synchronized (state()) {
			for (Map.Entry<String, byte[]> e : state().photos.entrySet()) {
				if (e.getKey().startsWith("p")) return e.getValue();
			}
			return null;
		}
	}

	/** Data rows of a list or grid: the first text of each row's view. */
	private static List<String> items(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		// An empty result without an adapter lets size-based waits poll before the data arrives.
		if (adapter == null) return out;
		int headers = 0, footers = 0;
		if (adapter instanceof HeaderViewListAdapter) {
			headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
			footers = ((HeaderViewListAdapter) adapter).getFootersCount();
		}
		// Header and footer rows are skipped; for example 1 header, 20 rows and 1 footer give a
		// count of 22, and i runs from 1 to 20.
		for (int i = headers; i < adapter.getCount() - footers; i++) {
			// getView builds a fresh row view, whose first TextView found depth first gives the
			// label.
			out.add(((TextView) find(adapter.getView(i, null, list), TextView.class)).getText().toString());
		}
		return out;
	}

	private static int headers(AdapterView<?> list) {
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount() : 0;
	}

	private static View itemView(AdapterView<?> list, int index) {
		// index counts data rows only; the header count is added to reach the adapter position.
		return ((ListAdapter) list.getAdapter()).getView(index + headers(list), null, list);
	}

	private static void clickItem(AdapterView<?> list, int index) {
		int position = index + headers(list);
		// The adapter position and its item id are passed as a real tap would pass them, then the
		// looper runs the work the tap posted.
		list.performItemClick(itemView(list, index), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first view of that class in preorder, the root included, or null.
	 */
	private static View find(View root, Class<?> type) {
		if (type.isInstance(root)) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Only an exact full-text match counts.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void clickText(View root, String text) {
		View view = find(root, text);
		// The message names the text that was not found.
		assertNotNull(text, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickId(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fails if the app has started one of the screens a search or a Home tile leads to. */
	private static void assertNothingOpened() {
		List<String> leads = Arrays.asList(SelIndustryDetailActivity.class.getName(), PostRequirementActivity2.class.getName(),
				SearchIndustryResultActivity.class.getName());
		Intent intent;
		// Every started intent is consumed; intents with no component are let through.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			assertFalse(intent.toString(), intent.getComponent() != null && leads.contains(intent.getComponent().getClassName()));
		}
	}

	/** The intent of the next activity the app starts, not built. */
	private static Intent startedIntent(Class<?> cls) throws Exception {
		// A one-slot array carries the match out of the lambda.
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents for other classes are discarded on the way.
			while (intent != null && !cls.getName().equals(intent.getComponent().getClassName())) {
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			started[0] = intent;
			return intent != null;
		});
		return started[0];
	}

	private static String session(String phone) {
		synchronized (state()) {
			long id = state().userByPhone(phone).id;
			// Returns the session key mapped to this user's id, or null before any login.
			for (Map.Entry<String, Long> e : state().sessions.entrySet()) {
				if (e.getValue() == id) return e.getKey();
			}
			return null;
		}
	}

	private static void redeem(String phone, String code) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("session", session(phone));
		body.addProperty("code", code);
		// A code of 0 is taken as success.
		assertEquals(0, api("/ttcoupon/v1_1/coupon/cash_coupon", body).get("code").getAsInt());
	}

	/** A requirement of a job no seeded provider serves, posted through the server's endpoint. */
	private static long addRequirement(String phone, String title) throws Exception {
		// The requirement is posted with a single address option, whose value is the title.
		JsonObject body = new JsonObject();
		body.addProperty("session", session(phone));
		body.addProperty("jobId", 22);
		body.addProperty("cityId", 1);
		body.addProperty("title", title);
		body.add("customOptions", JsonParser.parseString("[{\"text\":\"服务地址\",\"value\":\"" + title + "\",\"type\":1}]"));
		JsonObject resp = api("/ttapi/c/v1_1/requirement/add_req", body);
		assertEquals(0, resp.get("code").getAsInt());
		// The server's id of the new requirement is returned, so a test can edit it in state.
		return resp.getAsJsonObject("result").get("id").getAsLong();
	}

	private static State.Requirement lastOf(String phone) {
		synchronized (state()) {
			long id = state().userByPhone(phone).id;
			// Stays null when the user has no requirement.
			State.Requirement last = null;
			for (State.Requirement r : state().requirements) {
				if (r.userId == id) last = r;
			}
			return last;
		}
	}

	private static int requirementsOf(String phone) {
		synchronized (state()) {
			long id = state().userByPhone(phone).id;
			// Counts this user's requirements in the server state under its lock.
			int n = 0;
			for (State.Requirement r : state().requirements) {
				if (r.userId == id) n++;
			}
			return n;
		}
	}

	/** Whether a provider's own requirement list (get_sp_req_list) holds the requirement. */
	private static boolean providerSees(String providerPhone, long requirementId) throws Exception {
		JsonObject login = new JsonObject();
		login.addProperty("account", providerPhone);
		// The digest of the shared test password, sent the way newCustomer registers it.
		login.addProperty("password", State.digest("123456"));
		login.addProperty("type", 1);
		String providerSession = api("/ttuser/v1_1/user/login", login).getAsJsonObject("result").get("session").getAsString();
		JsonObject body = new JsonObject();
		body.addProperty("session", providerSession);
		JsonArray results = api("/ttapi/p/v1_1/requirement/get_sp_req_list", body).getAsJsonObject("result").getAsJsonArray("results");
		// The result is true only if the provider's own list holds the requirement's id.
		for (JsonElement e : results) {
			if (e.getAsJsonObject().get("id").getAsLong() == requirementId) return true;
		}
		return false;
	}
}
