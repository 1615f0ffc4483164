/*
 * Robolectric tests that drive the customer's screens against a stub server and check both what is
 * shown and what the server's State records. Each test first sets up data, either through the
 * server's HTTP endpoints (call, requirement, ask, hire, complete) or by writing State directly
 * inside synchronized (state()). It then walks the screens the way a user reaches them
 * (openRequirement, openProfile, openQuestions, openCoupons, openFromMe), taps buttons, and
 * answers dialogs with press. Each test uses its own fresh customer phone, so requirements,
 * questions and coupons stay apart, while the seeded provider accounts are shared by all tests.
 */
package com.evrovex.thumbtack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evrovex.thumbtack.activity.AnswerQuestionActivity;
import com.evrovex.thumbtack.activity.CollectionActivity;
import com.evrovex.thumbtack.activity.CommentActivity;
import com.evrovex.thumbtack.activity.CouponActivity;
import com.evrovex.thumbtack.activity.EvaluateActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.activity.RequirementDetailActivity;
import com.evrovex.thumbtack.activity.ServerProfileActivity;
import com.evrovex.thumbtack.activity.ShowPhotosActivity;
import com.evrovex.thumbtack.utils.PreferenceUtils;
import com.evrovex.thumbtack.widget.RatingView;
import com.google.gson.JsonObject;

import stubserver.State;

/**
 * The customer's jobs on one requirement (J14-J21), coupons (J22) and the favourite button (J23).
 * Requirements and bids are set up through the server's own endpoints. Bids spend the seeded
 * providers' shared credit, so each test bids as little as its job needs, mostly with 13900000005
 * (Guangzhou, job 12).
 */
public class CustomerHireJobsTest extends JobTestSupport {

	/**
	 * Phones of seeded provider accounts. They are used as they stand to log in, to bid and to
	 * look users up in State; CHEN also acts as a customer in the favourites test.
	 */
	private static final String LI = "13900000001", ZHANG = "13900000003", CHEN = "13900000004", LIU = "13900000005";
	/** the ids MainActivity gives its 需求 and 我的 menu items */
	private static final int MENU_REQUIREMENTS = -1617323624, MENU_ME = -1617323626;

	@Test
	public void detailShowsContentBiddersAndQuestionsEntry() throws Exception {
		// The requirement helper prices the first bid at 120 and every later one at 0, so here LI
		// bids 120 and CHEN bids 0, and the ask below makes the question entry appear.
		long id = requirement(newCustomer("13500001401"), 12, 1, LI, CHEN);
		ask(LI, id, "几楼？");
		RequirementDetailActivity detail = openRequirement("13500001401");
		final ListView bids = (ListView) detail.findViewById(R.id.servers_listview);
		// Waits until both bid rows and the question entry are on screen, because they arrive with
		// the server's asynchronous replies.
		waitFor(() -> bids.getAdapter().getCount() == 2 && shown(detail, R.id.question_layout));

		assertEquals("2位[日常保洁]服务提供商希望为你服务", text(detail, R.id.requirement_state));
		assertEquals("客户1401", text(detail, R.id.user_name));
		assertEquals("13500001401", text(detail, R.id.user_phone));
		assertEquals("服务地址", text(detail, R.id.option_name));
		assertEquals("科技园", text(detail, R.id.option_content));
		String[] phones = { LI, CHEN };
		for (int i = 0; i < 2; i++) {
			State.User sp = state().userByPhone(phones[i]);
			View row = bids.getAdapter().getView(i, null, bids);
			assertEquals(sp.services.get(0).serviceName, text(row, R.id.server_name));
			String grade = state().grade(sp, sp.services.get(0));
			// The grade's digits after its first '-' must equal the number of stars the RatingView
			// holds: a grade ending in "-4" expects four children.
			assertEquals(Integer.parseInt(grade.substring(grade.indexOf('-') + 1)),
					((RatingView) row.findViewById(R.id.rating)).getChildCount());
		}
		// Row 0 is LI's 120 bid, shown with two decimals as "￥ 120.0". Row 1 is CHEN's 0 bid,
		// which shows as "面议" rather than a price.
		assertEquals("￥ 120.0", text(bids.getAdapter().getView(0, null, bids), R.id.service_price));
		assertEquals("面议", text(bids.getAdapter().getView(1, null, bids), R.id.service_price));
		// the heads are drawn from the providers' pictures once the rows are laid out
		waitFor(() -> bids.getChildCount() == 2 && headLoaded(bids.getChildAt(0)) && headLoaded(bids.getChildAt(1)));
	}

	@Test
	public void cancelAfterConfirmingWhileTheCountdownRuns() throws Exception {
		long id = requirement(newCustomer("13500001501"), 12, 3);
		// created at 12:xx, half an hour off the hour: a 12-hour pattern would read it as 00:xx
		Calendar created = Calendar.getInstance();
		created.add(Calendar.MINUTE, 30);
		created.set(Calendar.HOUR_OF_DAY, 12);
		// If 12:xx today is still ahead, step back one day. For example, at 09:10 this gives 12:40
		// today, which is in the future, so it becomes 12:40 yesterday; 20.5 hours have passed,
		// hours becomes 20, and the text expected is "未来4小时内".
		if (created.getTimeInMillis() > System.currentTimeMillis()) {
			created.add(Calendar.DAY_OF_MONTH, -1);
		}
		// The stub server reads State from its own thread, so writes made straight into State hold
		// its lock.
		synchronized (state()) {
			state().requirement(id).created = created.getTimeInMillis();
		}
		long hours = (System.currentTimeMillis() - created.getTimeInMillis()) / 3600000;
		RequirementDetailActivity detail = openRequirement("13500001501");
		waitFor(() -> text(detail, R.id.requirement_state).length() > 0);
		assertEquals("未来" + (24 - hours) + "小时内，我们将为您寻找专业的[日常保洁]服务提供商", text(detail, R.id.requirement_state));

		click(detail, R.id.cancle_requirement);
		assertTrue(dialogShows("确定取消需求，该需求将不会被竞标?"));
		press("确定");
		waitFor(() -> detail.isFinishing());
		// After the cancel is confirmed, the server records status 0 for the requirement.
		assertEquals(0, state().requirement(id).status);
	}

	@Test
	public void profileShowsDetailsPhotosEvaluationsAndCalls() throws Exception {
		// Job 21 in city 1 with one bid from ZHANG, which is then hired and completed so that it
		// can be evaluated through the API.
		long id = requirement(newCustomer("13500001601"), 21, 1, ZHANG);
		hire(id, ZHANG);
		complete(id);
		JsonObject eval = call("13500001601", id);
		eval.addProperty("spUserId", state().userByPhone(ZHANG).id);
		eval.addProperty("jobId", 21);
		eval.addProperty("grade", 5);
		eval.addProperty("comment", "准时，修得好");
		eval.addProperty("userPhone", "13500001601");
		assertEquals(0, api("/ttapi/c/v1_1/requirement/eval_requirement", eval).get("code").getAsInt());
		// Counts every evaluation of ZHANG for job 21 held in State, including any from other
		// tests, because the profile shows that total.
		int evaluations = 0;
		for (State.Evaluation e : state().evaluations) {
			evaluations += e.spUserId == state().userByPhone(ZHANG).id && e.jobId == 21 ? 1 : 0;
		}

		// Position 0 is the only bid row, ZHANG's.
		ServerProfileActivity profile = openProfile("13500001601", 0);
		waitFor(() -> text(profile, R.id.eval_count).contains("(") && shown(profile, R.id.photos_layout));
		assertEquals("张师傅", text(profile, R.id.server_name));
		assertEquals(ZHANG, text(profile, R.id.telephone));
		assertEquals("深圳市宝安区", text(profile, R.id.address));
		assertEquals("空调维修", text(profile, R.id.service_name));
		assertEquals("2", text(profile, R.id.qualification));
		assertEquals("评价 (" + evaluations + ")", text(profile, R.id.eval_count));

		ViewGroup album = (ViewGroup) profile.findViewById(R.id.photos_album);
		assertEquals(1, album.getChildCount());
		album.getChildAt(0).performClick();
		ShowPhotosActivity photos = next(ShowPhotosActivity.class);
		// The photo viewer receives the provider's first service's photos in the "images" extra,
		// in the same order.
		assertEquals(state().userByPhone(ZHANG).services.get(0).photos.get(0), photos.getIntent().getStringArrayExtra("images")[0]);

		click(profile, R.id.server_rating);
		CommentActivity comments = next(CommentActivity.class);
		final ListView list = (ListView) comments.findViewById(R.id.comment_list);
		waitFor(() -> list.getCount() > 2);
		assertEquals("准时，修得好", text(list.getAdapter().getView(1, null, list), R.id.comment_txt));

		click(profile, R.id.call);
		// Earlier taps (the photo viewer, the comments) have queued started intents, so they are
		// drained until the call intent is reached.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (dial != null && !Intent.ACTION_CALL.equals(dial.getAction())) {
			dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals("tel:" + ZHANG, dial.getData().toString());
	}

	@Test
	public void hireMarksTheOtherBidLost() throws Exception {
		// Two bids; row 0 is LI's 120 bid, the one hired below.
		long id = requirement(newCustomer("13500001701"), 12, 1, LI, CHEN);
		RequirementDetailActivity detail = openRequirement("13500001701");
		final ListView bids = (ListView) detail.findViewById(R.id.servers_listview);
		waitFor(() -> bids.getAdapter().getCount() == 2);
		ServerProfileActivity profile = openBid(detail, 0);
		waitFor(() -> text(profile, R.id.server_name).length() > 0);
		// Before hiring, the price label reads "报价:"; after hiring it reads "实际支付:".
		assertEquals("报价:", text(profile, R.id.server_bid_name));

		click(profile, R.id.hire_btn);
		assertTrue(dialogShows("确定雇用该服务商?"));
		press("确定");
		waitForToast("您已成功雇用该服务商");
		assertFalse(shown(profile, R.id.buttons));
		assertTrue(shown(profile, R.id.confirm_service_btn));
		assertEquals("实际支付:", text(profile, R.id.server_bid_name));
		// These are the status values the server stores for the requirement, the hired bid and the
		// other bid after employ_sp.
		assertEquals(100, state().requirement(id).status);
		assertEquals(40, state().bid(id, state().userByPhone(LI).id).status);
		assertEquals(30, state().bid(id, state().userByPhone(CHEN).id).status);

		// Hands the profile's result back to the detail screen, which then refreshes into its
		// hired state.
		back(profile, detail);
		assertEquals("恭喜你，找到合适的候选人！", text(detail, R.id.requirement_state));
		assertFalse(shown(detail, R.id.cancle_requirement));
		// The hired row keeps its state image; the other row hides it and draws the provider's
		// name in gray.
		View hired = bids.getAdapter().getView(0, null, bids), lost = bids.getAdapter().getView(1, null, bids);
		assertEquals(View.VISIBLE, hired.findViewById(R.id.requirement_state_img).getVisibility());
		assertEquals(View.GONE, lost.findViewById(R.id.requirement_state_img).getVisibility());
		assertEquals(detail.getResources().getColor(R.color.text_gray_color),
				((TextView) lost.findViewById(R.id.server_name)).getCurrentTextColor());
	}

	@Test
	public void ignoreDropsTheBid() throws Exception {
		long id = requirement(newCustomer("13500001801"), 12, 2, LIU);
		RequirementDetailActivity detail = openRequirement("13500001801");
		final ListView bids = (ListView) detail.findViewById(R.id.servers_listview);
		waitFor(() -> bids.getAdapter().getCount() == 1);
		ServerProfileActivity profile = openBid(detail, 0);
		waitFor(() -> text(profile, R.id.server_name).length() > 0);

		click(profile, R.id.ignore_btn);
		assertTrue(dialogShows("确定忽略该服务商?忽略后该服务商将无法为你提供服务。"));
		press("确定");
		waitForToast("您已成功忽略该服务商");
		assertFalse(shown(profile, R.id.buttons));
		assertEquals(50, state().bid(id, state().userByPhone(LIU).id).status);

		back(profile, detail);
		// Once the only bid is ignored and the detail screen has been refreshed, the list empties
		// and is hidden.
		waitFor(() -> bids.getAdapter().getCount() == 0);
		assertEquals(View.GONE, bids.getVisibility());
	}

	@Test
	public void callAndHireTappedBeforeTheProviderInfoArrives() throws Exception {
		long id = requirement(newCustomer("13520000001"), 12, 2, LIU);
		RequirementDetailActivity detail = openRequirement("13520000001");
		final ListView bids = (ListView) detail.findViewById(R.id.servers_listview);
		waitFor(() -> bids.getAdapter().getCount() == 1);
		// Tapping the row starts the profile through an intent; the queue is drained up to that
		// intent so the activity can be built by hand below.
		bids.performItemClick(null, 0, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (!ServerProfileActivity.class.getName().equals(open.getComponent().getClassName())) {
			open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// the main looper is not run, so the provider info has not arrived when the user taps
		ServerProfileActivity profile = Robolectric.buildActivity(ServerProfileActivity.class, open).create().start().resume().get();
		// No provider info has been applied, so the name is still empty.
		assertEquals("", text(profile, R.id.server_name));

		profile.findViewById(R.id.call).performClick();
		// Tapping call before the phone number is known starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Hiring uses only the ids the profile already has, so it still succeeds without the
		// provider info.
		profile.findViewById(R.id.hire_btn).performClick();
		press("确定");
		waitForToast("您已成功雇用该服务商");
		assertEquals(40, state().bid(id, state().userByPhone(LIU).id).status);
	}

	@Test
	public void confirmTheServiceFinished() throws Exception {
		long id = requirement(newCustomer("13500001901"), 12, 2, LIU);
		hire(id, LIU);
		ServerProfileActivity profile = openProfile("13500001901", 0);
		waitFor(() -> text(profile, R.id.server_name).length() > 0);
		assertTrue(shown(profile, R.id.confirm_service_btn));
		assertFalse(shown(profile, R.id.evaluate_btn));

		click(profile, R.id.confirm_service_btn);
		assertTrue(dialogShows("确定完成服务?"));
		press("确定");
		waitFor(() -> shown(profile, R.id.evaluate_btn));
		assertFalse(shown(profile, R.id.confirm_service_btn));
		// Confirming completion moves both the requirement and the bid to status 200, and swaps
		// the confirm button for the evaluate button.
		assertEquals(200, state().requirement(id).status);
		assertEquals(200, state().bid(id, state().userByPhone(LIU).id).status);
	}

	@Test
	public void evaluateTheHiredProvider() throws Exception {
		long id = completedByLiu(newCustomer("13500002001"));
		ServerProfileActivity profile = openProfile("13500002001", 0);
		waitFor(() -> text(profile, R.id.eval_count).contains("("));
		String count = text(profile, R.id.eval_count);
		// Reads the number between the parentheses; "评价 (7)" gives 7, and after the new evaluation
		// the count is expected to be 8.
		int before = Integer.parseInt(count.substring(count.indexOf('(') + 1, count.indexOf(')')));

		EvaluateActivity evaluate = evaluation(profile);
		// the seeded star count, so the provider's shown grade stays as other tests expect it
		((RatingBar) evaluate.findViewById(R.id.rating_bar)).setRating(4);
		type(evaluate, R.id.eval_content, "很专业，打扫得很干净");
		click(evaluate, R.id.oper_txt);
		waitForToast("评论成功");
		assertTrue(evaluate.isFinishing());
		// The requirement is flagged as reviewed, and the newest evaluation in State carries the
		// chosen grade and comment.
		assertTrue(state().requirement(id).isReview);
		State.Evaluation e = state().evaluations.get(state().evaluations.size() - 1);
		assertEquals(id, e.requirementId);
		assertEquals(4.0, e.grade, 0);
		assertEquals("很专业，打扫得很干净", e.comment);

		back(evaluate, profile);
		assertEquals("已评价", text(profile, R.id.evaluate_btn));
		// Once evaluated, the button turns to "已评价" and is disabled, so the same job cannot be
		// evaluated twice.
		assertFalse(profile.findViewById(R.id.evaluate_btn).isEnabled());
		assertEquals("评价 (" + (before + 1) + ")", text(profile, R.id.eval_count));
	}

	@Test
	public void evaluationNeedsARatingAndAComment() throws Exception {
		long id = completedByLiu(newCustomer("13500002002"));
		EvaluateActivity evaluate = evaluation(openProfile("13500002002", 0));
		RatingBar rating = (RatingBar) evaluate.findViewById(R.id.rating_bar);
		// Pairs of (stars, comment) in which one or both are missing; each must be refused with
		// the same toast and leave the screen open.
		String[][] cases = { { "0", "" }, { "3", "" }, { "0", "很好" } };
		for (String[] c : cases) {
			// Cleared so that the toast checked below is the one from this click, not from the
			// previous case.
			ShadowToast.reset();
			rating.setRating(Integer.parseInt(c[0]));
			type(evaluate, R.id.eval_content, c[1]);
			click(evaluate, R.id.oper_txt);
			assertEquals("您还有未填的内容喔", ShadowToast.getTextOfLatestToast());
			assertFalse(evaluate.isFinishing());
		}
		// None of the refused attempts reached the server.
		assertFalse(state().requirement(id).isReview);
	}

	@Test
	public void evaluationTextPastedOverASelectionIsKept() throws Exception {
		completedByLiu(newCustomer("13520000002"));
		EvaluateActivity evaluate = evaluation(openProfile("13520000002", 0));
		EditText comment = (EditText) evaluate.findViewById(R.id.eval_content);
		comment.setText("很好很好很好");
		comment.setSelection(0, comment.length());
		// Replacing the selected range through the Editable is how a paste lands; the field must
		// end up holding exactly the pasted text.
		comment.getText().replace(0, comment.length(), "干净"); // a paste over the selected text
		assertEquals("干净", comment.getText().toString());
	}

	@Test
	public void answerAndDeleteQuestions() throws Exception {
		// No bids; LIU's questions are posted through the API, so no bid is needed to ask.
		long id = requirement(newCustomer("13500002101"), 12, 2);
		ask(LIU, id, "有电梯吗？");
		ask(LIU, id, "几楼？");
		AnswerQuestionActivity answers = openQuestions("13500002101");
		// openQuestions has just shown and dismissed the first-time tip, which stores 1 under
		// first_show_tip so the tip is not shown again.
		assertEquals(1, PreferenceUtils.getIntVal("first_show_tip", 0)); // the tip shows once
		final ListView list = (ListView) answers.findViewById(R.id.questions_refresh_listview);

		// Position 1 is the first row after the header, the first question asked; picking a
		// question opens the reply bar.
		list.performItemClick(null, 1, 0);
		assertTrue(shown(answers, R.id.reply_layout));
		type(answers, R.id.answer_et, "没有电梯");
		click(answers, R.id.commit_answer_btn);
		waitForToast("回复成功");
		assertFalse(shown(answers, R.id.reply_layout));
		assertEquals("没有电梯", text(list.getAdapter().getView(1, null, list), R.id.answer_content));
		assertEquals("没有电梯", question(id, "有电梯吗？").answer);

		// Row 2 is the second question asked.
		list.getAdapter().getView(2, null, list).findViewById(R.id.delete_question).performClick();
		assertTrue(dialogShows("确定删除问题,你将不再看到这条问题?"));
		press("确定");
		waitForToast("删除成功");
		assertNull(question(id, "几楼？"));
		assertNotNull(question(id, "有电梯吗？"));
		// Left on the list are the header, the remaining question and the footer.
		assertEquals(3, list.getCount());
	}

	@Test
	public void deleteALaterQuestionBeforeTheFirstDeleteIsAnswered() throws Exception {
		long id = requirement(newCustomer("13500002103"), 12, 2);
		ask(LIU, id, "有电梯吗？");
		ask(LIU, id, "几楼？");
		ask(LIU, id, "有停车位吗？");
		AnswerQuestionActivity answers = openQuestions("13500002103");
		final ListView list = (ListView) answers.findViewById(R.id.questions_refresh_listview);
		// Both row views are taken before anything is deleted, so the second tap below goes
		// through a row that was built before the first delete finished.
		View first = list.getAdapter().getView(1, null, list), second = list.getAdapter().getView(2, null, list);

		first.findViewById(R.id.delete_question).performClick();
		press("确定");
		// Polls State rather than the screen: the main looper is not idled here, so the list still
		// holds its old rows when the second delete is tapped.
		while (question(id, "有电梯吗？") != null) {
			Thread.sleep(20); // the server has done it; the reply has not reached the screen yet
		}
		second.findViewById(R.id.delete_question).performClick();
		press("确定");
		// Both deletes must end with only the third question left, between the header and the
		// footer.
		waitFor(() -> question(id, "几楼？") == null && list.getCount() == 3);
		assertEquals("有停车位吗？", text(list.getAdapter().getView(1, null, list), R.id.question_content));
	}

	@Test
	public void answerNeedsTextAndAPickedQuestion() throws Exception {
		long id = requirement(newCustomer("13500002102"), 12, 2);
		ask(LIU, id, "需要自带工具吗？");
		AnswerQuestionActivity answers = openQuestions("13500002102");

		// The empty reply is checked first; with text but no question picked, a second refusal
		// follows, and nothing is sent.
		click(answers, R.id.commit_answer_btn);
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
		type(answers, R.id.answer_et, "不用");
		click(answers, R.id.commit_answer_btn);
		assertEquals("请点击问题，来选择问题回答", ShadowToast.getTextOfLatestToast());
		assertNull(question(id, "需要自带工具吗？").answer);
	}

	@Test
	public void questionsBeyondTheFirstPageLoadFromTheFooter() throws Exception {
		long id = requirement(newCustomer("13520000003"), 12, 2);
		// eleven questions, more than one provider may ask, so they are put on the server directly
		synchronized (state()) {
			// Eleven questions take ids from nextId so they never collide with ids the server
			// hands out.
			for (int i = 1; i <= 11; i++) {
				State.Question q = new State.Question();
				q.id = state().nextId++;
				q.requirementId = id;
				q.spUserId = state().userByPhone(LIU).id;
				q.question = "问题" + i;
				q.created = System.currentTimeMillis();
				state().questions.add(q);
			}
		}
		AnswerQuestionActivity answers = openQuestions("13520000003");
		final ListView list = (ListView) answers.findViewById(R.id.questions_refresh_listview);
		// The first page holds ten of the eleven questions.
		waitFor(() -> list.getCount() == 12); // a header, the first ten, a footer
		View footer = footer(list);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// Tapping the footer loads the eleventh question.
		waitFor(() -> list.getCount() == 13);
	}

	@Test
	public void redeemCodesAndSeeTheCouponsListed() throws Exception {
		CouponActivity coupons = openCoupons(newCustomer("13500002201"));
		assertEquals("可使用的优惠券", text(coupons, R.id.title_txt));
		// Each entry holds the code typed, then the name, amount text and days left the list
		// should show for it.
		String[][] codes = { { "NEW20", "新用户券", "￥20.0元", "30" }, { "CLEAN10", "保洁券", "￥10.0元", "7" } };
		for (int i = 0; i < codes.length; i++) {
			// The top-right action opens the redeem dialog with its input field.
			click(coupons, R.id.oper_txt);
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_edit)).setText(codes[i][0]);
			ShadowToast.reset();
			press("确认");
			waitForToast("兑换成功");
			// the one list on screen is reloaded: a header, the coupons, a footer
			final int count = i + 3;
			waitFor(() -> couponList(coupons).getCount() == count);
			ListView list = couponList(coupons);
			// Rows are checked from 1, past the header, in the order the codes were redeemed.
			for (int k = 0; k <= i; k++) {
				View row = list.getAdapter().getView(k + 1, null, list);
				assertEquals(codes[k][1], text(row, R.id.coupon_name));
				assertEquals(codes[k][2], text(row, R.id.coupon_price));
				assertEquals(codes[k][3], text(row, R.id.period_txt)); // days left
			}
		}
		assertEquals(2, couponsOf("13500002201"));
	}

	@Test
	public void redeemRefusesAnEmptyOrUnknownCode() throws Exception {
		CouponActivity coupons = openCoupons(newCustomer("13500002202"));
		// Waits until the first load has finished before opening the redeem dialog.
		couponList(coupons);

		click(coupons, R.id.oper_txt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		press("确认");
		// An empty code is refused on the spot, and the dialog stays open for another try.
		assertEquals("兑换码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.input_edit)).setText("NOSUCHCODE");
		press("确认");
		// An unknown code goes to the server and is refused there; no coupon is added.
		waitForToast("兑换码无效");
		assertEquals(0, couponsOf("13500002202"));
	}

	@Test
	public void redeemWithoutMobileRadioOrWifiSaysThereIsNoNetwork() throws Exception {
		CouponActivity coupons = openCoupons(newCustomer("13500002213"));
		couponList(coupons);
		// a device with no mobile radio, its Wi-Fi disconnected
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) coupons.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Removing the mobile network info, with Wi-Fi disconnected, leaves the device without a
		// network, so the refusal toast comes at once without a server call.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		click(coupons, R.id.oper_txt);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_edit)).setText("NEW20");
		press("确认");
		assertEquals("无法连接服务器，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(0, couponsOf("13500002213"));
	}

	@Test
	public void redeemingAfterLoadingMoreListsTheCouponsFromTheFirstPage() throws Exception {
		// 21 coupons: one page of 20 plus one more behind the footer.
		give("13500002203", 21);
		CouponActivity coupons = openCoupons("13500002203");
		ListView list = couponList(coupons);
		assertEquals(22, list.getCount()); // a header, one page, a footer
		footer(list).performClick();
		// After loading more, the list holds the header, 21 coupons and the footer.
		waitFor(() -> list.getCount() == 23);

		click(coupons, R.id.oper_txt);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_edit)).setText("NEW20");
		press("确认");
		waitForToast("兑换成功");
		waitFor(() -> list.getCount() != 23);
		// A successful redeem reloads from the first page, so even with 22 coupons the list is
		// back to the header, 20 coupons and the footer.
		assertEquals(22, list.getCount());
	}

	@Test
	public void aLoadMoreTheServerAnswersTooLateIsAskedForAgain() throws Exception {
		give("13500002204", 21);
		ListView list = couponList(openCoupons("13500002204"));
		// The shared helper makes the first load-more reply arrive too late and expects a second
		// request, ending with all 21 coupons listed.
		loadMoreTooLateThenAgain(list);
		assertEquals(23, list.getCount());
	}

	@Test
	public void aRefreshOfflineLeavesTheNextRefreshWorking() throws Exception {
		give("13500002205", 1);
		ListView list = couponList(openCoupons("13500002205"));
		// A pull-to-refresh in airplane mode must end with the cannot_connect toast.
		airplaneMode(1);
		pull(list);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_connect), ShadowToast.getTextOfLatestToast());
		airplaneMode(0);
		// Once back online, with one more coupon on the server, the next pull must list both
		// coupons between the header and the footer.
		give("13500002205", 1);
		pull(list);
		waitFor(() -> list.getCount() == 4);
	}

	@Test
	public void favouritesAreKeptOncePerServiceAndListedForTheirAccount() throws Exception {
		// the seeded account of type 7 is customer and provider at once
		requirement(CHEN, 21, 1, ZHANG);
		requirement(CHEN, 12, 2, LIU);
		MainActivity main = login(CHEN, "123456");
		// Tapping the star twice for the same provider still toasts success each time, yet the
		// list below shows that provider only once.
		collect(openRequirement(main, 1), 2); // the newest: 刘师傅, twice
		collect(openRequirement(main, 2), 1); // 张师傅

		CollectionActivity collection = openFromMe(main, "我的收藏", CollectionActivity.class);
		assertEquals("我的收藏", text(collection, R.id.title_txt));
		ListView list = (ListView) collection.findViewById(R.id.collection_list);
		assertEquals(2, list.getCount());
		assertEquals("刘师傅  日常保洁", text(list.getAdapter().getView(0, null, list), R.id.content_tv));
		assertEquals("张师傅  空调维修", text(list.getAdapter().getView(1, null, list), R.id.content_tv));
		assertFalse(shown(collection, R.id.empty_view));

		// A second type-7 account that carries CHEN's first service; its empty list shows that
		// favourites are kept per account, not per service.
		String other = newCustomer("13500002301");
		synchronized (state()) {
			state().userByPhone(other).userType = 7;
			state().userByPhone(other).services.add(state().userByPhone(CHEN).services.get(0));
		}
		CollectionActivity others = openFromMe(login(other, "123456"), "我的收藏", CollectionActivity.class);
		assertEquals(0, ((ListView) others.findViewById(R.id.collection_list)).getCount());
		assertTrue(shown(others, R.id.empty_view));
	}

	// ---- set-up through the server's endpoints ----

	/** a body carrying a fresh session of the user and the requirement id */
	private static JsonObject call(String phone, long requirementId) throws Exception {
		// Each call logs in again with the digest of the shared test password and takes the fresh
		// session from the result; requirementId 0 is used when no requirement exists yet.
		JsonObject login = new JsonObject();
		login.addProperty("account", phone);
		login.addProperty("password", State.digest("123456"));
		JsonObject body = new JsonObject();
		body.addProperty("session", api("/ttuser/v1_1/user/login", login).getAsJsonObject("result").get("session").getAsString());
		body.addProperty("requirementId", requirementId);
		return body;
	}

	/** the customer's requirement of the job in the city, with a bid of each provider (the first 120, the rest 0) */
	private static long requirement(String customer, int jobId, int cityId, String... providers) throws Exception {
		// The create request carries the session of the customer and two custom options; the
		// option of type 1 is what the detail screen shows as the address.
		JsonObject req = call(customer, 0);
		req.addProperty("jobId", jobId);
		req.addProperty("cityId", cityId);
		req.addProperty("customOptions",
				"[{\"text\":\"服务地址\",\"value\":\"科技园\",\"type\":1},{\"text\":\"备注\",\"value\":\"周末上门\",\"type\":2}]");
		JsonObject result = api("/ttapi/c/v1_1/requirement/add_req", req).getAsJsonObject("result");
		long id = result.get("id").getAsLong();
		for (int i = 0; i < providers.length; i++) {
			// Each provider bids with its own session and the sign returned when the requirement
			// was created; the first bids 120, the rest 0, and every bid must return code 0.
			JsonObject bid = call(providers[i], id);
			bid.addProperty("requirementSign", result.get("sign").getAsString());
			bid.addProperty("price", i == 0 ? 120 : 0);
			bid.addProperty("priceRemark", "");
			assertEquals(0, api("/ttapi/p/v1_1/requirement/bid_requirement", bid).get("code").getAsInt());
		}
		return id;
	}

	/**
	 * Posts a question to the requirement as the provider; the call must return code 0.
	 */
	private static void ask(String provider, long id, String question) throws Exception {
		JsonObject body = call(provider, id);
		body.addProperty("question", question);
		assertEquals(0, api("/ttapi/p/v1_1/requirement/add_question", body).get("code").getAsInt());
	}

	private static void hire(long id, String provider) throws Exception {
		// Finds the customer through the requirement's userId, because only the owner may hire.
		State.Requirement r = state().requirement(id);
		JsonObject body = call(state().user(r.userId).phone, id);
		body.addProperty("spUserId", state().userByPhone(provider).id);
		assertEquals(0, api("/ttapi/c/v1_1/requirement/employ_sp", body).get("code").getAsInt());
	}

	/** A job of the customer's (12, city 2) that LIU was hired for and has completed; returns its id. */
	private static long completedByLiu(String customer) throws Exception {
		long id = requirement(customer, 12, 2, LIU);
		hire(id, LIU);
		complete(id);
		return id;
	}

	/**
	 * Marks the requirement completed as its owner, which the evaluation steps require.
	 */
	private static void complete(long id) throws Exception {
		JsonObject body = call(state().user(state().requirement(id).userId).phone, id);
		assertEquals(0, api("/ttapi/c/v1_1/requirement/complete_req", body).get("code").getAsInt());
	}

	/**
	 * Returns the first question with that text on the requirement, or null once it has been
	 * deleted; it holds the lock because the server may be changing the list.
	 */
	private static State.Question question(long id, String text) {
		synchronized (state()) {
			for (State.Question q : state().questions) {
				if (q.requirementId == id && q.question.equals(text)) return q;
			}
			return null;
		}
	}

	/**
	 * Counts the coupons whose userId is that customer's, under the same lock.
	 */
	private static int couponsOf(String phone) {
		synchronized (state()) {
			int n = 0;
			for (State.Coupon c : state().coupons) {
				n += c.userId == state().userByPhone(phone).id ? 1 : 0;
			}
			return n;
		}
	}

	/** the customer (made if need be) gets that many more 5-yuan coupons */
	private static void give(String phone, int count) throws Exception {
		if (state().userByPhone(phone) == null) {
			newCustomer(phone);
		}
		synchronized (state()) {
			for (int i = 0; i < count; i++) {
				State.Coupon c = new State.Coupon();
				// Codes are built from the id taken from nextId, so they never repeat; each coupon
				// runs for 30 days.
				c.id = state().nextId++;
				c.userId = state().userByPhone(phone).id;
				c.code = "GIFT" + c.id;
				c.name = "赠券";
				c.amount = 5;
				c.endTime = System.currentTimeMillis() + 30 * State.DAY;
				state().coupons.add(c);
			}
		}
	}


	// ---- the screens, as the user reaches them ----

	/** logs in and taps the newest requirement of the 需求 list */
	private static RequirementDetailActivity openRequirement(String customer) throws Exception {
		return openRequirement(login(customer, "123456"), 1);
	}

	/** taps the row-th newest requirement of the 需求 list */
	private static RequirementDetailActivity openRequirement(MainActivity main, int row) throws Exception {
		main.findViewById(MENU_REQUIREMENTS).performClick();
		waitFor(() -> main.findViewById(R.id.requirement_list) != null
				&& ((ListView) main.findViewById(R.id.requirement_list)).getCount() > row + 1); // a header, the rows, a footer
		((ListView) main.findViewById(R.id.requirement_list)).performItemClick(null, row, 0);
		return next(RequirementDetailActivity.class);
	}

	/**
	 * The item click starts the profile through an intent, and next builds the started activity.
	 */
	private static ServerProfileActivity openBid(RequirementDetailActivity detail, int position) throws Exception {
		ListView bids = (ListView) detail.findViewById(R.id.servers_listview);
		bids.performItemClick(null, position, 0);
		return next(ServerProfileActivity.class);
	}

	private static ServerProfileActivity openProfile(String customer, int position) throws Exception {
		RequirementDetailActivity detail = openRequirement(customer);
		final ListView bids = (ListView) detail.findViewById(R.id.servers_listview);
		// Waits until the bid row at that position has arrived before tapping it.
		waitFor(() -> bids.getAdapter().getCount() > position);
		return openBid(detail, position);
	}

	/** opens the one bid's provider and taps the star the given number of times */
	private static void collect(RequirementDetailActivity detail, int times) throws Exception {
		final ListView bids = (ListView) detail.findViewById(R.id.servers_listview);
		waitFor(() -> bids.getAdapter().getCount() == 1);
		ServerProfileActivity profile = openBid(detail, 0);
		waitFor(() -> text(profile, R.id.server_name).length() > 0);
		// Each tap's reply arrives asynchronously, so the toast count is taken before the tap and
		// the helper waits for a new toast before checking its text.
		for (int i = 1; i <= times; i++) {
			int toasts = ShadowToast.shownToastCount();
			click(profile, R.id.oper_btn);
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		}
	}

	private static EvaluateActivity evaluation(ServerProfileActivity profile) throws Exception {
		// The evaluate button appears only after the job is completed and the provider info has
		// loaded.
		waitFor(() -> shown(profile, R.id.evaluate_btn) && text(profile, R.id.server_name).length() > 0);
		click(profile, R.id.evaluate_btn);
		return next(EvaluateActivity.class);
	}

	private static AnswerQuestionActivity openQuestions(String customer) throws Exception {
		RequirementDetailActivity detail = openRequirement(customer);
		waitFor(() -> shown(detail, R.id.question_layout));
		click(detail, R.id.question_layout);
		AnswerQuestionActivity answers = next(AnswerQuestionActivity.class);
		// The tip dialog shows only the first time questions are opened, so it is dismissed only
		// when present.
		if (dialogShows("点击问题，可以立即回复。")) {
			ShadowDialog.getLatestDialog().findViewById(R.id.single_button).performClick();
		}
		final ListView list = (ListView) answers.findViewById(R.id.questions_refresh_listview);
		// Waits for at least one question between the header and the footer.
		waitFor(() -> list.getCount() > 2);
		return answers;
	}

	/** logs in and taps the row of the 我的 list that carries the label */
	private static <T extends Activity> T openFromMe(MainActivity main, String label, Class<T> cls) throws Exception {
		// Opens the 我的 tab, waits for its list to be filled, and taps the first row whose text
		// equals the label; a missing row fails the test.
		main.findViewById(MENU_ME).performClick();
		waitFor(() -> main.findViewById(R.id.self_list) != null && ((ListView) main.findViewById(R.id.self_list)).getAdapter() != null);
		ListView list = (ListView) main.findViewById(R.id.self_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (label.equals(text(list.getAdapter().getView(i, null, list), R.id.content))) {
				list.performItemClick(null, i, 0);
				return next(cls);
			}
		}
		fail("no row " + label);
		return null;
	}

	private static CouponActivity openCoupons(String customer) throws Exception {
		return openFromMe(login(customer, "123456"), "优惠券", CouponActivity.class);
	}

	/** the list of the one coupon fragment on screen, once loaded */
	private static ListView couponList(CouponActivity coupons) throws Exception {
		// Waits for a dialog that has already closed, taken as the sign that the first load is
		// over.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		ListView list = null;
		// Exactly one coupon fragment may be visible; a second visible list fails the test instead
		// of being picked silently.
		for (Fragment f : coupons.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				assertNull("a second list on screen", list);
				list = (ListView) f.getView().findViewById(R.id.listview);
			}
		}
		assertNotNull(list);
		return list;
	}

	/** finishes a screen and hands its result to the one that started it */
	private static void back(Activity finished, Activity caller) {
		// Some screens finish themselves (the evaluation screen does after a successful post), so
		// onBackPressed is called only on those still open.
		if (!finished.isFinishing()) {
			finished.onBackPressed();
		}
		// Delivers the finished screen's result code and result intent to the caller, then runs
		// what that posts, such as a reload.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- what the user sees ----

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).isShown();
	}

	private static boolean headLoaded(View row) {
		// True once the ImageView holds a BitmapDrawable, which the test takes as the provider's
		// picture having been drawn.
		return ((ImageView) row.findViewById(R.id.server_head_img)).getDrawable() instanceof BitmapDrawable;
	}

	/** whether the latest dialog shows the text */
	private static boolean dialogShows(String text) {
		// Only a dialog still showing counts, and its text must be found on a visible view inside
		// the window.
		return ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private static boolean shows(View view, String text) {
		// A matching TextView counts only if it is itself shown; otherwise the search goes
		// depth-first through the children of each ViewGroup.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.isShown();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		}
		return false;
	}

	/** taps the button of the latest dialog that carries the text */
	private static void press(String label) {
		// Finds the button in the dialog's button layout by its label, clicks it, and idles the
		// main looper so the click's work runs before returning; a missing label fails the test.
		ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (label.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no button " + label);
	}
}
