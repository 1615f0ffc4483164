/*
 * Drives the app's activities and fragments under Robolectric against a stub server whose State
 * object the tests read and sometimes change, covering login, registration, password reset,
 * logout, city choice, profile editing, head photo upload, the version check and the
 * customer-service call. Each test creates its own customer with newCustomer and a phone number of
 * its own, so accounts don't clash between tests. Reads of the shared State are made while holding
 * its monitor. Work the app posts to the main thread is run with idle(), and results that come
 * later are awaited with waitFor or waitForToast conditions.
 */
package com.evrovex.thumbtack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.thumbtack.activity.AboutActivity;
import com.evrovex.thumbtack.activity.CityActivity;
import com.evrovex.thumbtack.activity.ClipBitmapActivity;
import com.evrovex.thumbtack.activity.ContractActivity;
import com.evrovex.thumbtack.activity.LoginActivity;
import com.evrovex.thumbtack.activity.MainActivity;
import com.evrovex.thumbtack.activity.ModifyInfoActivity;
import com.evrovex.thumbtack.activity.RegisterActivity;
import com.evrovex.thumbtack.activity.ResetPwdActivity;
import com.evrovex.thumbtack.activity.SelfBaseInfoActivity;
import com.evrovex.thumbtack.bean.IndustryBean;
import com.evrovex.thumbtack.bean.ServerBean;
import com.evrovex.thumbtack.constant.CityConstant;
import com.evrovex.thumbtack.db.SQLiteUtils;
import com.evrovex.thumbtack.utils.LekuAccountManager;
import com.evrovex.thumbtack.utils.PreferenceUtils;

import stubserver.State;

/** Account and common jobs J1-J9. Customer phones 137000000NN. */
public class AccountJobsTest extends JobTestSupport {

	/** ids the side menu gives its items (MainActivity.setUpMenu) */
	private static final int MENU_PROFILE = -1617323626, MENU_SETTING = -1617323628, MENU_CALL = -1617323629;

	/**
	 * Runs the tasks queued on the main looper, so clicks that post work, such as showing a dialog
	 * or starting an activity, take effect before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Used right after a click for input checks that show their toast at once, without waiting for
	 * a server answer.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Looks the user up while holding the State's lock; callers then read the returned User's
	 * fields after the lock is released.
	 */
	private static State.User user(String phone) {
		synchronized (state()) {
			return state().userByPhone(phone);
		}
	}

	/**
	 * Rows of the app's local account table as ServerBean objects; the tests expect exactly one
	 * after a login or registration and none after a failed login or a logout.
	 */
	private static List<Object> storedAccounts() {
		return SQLiteUtils.getInstance(RuntimeEnvironment.getApplication()).query("account", ServerBean.class, null, null, null);
	}

	/** Waits for the app to start an activity of the class (or with the action) and returns its intent. */
	private static Intent started(final String classOrAction) throws Exception {
		// A one-element array lets the lambda hand the match back. Started intents that don't
		// match are taken from the queue and dropped, so a later call to started can't find them.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// Matches either an implicit intent by its action (camera, pick, view, call) or an
				// explicit intent by its target class name.
				if (classOrAction.equals(i.getAction())
						|| i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Clicking a side-menu item is expected to attach the fragment under the given tag with its
	 * view already created.
	 */
	private static Fragment showFragment(MainActivity main, int menuItem, String tag) {
		click(main, menuItem);
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(f.getView());
		return f;
	}

	/** Waits for the app's alert dialog (not the progress dialog) to show. */
	private static Dialog alertDialog() throws Exception {
		// The buttonLayout check keeps the wait going while the latest dialog is one without the
		// alert's buttons.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Finds a button by its label; every child of buttonLayout is cast to Button, and a missing
	 * label fails the test with that label in the message.
	 */
	private static Button dialogButton(Dialog dialog, String text) {
		ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.buttonLayout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button b = (Button) buttons.getChildAt(i);
			if (text.equals(b.getText().toString())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Builds the row afresh from the adapter with no convertView, so it reflects the adapter's
	 * current data whether or not the list has been laid out.
	 */
	private static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// ---- J1 ----

	@Test
	public void j1LoginStoresTheAccountAndSession() throws Exception {
		// Every test logs its new customer in with the password 123456.
		String phone = newCustomer("13700000001");
		login(phone, "123456");
		assertTrue(ShadowToast.showedToast("登录成功"));
		List<Object> rows = storedAccounts();
		assertEquals(1, rows.size());
		assertEquals(phone, ((ServerBean) rows.get(0)).getBaseInfo().getPhone());
		// The token the account manager keeps must be a session that the stub server maps to this
		// user's id.
		String session = LekuAccountManager.getInstace().getToken();
		synchronized (state()) {
			assertEquals(Long.valueOf(user(phone).id), state().sessions.get(session));
		}
		assertTrue(LekuAccountManager.getInstace().getUpdateInfoTime() > 0);
	}

	@Test
	public void j1LoginChecksThePhoneAndPasswordAndShowsTheServersError() throws Exception {
		String phone = newCustomer("13700000002");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each case is {phone, password, expected toast}, and the toast is read right after the
		// click. The last two cases bound the length: a 4-character and an 18-character password
		// are both rejected.
		String[][] cases = { { "", "123456", "手机号不能为空" }, { "23700000002", "123456", "手机号格式不正确" },
				{ phone, "   ", "密码不能为空" }, { phone, "1234", "密码长度应为5到17位" },
				{ phone, "123456789012345678", "密码长度应为5到17位" } };
		for (String[] c : cases) {
			type(login, R.id.login_phone_et, c[0]);
			type(login, R.id.login_pwd_dt, c[1]);
			click(login, R.id.login_btn);
			assertEquals(c[2], toast());
		}
		// The phone field still holds the valid phone from the last case, so only the password is
		// wrong; the server's refusal must leave the app logged out with nothing stored.
		type(login, R.id.login_pwd_dt, "654321");
		click(login, R.id.login_btn);
		waitForToast("手机号或密码错误");
		assertFalse(LekuAccountManager.getInstace().getLoginStatus());
		assertTrue(storedAccounts().isEmpty());
	}

	// ---- J2 ----

	@Test
	public void j2RegisterMakesACustomerOnlyOnceTheFormIsComplete() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.register_btn);
		RegisterActivity reg = next(RegisterActivity.class);
		Button btn = (Button) reg.findViewById(R.id.register_btn);
		// The button stays disabled until every field is valid; with the 5-character password it
		// is still disabled, with 6 characters it is enabled.
		assertFalse(btn.isEnabled());
		type(reg, R.id.nickname_edittext, "新客户");
		type(reg, R.id.register_phone_edittext, "13700000003");
		type(reg, R.id.register_password_edittext, "12345");
		assertFalse(btn.isEnabled());
		type(reg, R.id.register_password_edittext, "123456");
		assertTrue(btn.isEnabled());
		// The agreement box starts ticked: the first click on the image clears it and disables the
		// button, opening the contract does not tick it again, and the second click does.
		click(reg, R.id.read_contact_img);
		assertFalse(btn.isEnabled());
		click(reg, R.id.contact);
		assertNotNull(next(ContractActivity.class));
		click(reg, R.id.read_contact_img);
		assertTrue(btn.isEnabled());

		click(reg, R.id.register_btn);
		waitForToast("注册成功");
		assertNotNull(next(MainActivity.class));
		assertTrue(reg.isFinishing());
		State.User u = user("13700000003");
		assertEquals("新客户", u.name);
		assertEquals(3, u.userType);
		// The server keeps the digest of the password, which the test compares against
		// State.digest of the typed value.
		assertEquals(State.digest("123456"), u.pwdDigest);
		assertEquals("13700000003", ((ServerBean) storedAccounts().get(0)).getBaseInfo().getPhone());
	}

	@Test
	public void j2RegisterChecksTheFieldsAndShowsTheServersError() throws Exception {
		String taken = newCustomer("13700000004");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each case is {nickname, phone, password, expected toast}. The button is enabled in every
		// case even though one field is invalid, so the toast comes from the check made at click
		// time.
		String[][] cases = { { "  ", "13700000005", "123456", "昵称不能为空" },
				{ "客户", "1370000", "123456", "手机号格式不正确" }, { "客户", "13700000005", "      ", "密码不能为空" } };
		for (String[] c : cases) {
			type(reg, R.id.nickname_edittext, c[0]);
			type(reg, R.id.register_phone_edittext, c[1]);
			type(reg, R.id.register_password_edittext, c[2]);
			assertTrue(reg.findViewById(R.id.register_btn).isEnabled());
			click(reg, R.id.register_btn);
			assertEquals(c[3], toast());
		}
		// The nickname from the last case stays; with an already registered phone the server's
		// error keeps the form open and stores no account.
		type(reg, R.id.register_phone_edittext, taken);
		type(reg, R.id.register_password_edittext, "123456");
		click(reg, R.id.register_btn);
		waitForToast("该手机号已注册");
		assertFalse(reg.isFinishing());
		assertTrue(storedAccounts().isEmpty());
	}

	// ---- J3 ----

	@Test
	public void j3ResetPasswordBySmsCodeThenLogInWithIt() throws Exception {
		String phone = newCustomer("13700000006");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_pwd);
		ResetPwdActivity reset = next(ResetPwdActivity.class);
		type(reset, R.id.reset_pwd_phone_et, phone);
		click(reset, R.id.get_verify_code_btn);
		waitForToast("验证码已经发送到您的手机");
		// After a successful send the send button stays disabled.
		assertFalse(reset.findViewById(R.id.get_verify_code_btn).isEnabled());
		String code;
		synchronized (state()) {
			// The code is taken straight from the stub server's State, where it holds the code
			// issued for this phone.
			code = state().validCodes.get(phone);
		}
		type(reset, R.id.reset_pwd_code_et, code);
		click(reset, R.id.confirm_btn);
		// The new-password layout replaces the code layout only once the code is confirmed, so
		// this is waited for rather than asserted at once.
		waitFor(() -> reset.findViewById(R.id.set_new_pwd_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, reset.findViewById(R.id.get_verify_code_layout).getVisibility());
		type(reset, R.id.reset_new_pwd_et, "654321");
		// A confirmation that differs in its last digit keeps the confirm button disabled.
		type(reset, R.id.reset_new_pwd_again_dt, "654320");
		assertFalse(reset.findViewById(R.id.confirm_btn).isEnabled());
		type(reset, R.id.reset_new_pwd_again_dt, "654321");
		click(reset, R.id.confirm_btn);
		waitForToast("重置成功");
		assertTrue(reset.isFinishing());

		// login returning a MainActivity shows the new password is accepted.
		assertNotNull(login(phone, "654321"));
	}

	@Test
	public void j3ResetChecksThePhoneAndTheCode() throws Exception {
		String phone = newCustomer("13700000007");
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		click(reset, R.id.get_verify_code_btn);
		assertEquals("手机号不能为空", toast());
		// A phone with no account gets the generic network error toast.
		type(reset, R.id.reset_pwd_phone_et, "13700000099");
		click(reset, R.id.get_verify_code_btn);
		waitForToast("网络错误，请稍后再试");
		type(reset, R.id.reset_pwd_phone_et, phone);
		// With a phone but no code typed, confirm stays disabled.
		assertFalse(reset.findViewById(R.id.confirm_btn).isEnabled());
		type(reset, R.id.reset_pwd_code_et, "000000");
		click(reset, R.id.confirm_btn);
		waitForToast("验证码错误或已过期");
		// A wrong code leaves the new-password layout hidden.
		assertEquals(View.GONE, reset.findViewById(R.id.set_new_pwd_layout).getVisibility());
	}

	@Test
	public void j3ANewPasswordEditedAfterItsConfirmationMustBeConfirmedAgain() throws Exception {
		String phone = newCustomer("13720000001");
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
		type(reset, R.id.reset_pwd_phone_et, phone);
		click(reset, R.id.get_verify_code_btn);
		waitForToast("验证码已经发送到您的手机");
		synchronized (state()) {
			type(reset, R.id.reset_pwd_code_et, state().validCodes.get(phone));
		}
		click(reset, R.id.confirm_btn);
		waitFor(() -> reset.findViewById(R.id.set_new_pwd_layout).getVisibility() == View.VISIBLE);
		type(reset, R.id.reset_new_pwd_et, "654321");
		type(reset, R.id.reset_new_pwd_again_dt, "654321");
		assertTrue(reset.findViewById(R.id.confirm_btn).isEnabled());
		// Editing the first password after both matched disables confirm again, so the pair is
		// checked on edits to either field.
		type(reset, R.id.reset_new_pwd_et, "654329");
		assertFalse(reset.findViewById(R.id.confirm_btn).isEnabled());
	}

	// ---- J4 ----

	@Test
	public void j4LogoutDropsThePushBindingAndTheAccount() throws Exception {
		final String phone = newCustomer("13700000008");
		MainActivity main = login(phone, "123456");
		// After login the server holds a push channel for the user and bind_flag is true in the
		// default preferences; logout must undo both.
		waitFor(() -> user(phone).pushChannelId != null);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("bind_flag", false));

		Fragment setting = showFragment(main, MENU_SETTING, "setting");
		setting.getView().findViewById(R.id.exit).performClick();
		idle();
		// The exit item opens a confirmation dialog, and logout_btn in it performs the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_btn).performClick();
		idle();
		LoginActivity login = next(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(login.isFinishing());
		waitFor(() -> user(phone).pushChannelId == null);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("bind_flag", true));
		assertFalse(LekuAccountManager.getInstace().getLoginStatus());
		assertTrue(storedAccounts().isEmpty());
	}

	// ---- J5 ----

	private static boolean ticked(ListView list, int position) {
		// A city row counts as chosen when its tick image is visible.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.item_img).getVisibility() == View.VISIBLE;
	}

	/** Whether Home's grid shows the server's top entries of the city. */
	private static boolean gridShowsCity(GridView grid, int cityId) {
		// Compares ids in order, so the grid must show exactly the server's top entries for the
		// city, in the same order.
		List<Long> shown = new ArrayList<Long>(), tops = new ArrayList<Long>();
		// A grid with no adapter yet gives an empty list, which matches only a city with no top
		// entries, so the wait goes on until the grid is filled.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			shown.add(((IndustryBean) grid.getAdapter().getItem(i)).getId());
		}
		synchronized (state()) {
			for (State.Top t : state().tops.get(String.valueOf(cityId))) {
				tops.add(t.id);
			}
		}
		return shown.equals(tops);
	}

	@Test
	public void j5CityChosenAfterLoginAndFromHomeReloadsHome() throws Exception {
		String phone = newCustomer("13700000009");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone_et, phone);
		type(login, R.id.login_pwd_dt, "123456");
		click(login, R.id.login_btn);
		CityActivity city = next(CityActivity.class);
		final ListView list = (ListView) city.findViewById(R.id.listview);
		// The header row shifts positions by one: list position p shows cities.get(p - 1), so
		// position 2 is c2 and position 3 is c3.
		final int rows = state().cities.size() + 2; // with the header and footer rows
		waitFor(() -> list.getAdapter().getCount() == rows);
		State.City c2 = state().cities.get(1), c3 = state().cities.get(2);
		// The first city is ticked before any choice is made.
		assertTrue(ticked(list, 1));
		list.performItemClick(null, 2, 2);
		assertTrue(ticked(list, 2));
		assertFalse(ticked(list, 1));
		assertEquals(c2.id, CityConstant.getCurCityId());
		// Leaving the city list starts MainActivity, which the test builds from the started
		// intent.
		click(city, R.id.back_btn);
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class,
				started(MainActivity.class.getName())).setup();
		View home = mc.get().getSupportFragmentManager().findFragmentByTag("homepage").getView();
		final GridView grid = (GridView) home.findViewById(R.id.services);
		assertEquals(c2.displayName, ((TextView) home.findViewById(R.id.oper_txt)).getText().toString());
		waitFor(() -> gridShowsCity(grid, c2.id));

		home.findViewById(R.id.oper_txt).performClick();
		CityActivity city2 = next(CityActivity.class);
		// MainActivity is paused and stopped while the city list is in front, then given the new
		// intent and resumed, so Home must reload the chosen city in the same instance and the
		// same views.
		mc.pause().stop();
		final ListView list2 = (ListView) city2.findViewById(R.id.listview);
		waitFor(() -> list2.getAdapter().getCount() == rows);
		assertTrue(ticked(list2, 2));
		list2.performItemClick(null, 3, 3);
		click(city2, R.id.back_btn);
		mc.newIntent(started(MainActivity.class.getName())).restart().resume();
		assertEquals(c3.displayName, ((TextView) home.findViewById(R.id.oper_txt)).getText().toString());
		waitFor(() -> gridShowsCity(grid, c3.id));
		assertEquals(c3.displayName, CityConstant.getCurCityName());
	}

	// ---- J6 ----

	@Test
	public void j6BaseInfoShowsTheAccountAndEditsTheLocation() throws Exception {
		String phone = newCustomer("13700000010");
		MainActivity main = login(phone, "123456");
		Fragment self = showFragment(main, MENU_PROFILE, "self");
		ListView selfList = (ListView) self.getView().findViewById(R.id.self_list);
		selfList.performItemClick(null, 0, 0);
		SelfBaseInfoActivity info = next(SelfBaseInfoActivity.class);
		ListView rows = (ListView) info.findViewById(R.id.list_info);
		// Row 0 is the location, showing its placeholder while unset; row 1 is the phone.
		assertEquals("未填写", rowText(rows, 0, R.id.content));
		assertEquals(phone, rowText(rows, 1, R.id.content));

		rows.performItemClick(null, 0, 0);
		Intent edit = started(ModifyInfoActivity.class.getName());
		ModifyInfoActivity modify = Robolectric.buildActivity(ModifyInfoActivity.class, edit).setup().get();
		EditText content = (EditText) modify.findViewById(R.id.content_et);
		// The edit field starts empty for an unset location, with the hint shown instead.
		assertEquals("", content.getText().toString());
		assertEquals("请填写", content.getHint().toString());
		type(modify, R.id.content_et, "南山区科技园");
		click(modify, R.id.oper_txt);
		waitForToast("修改成功");
		assertTrue(modify.isFinishing());
		assertEquals("南山区科技园", user(phone).location);
		assertEquals("南山区科技园", ((ServerBean) storedAccounts().get(0)).getBaseInfo().getLocation());

		// The modify activity was built separately from the started intent, so its result is
		// delivered to the info screen by hand; the row then shows the new location.
		shadowOf(info).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("南山区科技园", rowText(rows, 0, R.id.content));
	}

	// ---- J7 ----

	/**
	 * The host's media scanner: for an app targeting API < 30 the platform has it scan a camera
	 * intent's file:// output before the camera app gets the intent.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the real picture
	public void j7HeadPhotoFromTheCameraIsClippedUploadedAndShown() throws Exception {
		String phone = newCustomer("13700000011");
		MainActivity main = login(phone, "123456");
		Fragment self = showFragment(main, MENU_PROFILE, "self");
		// Registered under the media store authority before the photograph button is pressed,
		// since the scan is asked for when the camera intent is started.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		self.getView().findViewById(R.id.user_photo).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph_btn).performClick();
		idle();
		Intent camera = started(MediaStore.ACTION_IMAGE_CAPTURE);
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The test plays the camera: it writes an 800x600 JPEG to the intent's output file and
		// returns RESULT_OK with no data intent.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		idle();

		Intent clipIntent = started(ClipBitmapActivity.class.getName());
		ClipBitmapActivity clip = Robolectric.buildActivity(ClipBitmapActivity.class, clipIntent).setup().get();
		// Confirming the clip finishes ClipBitmapActivity with a result, which is handed back to
		// MainActivity by hand as with the camera.
		click(clip, R.id.oper_txt);
		assertTrue(clip.isFinishing());
		shadowOf(main).receiveResult(clipIntent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		waitForToast("头像上传成功");

		State.User u = user(phone);
		// The head picture url starts with the stub server's download address, and the rest of it
		// keys the uploaded bytes in State.photos; those bytes must equal the local file saved
		// under head_path plus the user id.
		String prefix = server.getBaseUrl() + "/download-image.cgi?";
		assertTrue(u.headPic, u.headPic.startsWith(prefix));
		String path = PreferenceUtils.getStringVal("head_path" + u.id, "");
		synchronized (state()) {
			assertTrue(Arrays.equals(Files.readAllBytes(new File(path).toPath()),
					state().photos.get(u.headPic.substring(prefix.length()))));
		}
		ImageView photo = (ImageView) self.getView().findViewById(R.id.user_photo);
		BitmapDrawable shown = (BitmapDrawable) photo.getDrawable();
		// The profile shows a 300x300 bitmap made from the 800x600 shot.
		assertEquals(300, shown.getBitmap().getWidth());
		assertEquals(300, shown.getBitmap().getHeight());
	}

	@Test
	public void j7NoCameraAppAndAnUnreadableGalleryPictureAreReported() throws Exception {
		MainActivity main = login(newCustomer("13700000012"), "123456");
		Fragment self = showFragment(main, MENU_PROFILE, "self");
		View photo = self.getView().findViewById(R.id.user_photo);

		// With activity checking on, the camera intent resolves to no activity, so the app reports
		// that it can't take photos; checking is turned off again before the gallery step.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		photo.performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.photograph_btn).performClick();
		idle();
		assertEquals("你的手机不支持拍照.", toast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		photo.performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_btn).performClick();
		idle();
		Intent pick = started(Intent.ACTION_PICK);
		// The picked uri names a file that doesn't exist, so the app shows its error toast and
		// starts no further activity.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(main.getFilesDir(), "gone.jpg"))));
		idle();
		assertEquals("图片处理异常，请重新操作一次", toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// ---- J8 ----

	private static AboutActivity openAbout() throws Exception {
		MainActivity main = login(newCustomer("13700000013"), "123456");
		Fragment setting = showFragment(main, MENU_SETTING, "setting");
		ListView items = (ListView) setting.getView().findViewById(R.id.setting_list);
		// Item 1 of the settings list opens AboutActivity.
		items.performItemClick(null, 1, 1);
		return next(AboutActivity.class);
	}

	@Test
	public void j8NewerVersionOffersTheUpdateDialogThatOpensTheDownload() throws Exception {
		AboutActivity about = openAbout();
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
		State.Version v = state().appVersion;
		String old = v.version;
		// The version object is shared by all tests, so the changed version is restored in finally
		// even when an assertion fails.
		try {
			v.version = "1.0.1";
			click(about, R.id.chk_btn);
			Dialog dialog = alertDialog();
			assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
			assertEquals(v.text, ((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString());
			dialogButton(dialog, "更新").performClick();
			idle();
			assertEquals(v.download, started(Intent.ACTION_VIEW).getDataString());
			assertFalse(about.isFinishing());
		} finally {
			v.version = old;
		}
	}

	@Test
	public void j8SameOlderOrForcedVersionsAndABadAnswer() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		State.Version v = state().appVersion;
		String old = v.version;
		try {
			// Both the same and an older version count as current. The toast is reset each time so
			// that the wait for the second version can't be met by the first version's toast.
			for (String same : new String[] { "1.0", "0.9" }) {
				v.version = same;
				ShadowToast.reset();
				click(about, R.id.chk_btn);
				waitForToast("当前已是最新版本");
			}
			// A blank version string is treated as a bad answer and gives the error toast.
			v.version = " ";
			click(about, R.id.chk_btn);
			waitForToast("出错了,再试试呗");

			// With force set, cancelling the update dialog shows the must-update toast and
			// finishes AboutActivity.
			v.version = "2.0";
			v.force = true;
			click(about, R.id.chk_btn);
			dialogButton(alertDialog(), "取消").performClick();
			idle();
			assertEquals("亲, 请进行应用更新操作; 此版本不再支持", toast());
			assertTrue(about.isFinishing());
		} finally {
			v.version = old;
			v.force = false;
		}
	}

	// ---- J9 ----

	@Test
	public void j9CallCustomerServiceAfterConfirming() throws Exception {
		MainActivity main = login(newCustomer("13700000014"), "123456");
		click(main, MENU_CALL);
		Dialog dialog = alertDialog();
		// The number in the dialog text and the tel: uri of the call intent must be the same, and
		// the dialog closes once the call is started.
		assertEquals("拨打客服电话4000123456", ((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString());
		dialogButton(dialog, "拨打").performClick();
		idle();
		Intent call = started(Intent.ACTION_CALL);
		assertEquals("tel:4000123456", call.getDataString());
		assertFalse(dialog.isShowing());
	}
}
