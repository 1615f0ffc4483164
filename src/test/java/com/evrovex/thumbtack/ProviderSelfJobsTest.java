/*
 * Robolectric tests of what a provider reaches from the "Me" tab and the main screen: credit
 * history and its menus, identity and company details, service description edits, evaluations,
 * works photos, and a provider posting a requirement. Data comes from the stub server and each
 * check compares a screen with it. Tests that change the shared server objects (a service, a
 * user's type) put the old values back in finally blocks under the state lock, so later tests see
 * the same fixture.
 */
package com.evrovex.thumbtack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.evrovex.thumbtack.activity.CommentActivity;
import com.evrovex.thumbtack.activity.CreditPointActivity;
import com.evrovex.thumbtack.activity.ItemDetailActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.activity.ModifyServiceActivity;
import com.evrovex.thumbtack.activity.PostRequirementActivity2;
import com.evrovex.thumbtack.activity.SelIndustryDetailActivity;
import com.evrovex.thumbtack.activity.SelfInfoActivity;
import com.evrovex.thumbtack.activity.ServiceDesActivity;
import com.evrovex.thumbtack.activity.ServiceTypeActivity;
import com.evrovex.thumbtack.activity.ShowPhotosActivity;
import com.evrovex.thumbtack.activity.UserShowPhotoActivity;
import com.evrovex.thumbtack.bean.CreditPointBean;
import com.evrovex.thumbtack.utils.LekuAccountManager;

import stubserver.State;

/** Provider jobs from "Me" (J30-J33, J36) and the provider who also becomes a customer (J37). */
public class ProviderSelfJobsTest extends ProviderJobsSupport {

	/** taps a row of the "Me" list */
	private static void me(MainActivity main, int row) {
		// The tab is selected on every call, so me() works from any tab.
		menu(main, "self");
		tapRow((ListView) main.findViewById(R.id.self_list), row);
	}

	/**
	 * getView is called for every position, so rows off the screen are read too.
	 */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	@Test
	public void j30_creditBalanceAndHistoryWithMonthAndCategoryMenus() throws Exception {
		long id = requirement(customer(), "五羊新城16号");
		// GZ bids through the server directly, so the history holds at least one spending entry of
		// type 2.
		as(GZ, "/ttapi/p/v1_1/requirement/bid_requirement", "requirementId", id, "price", 60, "priceRemark", "");
		MainActivity main = provider(GZ).get();
		me(main, 1);
		final CreditPointActivity credits = next(CreditPointActivity.class);
		final ListView list = (ListView) credits.findViewById(R.id.listview);
		// The wait needs both the shown balance to equal the server's and the list to hold more
		// than one entry.
		waitFor(() -> String.valueOf(credit(GZ_ID)).equals(text(credits, R.id.credit_txt)) && list.getCount() > 1);
		int paid = 0;
		for (int i = 0; i < list.getCount(); i++) {
			paid += ((CreditPointBean) list.getItemAtPosition(i)).getType() == 2 ? 1 : 0;
		}
		// At least one entry is of type 2 and at least one is not. This is what makes the pay
		// filter below change the count.
		assertTrue(paid >= 1 && paid < list.getCount());
		// The bid made above is the newest entry, at position 0.
		assertEquals("竞价[日常保洁]", ((CreditPointBean) list.getItemAtPosition(0)).getRemark());

		click(credits, R.id.sort_txt);
		PopupMenu sort = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's click listener is called with the pay item, as a tap on it would.
		shadowOf(sort).getOnMenuItemClickListener().onMenuItemClick(sort.getMenu().findItem(R.id.pay));
		assertEquals(credits.getString(R.string.credit_point_pay), text(credits, R.id.sort_txt));
		assertEquals(paid, list.getCount());

		click(credits, R.id.month_txt);
		PopupMenu month = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(6, month.getMenu().size());
		// Item 1 of the six-item month menu is picked.
		shadowOf(month).getOnMenuItemClickListener().onMenuItemClick(month.getMenu().getItem(1));
		String last = month.getMenu().getItem(1).getTitle().toString();
		// The month label shows the chosen title after the character 年.
		assertEquals(last.substring(last.indexOf('年') + 1), text(credits, R.id.month_txt));
		// Picking a month resets the category filter to all.
		assertEquals(credits.getString(R.string.all), text(credits, R.id.sort_txt));
		// The chosen month has no entries, so the list empties and the no-record view appears.
		waitFor(() -> list.getCount() == 0 && credits.findViewById(R.id.no_record_txt).getVisibility() == View.VISIBLE);
	}

	@Test
	public void j31_identityAndCompanyInfoAndAnItemsDetail() throws Exception {
		// Row 2 opens identity information and row 3 company information for this account.
		MainActivity main = provider("13900000003").get(); // 张师傅 has a company
		me(main, 2);
		SelfInfoActivity identity = next(SelfInfoActivity.class);
		ListView list = (ListView) identity.findViewById(R.id.list_info);
		assertEquals("认证信息", text(identity, R.id.title_txt));
		assertEquals(Arrays.asList("张师傅", "男", "1978-09-02", "440306197809021234", "深圳市宝安区", "已备案"),
				rows(list, R.id.content));
		// Identity rows cannot be edited, so a tap only shows the notice dialog.
		tapRow(list, 3);
		tap(dialogWith("该信息不能自行修改，如需修改请联系客服。"), "知道了");

		Thread.sleep(1100); // the "Me" list takes one tap a second
		me(main, 3);
		SelfInfoActivity company = next(SelfInfoActivity.class);
		list = (ListView) company.findViewById(R.id.list_info);
		assertEquals("公司信息", text(company, R.id.title_txt));
		List<String> contents = rows(list, R.id.content);
		// Position 1 is skipped because it is the logo row, which has no text content.
		assertEquals(Arrays.asList("快修家电服务部", "2010-05-01", "12", "已认证"),
				Arrays.asList(contents.get(0), contents.get(2), contents.get(3), contents.get(4)));
		View reused = list.getAdapter().getView(0, row(list, 1), list); // the logo row's view, scrolled to a text row
		assertEquals(View.VISIBLE, reused.findViewById(R.id.content).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.company_logo_layout).getVisibility());
		tapRow(list, 1); // the logo row has no text detail
		// Tapping the logo row starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		tapRow(list, 0);
		ItemDetailActivity detail = next(ItemDetailActivity.class);
		assertEquals("公司名称", text(detail, R.id.title_txt));
		assertEquals("快修家电服务部", text(detail, R.id.detail_content));
	}

	/** 刘师傅's service description, opened from "Me" → 服务描述 → his only service */
	private static ServiceDesActivity serviceDescription() throws Exception {
		// For GZ, row 3 opens the service types, while in j31 the same row opened company
		// information. The "Me" rows depend on the account.
		me(provider(GZ).get(), 3);
		ServiceTypeActivity types = next(ServiceTypeActivity.class);
		tapRow((ListView) types.findViewById(R.id.service_list), 0);
		return next(ServiceDesActivity.class);
	}

	@Test
	public void j32_viewAndEditTheServiceDescription() throws Exception {
		// s is the server's own object, so the asserts below see the app's edits in it and the
		// finally block can put them back.
		State.Service s = state().user(GZ_ID).services.get(0);
		String name = s.serviceName, description = s.description;
		int type = s.serviceType;
		try {
			ServiceDesActivity des = serviceDescription();
			ListView list = (ListView) des.findViewById(R.id.list_info);
			assertEquals(Arrays.asList(name, des.getString(R.string.service_type_1), description),
					rows(list, R.id.content));
			tapRow(list, 2);
			ItemDetailActivity detail = next(ItemDetailActivity.class);
			assertEquals("服务描述", text(detail, R.id.title_txt));
			assertEquals(description, text(detail, R.id.detail_content));

			click(des, R.id.oper_txt);
			// The intent is kept so ModifyServiceActivity can be built from it and its result
			// handed back for that same intent.
			Intent edit = nextIntent(ModifyServiceActivity.class);
			ModifyServiceActivity modify = Robolectric.buildActivity(ModifyServiceActivity.class, edit).setup().get();
			type(modify, R.id.service_name_edit, "天河保洁");
			type(modify, R.id.service_desc_edit, "天河区上门保洁，自带工具。");
			click(modify, R.id.service_type_2);
			click(modify, R.id.oper_txt);
			waitForToast("修改成功");
			assertTrue(modify.isFinishing());
			ShadowActivity shadow = shadowOf(modify);
			// The edit screen's result code and intent go back to the description screen, as on
			// returning from it.
			shadowOf(des).receiveResult(edit, shadow.getResultCode(), shadow.getResultIntent());

			// With both types selected, the type row joins their names with a slash.
			String both = String.format("%s/%s", des.getString(R.string.service_type_1), des.getString(R.string.service_type_2));
			assertEquals(Arrays.asList("天河保洁", both, "天河区上门保洁，自带工具。"), rows(list, R.id.content));
			assertEquals("天河保洁", LekuAccountManager.getInstace().getAccount().getServices().get(0).getServiceName());
			assertEquals("天河保洁", s.serviceName);
			// With both types selected, the server stores type 3.
			assertEquals(3, s.serviceType);
		} finally {
			// The finally block runs even when an assert fails, so later tests always get the
			// original service.
			synchronized (state()) {
				s.serviceName = name;
				s.description = description;
				s.serviceType = type;
			}
		}
	}

	@Test
	public void j32_anEmptyNameOrDescriptionOrNoTypeIsRefused() throws Exception {
		State.Service s = state().user(GZ_ID).services.get(0);
		String name = s.serviceName;
		ServiceDesActivity des = serviceDescription();
		click(des, R.id.oper_txt);
		ModifyServiceActivity modify = next(ModifyServiceActivity.class);
		type(modify, R.id.service_name_edit, "");
		click(modify, R.id.oper_txt);
		assertEquals("不能有内容为空喔", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.service_name_edit, "新名字");
		type(modify, R.id.service_desc_edit, "");
		ShadowToast.reset();
		click(modify, R.id.oper_txt);
		assertEquals("不能有内容为空喔", ShadowToast.getTextOfLatestToast());
		type(modify, R.id.service_desc_edit, "新描述");
		click(modify, R.id.service_type_1); // the only type, now off
		ShadowToast.reset();
		click(modify, R.id.oper_txt);
		assertEquals("不能有内容为空喔", ShadowToast.getTextOfLatestToast());
		// None of the three refused saves reaches the server or closes the screen.
		assertEquals(name, s.serviceName);
		assertFalse(modify.isFinishing());
	}

	@Test
	public void j33_providerReadsTheEvaluationsOfHisService() throws Exception {
		String c = customer();
		long id = requirement(c, "江南大道17号");
		// Hiring, completing and evaluating must happen in this order before the evaluation
		// exists.
		hire(c, id);
		as(c, "/ttapi/c/v1_1/requirement/complete_req", "requirementId", id);
		as(c, "/ttapi/c/v1_1/requirement/eval_requirement", "requirementId", id, "spUserId", GZ_ID, "jobId", 12, "grade", 4,
				"comment", "打扫得很干净", "userPhone", c, "userImage", "");
		// The count comes from the server, so the label matches whatever evaluations earlier tests
		// added.
		int count = as(c, "/ttapi/c/v1_1/requirement/get_sp_eval_count", "spUserId", GZ_ID, "jobId", 12).get("result")
				.getAsInt();

		final MainActivity main = provider(GZ).get();
		menu(main, "self");
		final String label = String.format("查看评价 (%s)", count);
		waitFor(() -> label.equals(text(main, R.id.service_eval)));
		click(main, R.id.service_eval);
		CommentActivity comments = next(CommentActivity.class);
		final ListView list = (ListView) comments.findViewById(R.id.comment_list);
		waitFor(() -> list.getCount() > 2);
		View row = row(list, 1);
		assertEquals("打扫得很干净", text(row, R.id.comment_txt));
		// The phone is masked as its first three digits, four stars and its last four. 13400000001
		// becomes 134****0001.
		assertEquals(c.substring(0, 3) + "****" + c.substring(7), text(row, R.id.phone_txt));
	}

	@Test
	public void j36_worksShowAndTheirPhotos() throws Exception {
		me(provider("13900000001").get(), 4); // 李师傅's works
		UserShowPhotoActivity works = next(UserShowPhotoActivity.class);
		final GridView grid = (GridView) works.findViewById(R.id.photo_grid);
		// This account's works hold two photos, so the empty view stays hidden.
		waitFor(() -> grid.getCount() == 2);
		assertEquals(View.GONE, works.findViewById(R.id.empty_view).getVisibility());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent show = nextIntent(ShowPhotosActivity.class);
		// The photo viewer gets the tapped position and the image URLs, with the tapped photo at
		// that index.
		assertEquals(1, show.getIntExtra("position", -1));
		assertEquals(server.getBaseUrl() + "/download-image.cgi?w501b.png", show.getStringArrayExtra("images")[1]);
	}

	@Test
	public void j37_aProviderWhoPostsARequirementBecomesACustomerToo() throws Exception {
		State.User li = state().user(2001);
		try {
			ActivityController<MainActivity> controller = provider("13900000001");
			MainActivity main = controller.get();
			// Before posting, this provider does not see the side menu's second item.
			assertEquals(View.GONE, main.getResideMenu().getMenuItems().get(1).getVisibility());
			final GridView tops = (GridView) main.findViewById(R.id.services);
			waitFor(() -> tops.getAdapter() != null && tops.getCount() == 6);
			tops.performItemClick(tops.getAdapter().getView(2, null, tops), 2, 0); // 家电维修
			SelIndustryDetailActivity category = next(SelIndustryDetailActivity.class);
			final ListView jobs = (ListView) category.findViewById(R.id.listview);
			waitFor(() -> jobs.getCount() > 3);
			assertEquals("洗衣机维修", text(row(jobs, 2), R.id.content_tv));
			tapRow(jobs, 2);
			final PostRequirementActivity2 post = next(PostRequirementActivity2.class);
			final List<EditText> fields = new ArrayList<EditText>();
			waitFor(() -> {
				fields.clear();
				edits(post.findViewById(R.id.fragment_container), fields);
				// The form is built in a fragment. The wait ends once exactly two visible edit
				// fields exist.
				return fields.size() == 2;
			});
			fields.get(0).setText("龙华区民治街道18号");
			fields.get(1).setText("不脱水");
			click(post, R.id.opt_btn);
			waitForToast("成功发布需求");
			// After posting, the app goes back to the main screen with the tag requirement.
			Intent back = nextIntent(MainActivity.class);
			assertEquals("requirement", back.getStringExtra("tag"));

			// The intent is delivered to the screen already open, as the app's relaunch would be.
			controller.newIntent(back);
			// The server and the local account both hold user type 7, after which all side-menu
			// items must be visible.
			waitFor(() -> li.userType == 7 && LekuAccountManager.getInstace().getUserType() == 7);
			for (View item : main.getResideMenu().getMenuItems()) {
				assertEquals(View.VISIBLE, item.getVisibility());
			}
			assertEquals("requirement", main.getSupportFragmentManager().findFragmentById(R.id.main_fragment).getTag());
		} finally {
			synchronized (state()) {
				// The user type is put back to 5 under the state lock, whether or not the test
				// passed.
				li.userType = 5;
			}
		}
	}

	private static void edits(View v, List<EditText> into) {
		// Only visible edit fields are collected, in depth-first order. A hidden edit field is
		// skipped, yet a group's children are visited whatever the group's own visibility.
		if (v instanceof EditText && v.getVisibility() == View.VISIBLE) {
			into.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				edits(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}
}
