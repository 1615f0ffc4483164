/*
 * Runs the provider's screens of the app against the stub server, whose State the tests read
 * directly. Each test sets up data through the support helpers: a fresh customer, a requirement
 * and often a hire. It then opens provider GZ's MainActivity and compares rows, detail screens,
 * toasts and stored preferences with that State. Reads of State's lists and sessions lock on the
 * State object. Lists are read only after a waitFor has seen the expected rows loaded.
 */
package com.evrovex.thumbtack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.evrovex.thumbtack.activity.CouponActivity;
import com.evrovex.thumbtack.activity.DemandDetailsActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.bean.DemandBean;
import com.evrovex.thumbtack.bean.PushMsgBean;
import com.evrovex.thumbtack.bean.ReceiptCoupon;
import com.evrovex.thumbtack.db.PushMsgTabUtil;
import com.evrovex.thumbtack.utils.PreferenceUtils;

import stubserver.State;

/** Provider jobs J28, J29, J34 and J35: hired jobs, calling the customer, received coupons, notices. */
public class ProviderWorkJobsTest extends ProviderJobsSupport {

	/** the 竞价 tab's 已雇用 list once it shows the requirement */
	private static ListView employed(MainActivity main, final long requirementId) throws Exception {
		// Waits until position 1, the first row after the list header, holds the requirement just
		// hired, so that later row(list, 1) reads get this job.
		menu(main, "bid");
		click(main, R.id.employment);
		final ListView list = (ListView) main.findViewById(R.id.employ_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() > 2
				&& ((DemandBean) list.getItemAtPosition(1)).getId() == requirementId);
		return list;
	}

	@Test
	public void j28_hiredJobIsListedAndConfirmedFinished() throws Exception {
		String c = customer();
		long id = requirement(c, "黄埔大道10号");
		hire(c, id);
		ListView list = employed(provider(GZ).get(), id);
		View row = row(list, 1);
		assertEquals("完成服务", text(row, R.id.bidding));
		assertEquals("未评价", text(row, R.id.new_demand));

		// row(list, 1) is fetched again after the click so that the checks read the row as it is
		// drawn after the confirmation.
		row.findViewById(R.id.bidding).performClick();
		waitForToast("确认成功");
		assertEquals(200, bid(id, GZ_ID).status);
		row = row(list, 1);
		assertEquals(View.GONE, row.findViewById(R.id.bidding).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.call).getVisibility());
	}

	@Test
	public void j29_providerCallsTheCustomerOnceHired() throws Exception {
		String c = customer();
		long id = requirement(c, "黄埔大道11号");
		hire(c, id);
		tapRow(employed(provider(GZ).get(), id), 1);
		DemandDetailsActivity details = next(DemandDetailsActivity.class);
		assertEquals("您已经被雇用", text(details, R.id.tips_info));
		assertEquals("确认完成服务", text(details, R.id.bidding));
		assertEquals("￥120.0", text(details, R.id.transaction_price));

		click(details, R.id.call);
		// getNextStartedActivity returns the intent Robolectric recorded for the call. The
		// customer id c doubles as the number that is dialled.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + c, call.getDataString());
	}

	/** a customer cashes a coupon, uses it on a requirement and hires 刘师傅: a receipt for him */
	private static long receipt(String address) throws Exception {
		String c = customer();
		// The coupon is read back from the server's list for this customer, because cash_coupon's
		// answer is not used for its id.
		as(c, "/ttcoupon/v1_1/coupon/cash_coupon", "code", "NEW20");
		long coupon = as(c, "/ttcoupon/v1_1/coupon/get_user_coupons").getAsJsonArray("result").get(0).getAsJsonObject()
				.get("id").getAsLong();
		long id = requirement(c, address, coupon);
		hire(c, id);
		return id;
	}

	private static ListView receivedCoupons(MainActivity main) throws Exception {
		menu(main, "self");
		// Position 5 of the self list opens CouponActivity. The title assert below confirms that
		// the received-coupons screen came up.
		tapRow((ListView) main.findViewById(R.id.self_list), 5);
		CouponActivity coupons = next(CouponActivity.class);
		assertEquals("收到的优惠券", text(coupons, R.id.title_txt));
		final ListView list = (ListView) coupons.findViewById(R.id.listview);
		// Rows are list header, month row, coupons, footer, so a count above 3 means at least one
		// coupon has loaded.
		waitFor(() -> list.getCount() > 3);
		return list;
	}

	/** picks an item of the month menu that the header row opens */
	private static void month(ListView list, int item) {
		// Row 1 is the month row. Item 1 picks this month and item 2 last month, as the tests use
		// them.
		row(list, 1).findViewById(R.id.math_select).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
	}

	@Test
	public void j34_receivedCouponsShowTheSettlementAndFilterByMonth() throws Exception {
		long id = receipt("海珠路12号");
		double unsettled = 0;
		// Sums the coupon amounts of GZ's receipts whose status is 1, which is what the screen's
		// unsettled total is compared with.
		synchronized (state()) {
			for (State.Receipt r : state().receipts) {
				unsettled += r.spUserId == GZ_ID && r.status == 1 ? r.couponAmount : 0;
			}
		}
		final ListView list = receivedCoupons(provider(GZ).get());
		final double total = unsettled;
		// The cast to float matches how the screen prints the sum. For example, a double sum of
		// 0.1 + 0.2 prints as 0.30000000000000004, while as a float it prints as 0.3.
		waitFor(() -> ("￥" + (float) total).equals(text(row(list, 1), R.id.all_unsettle_price)));
		View row = row(list, 2);
		assertEquals("新用户券", text(row, R.id.coupon_name));
		assertEquals("￥20.0元", text(row, R.id.coupon_price));
		assertEquals(id, ((ReceiptCoupon) list.getItemAtPosition(2)).getRequirementId());

		// adapter(list) counts the month row plus the coupons, leaving out the ListView's header
		// and footer. After last month is picked, 1 therefore means no coupons.
		final int count = adapter(list).getCount();
		month(list, 2); // last month: nothing received
		waitFor(() -> adapter(list).getCount() == 1);
		month(list, 1); // this month
		waitFor(() -> adapter(list).getCount() == count);
		assertTrue(text(row(list, 1), R.id.math_select).endsWith("月"));

		tapRow(list, 2);
		final DemandDetailsActivity details = next(DemandDetailsActivity.class);
		waitFor(() -> "您已经被雇用".equals(text(details, R.id.tips_info)));
		assertEquals("使用新用户券(20.0元)", text(details, R.id.coupon_content));
	}

	@Test
	public void j34_aMonthPickedAfterLoadingMoreShowsThatMonthFromItsFirstPage() throws Exception {
		int n;
		// Receipts are added until GZ has more than 20 in all, counting those left by earlier
		// tests, so the list needs more than one page of 20.
		do {
			receipt("海珠路13号");
			synchronized (state()) {
				n = 0;
				for (State.Receipt r : state().receipts) {
					n += r.spUserId == GZ_ID ? 1 : 0;
				}
			}
		} while (n <= 20);
		final ListView list = receivedCoupons(provider(GZ).get());
		assertEquals(1 + 20 + 1 + 1, list.getCount()); // list header, month row, one page, footer

		// the footer loads the next page
		footer(list).performClick();
		final int all = n;
		// After the footer loads the next page, all n receipts plus the month row must be in the
		// adapter.
		waitFor(() -> adapter(list).getCount() == 1 + all);
		month(list, 1);
		// Picking a month after loading more must start again from that month's first page: 1 + 20
		// rows, not 1 + n.
		waitFor(() -> adapter(list).getCount() == 1 + 20);
		ReceiptCoupon newest = (ReceiptCoupon) list.getItemAtPosition(2);
		// The list shows newest first, so position 2 must be the last GZ receipt in State's list.
		synchronized (state()) {
			List<State.Receipt> rs = state().receipts;
			for (int i = rs.size() - 1; i >= 0; i--) {
				if (rs.get(i).spUserId == GZ_ID) {
					assertEquals(rs.get(i).requirementId, newest.getRequirementId());
					break;
				}
			}
		}
	}

	@Test
	public void j34_aLoadMoreTheServerAnswersTooLateIsAskedForAgain() throws Exception {
		int n;
		do {
			receipt("海珠路16号");
			n = receiptsOf(GZ_ID);
		} while (n <= 20);
		final ListView list = receivedCoupons(provider(GZ).get());
		loadMoreTooLateThenAgain(list);
		// One month row plus every receipt shows that the repeated request did not lose or
		// duplicate a page.
		assertEquals(1 + n, adapter(list).getCount());
	}

	@Test
	public void j34_aRefreshOfflineLeavesTheNextRefreshWorking() throws Exception {
		receipt("海珠路17号");
		final ListView list = receivedCoupons(provider(GZ).get());
		// A pull while offline must show the cannot_connect toast. Back online, a receipt made
		// after that pull must appear at position 2 on the next pull.
		airplaneMode(1);
		pull(list);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_connect), ShadowToast.getTextOfLatestToast());
		airplaneMode(0);
		final long id = receipt("海珠路18号");
		pull(list);
		waitFor(() -> ((ReceiptCoupon) list.getItemAtPosition(2)).getRequirementId() == id);
	}

	/**
	 * Counts all of a provider's receipts under the State lock, whichever test created them.
	 */
	private static int receiptsOf(long spUserId) {
		synchronized (state()) {
			int n = 0;
			for (State.Receipt r : state().receipts) {
				n += r.spUserId == spUserId ? 1 : 0;
			}
			return n;
		}
	}

	/** pulls the list's header down far enough and lets go */
	@Test
	public void j35_noticesOfBidsWonAndLostAndThePhoneAlertSwitch() throws Exception {
		String c = customer();
		long won = requirement(c, "沙河顶14号");
		hire(c, won);
		long lost = requirement(c, "沙河顶15号");
		MainActivity main = provider(GZ).get();
		// Three notices are stored, but the message list is expected to show only two, so the 1004
		// notice must stay out of it.
		notice(GZ_ID, 1005, won, "竞价成功", "您已被雇用");
		notice(GZ_ID, 1006, lost, "竞价失败", "客户选择了其他服务者");
		notice(GZ_ID, 1004, won, "新回复", "客户回答了您的提问");

		menu(main, "message");
		ListView list = (ListView) main.findViewById(R.id.message_list);
		assertEquals(2, adapter(list).getCount());
		assertEquals("竞价成功", text(row(list, 1), R.id.msg_title));
		assertEquals("您已被雇用", text(row(list, 1), R.id.msg_content));
		assertEquals("竞价失败", text(row(list, 2), R.id.msg_title));
		tapRow(list, 1);
		// Tapping row 1 sets flag 1 on that notice only; the 1006 notice keeps flag 0.
		List<PushMsgBean> rows = PushMsgTabUtil.getPushMsg(1005, GZ_ID);
		assertEquals(1, rows.get(0).getFlag());
		assertEquals(0, PushMsgTabUtil.getPushMsg(1006, GZ_ID).get(0).getFlag());
		final DemandDetailsActivity details = next(DemandDetailsActivity.class);
		waitFor(() -> "您已经被雇用".equals(text(details, R.id.tips_info)));

		CheckBox alert = (CheckBox) main.findViewById(R.id.checkbox);
		assertFalse(alert.isChecked());
		alert.performClick();
		waitForToast("设置成功");
		// Each default passed to getIntVal is the opposite of the value expected, so a missing key
		// fails the assert.
		assertEquals(1, PreferenceUtils.getIntVal("phone_alert", 0));
		assertEquals(1, state().user(GZ_ID).alertPhone);
		// Clears the recorded toasts so the second 设置成功 must come from the second click.
		ShadowToast.reset();
		alert.performClick();
		waitForToast("设置成功");
		assertEquals(0, PreferenceUtils.getIntVal("phone_alert", 1));
		assertEquals(0, state().user(GZ_ID).alertPhone);
	}

	@Test
	public void j35_theSwitchFlipsBackWhenTheServerRefuses() throws Exception {
		MainActivity main = provider(GZ).get();
		menu(main, "message");
		synchronized (state()) {
			// Session values are user ids. Dropping GZ's sessions makes the server refuse the next
			// request from this login.
			state().sessions.values().removeIf(id -> id == GZ_ID); // the session expired
		}
		int before = state().user(GZ_ID).alertPhone;
		CheckBox alert = (CheckBox) main.findViewById(R.id.checkbox);
		alert.performClick();
		// The box checks at once on the click and unchecks again after the refusal. The preference
		// and the server's value keep their old settings.
		assertTrue(alert.isChecked());
		waitForToast("设置失败,再试试呗");
		assertFalse(alert.isChecked());
		assertEquals(0, PreferenceUtils.getIntVal("phone_alert", 0));
		assertEquals(before, state().user(GZ_ID).alertPhone);
	}
}
