/*
 * Robolectric tests of the provider's bid tab and requirement details, run against the stub
 * server. Each test makes a fresh customer, posts a requirement that the server dispatches to GZ,
 * logs in as GZ, and waits until the bid tab's list shows that requirement at its top row. It then
 * taps rows, dialogs and detail screens, and checks the outcome on screen and in the server's
 * State, read under the state lock. Some tests watch Volley's shared request queue to see when
 * answers arrive or are still pending.
 */
package com.evrovex.thumbtack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.evrovex.thumbtack.activity.AnswerQuestionActivity;
import com.evrovex.thumbtack.activity.DemandDetailsActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.bean.BaseUser;
import com.evrovex.thumbtack.bean.DemandBean;
import com.evrovex.thumbtack.cache.ImageCacheManager;
import com.evrovex.thumbtack.db.PushMsgTabUtil;
import com.evrovex.thumbtack.db.SQLiteUtils;
import com.evrovex.thumbtack.request.RequestManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubserver.State;

/** Provider jobs J24-J27: the requirements dispatched to a provider, bids, ignoring and questions. */
public class ProviderJobsTest extends ProviderJobsSupport {

	/** the 竞价 tab's list once it shows the requirement (row 1, under the list's header) */
	private static ListView underway(MainActivity main, final long requirementId) throws Exception {
		// Opening the tab starts its load. The wait then needs the adapter set, more than two
		// entries (position 0 is the list's header) and this requirement's id at position 1, so
		// stale rows from an earlier load do not satisfy it.
		menu(main, "bid");
		final ListView list = (ListView) main.findViewById(R.id.underway_list);
		waitFor(() -> list.getAdapter() != null && list.getCount() > 2
				&& ((DemandBean) list.getItemAtPosition(1)).getId() == requirementId);
		return list;
	}

	/**
	 * Appending one char at a time runs the field's input filters on each keystroke, as typing
	 * does. One setText of the whole string would be judged as a single change.
	 */
	private static void keys(EditText field, String keys) {
		field.setText("");
		for (char k : keys.toCharArray()) {
			field.getText().append(k);
		}
	}

	@Test
	public void j24_providerSeesTheDispatchedRequirementAndOpensIt() throws Exception {
		String c = customer();
		long id = requirement(c, "天河路1号");
		// The customer's server id is used below to find the BaseUser row the app stores for that
		// customer.
		final long customerId = state().userByPhone(c).id;
		MainActivity main = provider(GZ).get();

		ListView list = underway(main, id);
		View row = row(list, 1);
		// The row labels the customer as 客户 plus the phone from its eighth character on. For the
		// phone 13400000001 that is "0001".
		assertEquals("客户" + c.substring(7), text(row, R.id.industry_id));
		assertEquals("天河路1号", text(row, R.id.demand_adress));
		// This view shows the requirement's area option, the 60平米以下 value set in requirement().
		assertEquals("60平米以下", text(row, R.id.service_time));
		assertEquals("NEW", text(row, R.id.new_demand));
		// the customer's picture is looked up once and kept in the BaseUser table
		waitFor(() -> !SQLiteUtils.getInstance(RuntimeEnvironment.getApplication())
				.query(null, BaseUser.class, "userId=" + customerId, null, null).isEmpty());

		tapRow(list, 1);
		final DemandDetailsActivity details = next(DemandDetailsActivity.class);
		assertEquals("您还没有向[日常保洁]提供报价", text(details, R.id.tips_info));
		waitFor(() -> "暂时无人提供报价".equals(text(details, R.id.count_tips_info)));
		// The balance is read from the server only after details open, and the pay title must
		// quote exactly that number.
		final int credit = credit(GZ_ID);
		waitFor(() -> ("此次竞价需要5个信用点，目前您的信用点为" + credit).equals(text(details, R.id.pay_title)));
	}

	@Test
	public void j24_aLoadMoreTheServerAnswersTooLateIsAskedForAgain() throws Exception {
		String c = customer();
		long newest;
		// The do-while posts at least once, so newest is always this test's own requirement. It
		// keeps posting while underwayOf counts 20 or fewer, and open requirements left by earlier
		// tests count as well.
		do {
			newest = requirement(c, "天河路8号");
		} while (underwayOf(GZ_ID) <= 20);
		// n is fixed before any screen opens. The last assert expects the adapter to hold exactly
		// n, so the retried load-more may neither drop nor repeat entries.
		final int n = underwayOf(GZ_ID);
		final ListView list = underway(provider(GZ).get(), newest);
		waitFor(() -> !pending("get_sp_req_list")); // the tab loads its first page again as it resumes
		loadMoreTooLateThenAgain(list);
		assertEquals(n, adapter(list).getCount());
	}

	/** whether the app still waits for an answer from that endpoint */
	private static boolean pending(final String endpoint) {
		final boolean[] found = { false };
		// Volley's cancelAll applies the filter to every request the queue holds, and here it
		// serves only to visit them. The match is on the URL's ending, so any path ending in the
		// endpoint name counts.
		RequestManager.getRequestQueue().cancelAll((RequestQueue.RequestFilter) r -> {
			found[0] |= r.getUrl().endsWith(endpoint);
			return false; // none is cancelled: the filter only looks at the requests in flight
		});
		return found[0];
	}

	/** the requirements the provider's 竞价 list holds: open ones he has not ignored */
	private static int underwayOf(long spUserId) {
		// The lock is the same one the other helpers take around reads of state(), so bids cannot
		// change during the count.
		synchronized (state()) {
			int n = 0;
			for (State.Bid b : state().bids) {
				// A bid counts when it is this provider's, its status is 10 or 20, and its
				// requirement's status is 10.
				n += b.spUserId == spUserId && (b.status == 10 || b.status == 20)
						&& state().requirement(b.requirementId).status == 10 ? 1 : 0;
			}
			return n;
		}
	}

	@Test
	public void j24_anAvatarThatComesLateStaysOffTheRowTheViewNowShows() throws Exception {
		String a = customer(), b = customer();
		String bPic = server.getBaseUrl() + "/download-image.cgi?sp2002.png";
		as(a, "/ttuser/v1_1/user/reset_headpic", "headPic", server.getBaseUrl() + "/download-image.cgi?sp2001.png");
		as(b, "/ttuser/v1_1/user/reset_headpic", "headPic", bPic);
		// a posts first and b five times after. The list puts the newest first, so b's rows take
		// positions 1 to 5 and a's row is position 6.
		requirement(a, "天河路5号");
		long id = 0;
		for (int i = 0; i < 5; i++) {
			// id ends as b's last, newest requirement, which underway() waits to see at position
			// 1.
			id = requirement(b, "天河路6号");
		}
		final long bId = state().userByPhone(b).id;
		final ListView list = underway(provider(GZ).get(), id);
		assertTrue(list.getLastVisiblePosition() < 6); // a's row, the sixth, is not on the screen yet
		// b is known and b's picture loaded, so b's rows show it at once
		waitFor(() -> ImageCacheManager.getInstance().getImageLoader().isCached(bPic, 0, 0)
				&& !SQLiteUtils.getInstance(RuntimeEnvironment.getApplication()).query(null, BaseUser.class, "userId=" + bId, null, null).isEmpty());

		View view = row(list, 6); // a's picture is looked up...
		list.getAdapter().getView(1, view, list); // ...while the list scrolls and the view shows b's row
		final View aRow = row(list, 6); // a's row shown again, to wait for a's picture
		// none is whatever bitmap a's row holds before a's picture arrives. The wait compares by
		// identity, so any new bitmap ends it.
		final Bitmap none = photo(aRow);
		waitFor(() -> { // Volley hands a loaded picture to its views 100 ms later
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return photo(aRow) != none;
		});
		// view was taken for a's row and then rebound to b's row. It must now hold the same bitmap
		// instance as a fresh row for b, so a's late picture did not land on it.
		assertSame(photo(row(list, 1)), photo(view)); // b's picture, not a's
	}

	private static Bitmap photo(View row) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.user_photo)).getDrawable()).getBitmap();
	}

	@Test
	public void j25_bidFromTheRowReachesTheCustomerAndIsLogged() throws Exception {
		String c = customer();
		long id = requirement(c, "体育西路2号");
		MainActivity main = provider(GZ).get();
		ListView list = underway(main, id);
		int before = credit(GZ_ID);

		row(list, 1).findViewById(R.id.bidding).performClick();
		// The dialog is found by its text, which quotes the balance read just before. A different
		// balance means no dialog matches and the wait fails.
		Dialog dialog = dialogWith("此次竞价需要5个信用点，目前您的竞拍卡为" + before);
		((EditText) dialog.findViewById(R.id.bidding)).setText("88.5");
		((EditText) dialog.findViewById(R.id.guestbook)).setText("带工具上门");
		dialog.findViewById(R.id.ok).performClick();
		waitForToast("已成功竞标");

		// The adapter's own item must now carry bid status 20, without a reload.
		assertEquals(20, ((DemandBean) list.getItemAtPosition(1)).getBidStatus());
		assertFalse(row(list, 1).findViewById(R.id.bidding).isEnabled());
		// The bid costs the 5 points the dialog names. The newest credit log entry must record it
		// for GZ, with type 2 and 5 points.
		assertEquals(before - 5, credit(GZ_ID));
		State.CreditLog log = state().creditLogs.get(state().creditLogs.size() - 1);
		assertEquals(GZ_ID, log.userId);
		assertEquals(2, log.type);
		assertEquals(5, log.point);
		// The bid is checked from the customer's side through the server API: one bid, with the
		// price and remark typed in the dialog.
		JsonArray bids = as(c, "/ttapi/c/v1_1/requirement/get_bid_sps", "requirementId", id).getAsJsonArray("result");
		assertEquals(1, bids.size());
		JsonObject mine = bids.get(0).getAsJsonObject();
		assertEquals(GZ_ID, mine.get("spUserId").getAsLong());
		assertEquals(88.5, mine.get("price").getAsDouble(), 0);
		assertEquals("带工具上门", mine.get("priceRemark").getAsString());
	}

	@Test
	public void j25_aBidTapAnsweredAfterTheScreenIsClosedIsDropped() throws Exception {
		String c = customer();
		long id = requirement(c, "体育西路3号");
		ActivityController<MainActivity> main = provider(GZ);
		ListView list = underway(main.get(), id);
		final boolean[] answered = new boolean[1];
		// The listener fires when the get_credit_point request finishes, whatever its outcome.
		// Matching is by URL ending.
		RequestQueue.RequestFinishedListener<Object> done = r -> answered[0] |= r.getUrl().endsWith("/get_credit_point");
		RequestManager.getRequestQueue().addRequestFinishedListener(done);
		// While this thread holds the state lock, the session is removed, the tap sends its
		// request and the screen is destroyed. A server answer that needs the same lock can only
		// come after the screen is gone.
		synchronized (state()) {
			state().sessions.values().removeIf(s -> s == GZ_ID); // the session has expired
			row(list, 1).findViewById(R.id.bidding).performClick();
			main.pause().stop().destroy(); // and the user leaves before the answer
		}
		// The test only waits for the request to finish. Handling the answer for a destroyed
		// screen must not throw.
		waitFor(() -> answered[0]);
		// The queue comes from RequestManager's static accessor and is reused by later tests, so
		// the listener is taken off again.
		RequestManager.getRequestQueue().removeRequestFinishedListener(done);
	}

	@Test
	public void j25_detailsBidRefusesAnEmptyOrMalformedPriceAndKeepsSixDigitsTwoDecimals() throws Exception {
		String c = customer();
		long id = requirement(c, "珠江新城3号");
		MainActivity main = provider(GZ).get();
		tapRow(underway(main, id), 1);
		final DemandDetailsActivity details = next(DemandDetailsActivity.class);
		int before = credit(GZ_ID);
		details.findViewById(R.id.bidding).performClick();
		// The details screen opens the dialog by this tap. It is found by its send button's text.
		Dialog dialog = dialogWith("发送");
		EditText price = (EditText) dialog.findViewById(R.id.bidding);

		// The price field is still empty here.
		tap(dialog, "发送");
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		price.setText("1..");
		tap(dialog, "发送");
		assertEquals("输入报价格式错误", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt may reach the server. The bid keeps status 10 and the balance is
		// unchanged.
		assertEquals(10, bid(id, GZ_ID).status);
		assertEquals(before, credit(GZ_ID));

		// typed key by key: at most six digits before the point and two after, no leading zero
		keys(price, "1234567.891");
		// With "1234567.891" the seventh digit 7 is refused, giving 123456. Then ".89" is accepted
		// and the third decimal 1 is refused.
		assertEquals("123456.89", price.getText().toString());
		keys(price, ".");
		// A point typed first becomes "0.".
		assertEquals("0.", price.getText().toString());
		keys(price, "05");
		// After a leading 0 any further digit is refused, so "05" leaves "0".
		assertEquals("0", price.getText().toString());

		price.setText("200");
		tap(dialog, "发送");
		waitForToast("已成功竞标");
		// A successful bid closes the dialog and updates the details screen in place. The tips,
		// the bidder count and the user layout all change.
		assertFalse(dialog.isShowing());
		assertEquals("您已向[日常保洁]提供报价", text(details, R.id.tips_info));
		assertEquals("已有1个人提供报价", text(details, R.id.count_tips_info));
		assertEquals(View.VISIBLE, details.findViewById(R.id.user_layout).getVisibility());
		assertEquals(20, bid(id, GZ_ID).status);
		assertEquals(200, bid(id, GZ_ID).price, 0);
		assertTrue(credit(GZ_ID) == before - 5);
	}

	@Test
	public void j26_ignoreFromTheRowGreysItOut() throws Exception {
		String c = customer();
		long id = requirement(c, "林和西路4号");
		ListView list = underway(provider(GZ).get(), id);

		row(list, 1).findViewById(R.id.ignore).performClick();
		// The ignore tap opens a confirmation dialog, found by its message text.
		tap(dialogWith("亲，忽略该需求，你将失去对该需求进行竞价了，您确定要执行该操作？"), "确定");
		waitForToast("已取消需求");
		// After an ignore the server records the bid with status 15.
		assertEquals(15, bid(id, GZ_ID).status);
		// The row is rebuilt from the adapter, so it shows the greyed state the adapter now holds.
		View row = row(list, 1);
		assertFalse(row.findViewById(R.id.ignore).isEnabled());
		assertFalse(row.findViewById(R.id.bidding).isEnabled());
		assertFalse(row.findViewById(R.id.industry_id).isEnabled());
	}

	@Test
	public void j26_ignoringInTheDetailsGreysTheRowItWasOpenedFromAndNoneWhenOpenedById() throws Exception {
		String c = customer();
		// Newest first means newest is at position 1, fromRow at 2 and byId at 3.
		long byId = requirement(c, "员村5号");
		long fromRow = requirement(c, "员村6号");
		long newest = requirement(c, "员村7号");
		ActivityController<MainActivity> main = provider(GZ);
		ListView list = underway(main.get(), newest);

		tapRow(list, 2);
		DemandDetailsActivity details = next(DemandDetailsActivity.class);
		assertEquals(fromRow, ((DemandBean) list.getItemAtPosition(2)).getId());
		ignoreIn(details);
		// Pausing and resuming the main screen runs its resume path, which must apply the ignore
		// to the row the details were opened from.
		main.pause().resume();
		assertEquals(15, ((DemandBean) list.getItemAtPosition(2)).getBidStatus());
		assertEquals(15, bid(fromRow, GZ_ID).status);

		// a notice opens the details by id only
		notice(GZ_ID, 1006, byId, "竞价结果", "您参与的需求已结束");
		// The message tab's list shows the notice stored just above. Position 1 is the first row
		// after the header.
		menu(main.get(), "message");
		tapRow((ListView) main.get().findViewById(R.id.message_list), 1);
		details = next(DemandDetailsActivity.class);
		ignoreIn(details);
		main.pause().resume();
		// byId is ignored on the server. Row 1 (newest) must keep status 10 with its ignore button
		// enabled, so details opened by id grey no row.
		assertEquals(15, bid(byId, GZ_ID).status);
		assertEquals(10, ((DemandBean) list.getItemAtPosition(1)).getBidStatus());
		assertTrue(row(list, 1).findViewById(R.id.ignore).isEnabled());
	}

	private static void ignoreIn(final DemandDetailsActivity details) throws Exception {
		// The ignore button is visible and the not-yet-bid tips show once the details have loaded.
		waitFor(() -> details.findViewById(R.id.ignore).getVisibility() == View.VISIBLE
				&& text(details, R.id.tips_info).startsWith("您还没有向"));
		// Without this reset, the toast from an earlier ignore could satisfy the wait below.
		ShadowToast.reset();
		details.findViewById(R.id.ignore).performClick();
		tap(dialogWith("忽略需求"), "确定");
		waitForToast("已取消需求");
		// A confirmed ignore closes the details screen.
		assertTrue(details.isFinishing());
	}

	@Test
	public void j27_providerAsksAQuestionAndReadsTheAnswer() throws Exception {
		String c = customer();
		long id = requirement(c, "天河北路8号");
		MainActivity main = provider(GZ).get();
		tapRow(underway(main, id), 1);
		DemandDetailsActivity details = next(DemandDetailsActivity.class);
		details.findViewById(R.id.quiz).performClick();
		assertEquals(View.VISIBLE, details.findViewById(R.id.reply_layout).getVisibility());
		type(details, R.id.answer_et, "需要自带清洁剂吗？");
		click(details, R.id.commit_answer_btn);
		waitForToast("提问已经发送");
		assertEquals(View.GONE, details.findViewById(R.id.reply_layout).getVisibility());

		// The question and its answer go through the customer's side of the server, as a real
		// customer would send them.
		JsonObject q = as(c, "/ttapi/c/v1_1/requirement/get_questions", "requirementId", id)
				.getAsJsonArray("result").get(0).getAsJsonObject();
		assertEquals("需要自带清洁剂吗？", q.get("question").getAsString());
		as(c, "/ttapi/c/v1_1/requirement/answer_question", "requirementId", id, "questionId", q.get("id").getAsLong(),
				"answer", "不用，家里有");
		// The stored notice of type 1004 for this requirement is what shows the red flag checked
		// below.
		notice(GZ_ID, 1004, id, "新回复", "客户回答了您的提问");

		// the list is read again when the tab is shown again
		menu(main, "self");
		// Going to "self" and back to the bid tab makes it load the list again with the new
		// question count.
		final ListView list = underway(main, id);
		waitFor(() -> ((DemandBean) list.getItemAtPosition(1)).getQuestionCount() == 1);
		tapRow(list, 1);
		details = next(DemandDetailsActivity.class);
		assertEquals(View.VISIBLE, details.findViewById(R.id.look_quiz).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.red_flag).getVisibility());
		click(details, R.id.quiz_txt);
		assertEquals(View.GONE, details.findViewById(R.id.red_flag).getVisibility());
		// Opening the questions deletes the stored notice.
		assertTrue(PushMsgTabUtil.getPushOnlyMsg(1004, id).isEmpty());
		final AnswerQuestionActivity answers = next(AnswerQuestionActivity.class);
		final ListView qs = (ListView) answers.findViewById(R.id.questions_refresh_listview);
		// Position 0 is the header, so more than two entries is taken as the question rows having
		// loaded.
		waitFor(() -> qs.getCount() > 2);
		View row = row(qs, 1);
		assertEquals("需要自带清洁剂吗？", text(row, R.id.question_content));
		assertEquals("不用，家里有", text(row, R.id.answer_content));
		tapRow(qs, 1);
		// Tapping an answered question does not open the reply field.
		assertEquals(View.GONE, answers.findViewById(R.id.reply_layout).getVisibility());
	}

	@Test
	public void j27_anEmptyQuestionIsRefusedAndTheFourthCannotBeAsked() throws Exception {
		String c = customer();
		long id = requirement(c, "天河北路9号");
		tapRow(underway(provider(GZ).get(), id), 1);
		DemandDetailsActivity details = next(DemandDetailsActivity.class);
		details.findViewById(R.id.quiz).performClick();
		// A question of spaces only is refused as empty.
		type(details, R.id.answer_et, "  ");
		click(details, R.id.commit_answer_btn);
		assertEquals("提问内容不能为空。", ShadowToast.getTextOfLatestToast());
		for (int n = 1; n <= 3; n++) {
			// The quiz button stays enabled before each of three questions and is disabled once
			// the server holds three.
			assertTrue(details.findViewById(R.id.quiz).isEnabled());
			details.findViewById(R.id.quiz).performClick();
			type(details, R.id.answer_et, "问题" + n);
			click(details, R.id.commit_answer_btn);
			waitForToast("提问已经发送");
			// The reset makes the next waitForToast wait for a new toast, not the previous one.
			ShadowToast.reset();
		}
		assertFalse(details.findViewById(R.id.quiz).isEnabled());
		assertEquals(3, bid(id, GZ_ID).questionCount);
	}
}
