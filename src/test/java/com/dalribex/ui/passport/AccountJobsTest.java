/*
 * Robolectric tests drive the account screens by clicking views, typing into fields, confirming
 * dialogs, broadcasting an incoming SMS and feeding OAuth redirect URLs to web view clients. They
 * then check the latest toast, the in-memory login flag and the user record that StandInServer
 * keeps. App.next() hands back the next activity that was started. Results between screens are not
 * delivered automatically, so result() passes each finished child's result to its parent by hand,
 * innermost screen first. The helpers at the end wrap these steps: SMS PDU building, code
 * extraction, tab navigation and redirects.
 */
package com.dalribex.ui.passport;

import static com.dalribex.App.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalribex.App;
import com.dalribex.bean.MeUser;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.ui.friend.ActAddfriend;
import com.dalribex.ui.friend.ActFriendPage;
import com.dalribex.ui.friend.ActWeiboFriend;
import com.dalribex.ui.more.ActMorePage;
import com.dalribex.ui.more.ActSettingPassword;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer;

/** B1–B10: register, log in, reset and set the password, link Weibo/Renren/QQ, unlink Renren, log out, privacy. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Registration through the first step. After the dialog is confirmed, the code step opens; it
	 * reads the code from an incoming SMS and finishes on its own. Its result then climbs back to
	 * the login screen, after which the main screen is started.
	 */
	@Test
	public void b1RegisterWithTheCodeFromTheSms() throws Exception {
		String phone = "13900200001";
		ActLogin login = loginScreen(App.start());
		login.findViewById(R.id.tv_register).performClick();
		ActRegisterFirst first = App.next();
		type(first, R.id.register_second_et_phone, phone);
		type(first, R.id.register_second_et_password, "abc123");
		first.findViewById(R.id.register_first_tv_next).performClick();
		// The click on next opens a dialog, and the flow only reaches the code step once it is
		// confirmed.
		positive();
		ActRegisterThird third = App.next();
		assertEquals(first.getString(R.string.register_second_setting_success), ShadowToast.getTextOfLatestToast());
		sms(phone);
		App.until(third::isFinishing);
		// The field must hold exactly the six digits that code() pulls from the same SMS, which
		// shows that the screen parsed the message body.
		assertEquals(code(phone), text(third, R.id.register_third_et_code));
		// Results are relayed in the order the screens were opened, third to first and then first
		// to login; only after both does the main screen appear as the next activity.
		result(third, first);
		result(first, login);
		assertTrue(App.next() instanceof ActMain);
		assertTrue(MeUser.isLogin);
		// The server record keeps the password exactly as it was typed on the first step.
		assertEquals("abc123", user(phone).getString("password"));
	}

	@Test
	public void b1RegisterOnTheOlderStep() throws Exception {
		String phone = "13900200021";
		App.start();
		// nothing opens this step: started as its code reads it (no extras)
		ActRegisterSecond second = Robolectric.buildActivity(ActRegisterSecond.class).setup().get();
		type(second, R.id.register_second_et_name, "Reg Two");
		type(second, R.id.register_second_et_psw, "xyz789");
		type(second, R.id.register_second_et_phone, phone);
		((android.widget.CheckBox) second.findViewById(R.id.register_second_cb_yinsi)).setChecked(true);
		// a number that is registered already: the server's refusal, and no success
		type(second, R.id.register_second_et_phone, "13800000001");
		second.findViewById(R.id.register_second_ib_next).performClick();
		// App.until keeps waiting until the toast shows the refusal in either language. A fixed
		// check right after the click could run before the response arrives.
		App.until(() -> serverSaid("该手机号已注册", "This number is already registered"));
		// The refused number must not produce the success toast, so the screen did not move on
		// after the server's error.
		assertFalse(ShadowToast.showedToast(second.getString(R.string.register_second_setting_success)));
		// The same screen is reused for a retry with an unregistered number. This shows that a
		// refusal leaves the form usable.
		type(second, R.id.register_second_et_phone, phone);
		second.findViewById(R.id.register_second_ib_next).performClick();
		ActRegisterThird third = App.next();
		sms(phone);
		App.until(third::isFinishing);
		result(third, second);
		// Once the code step's result is relayed to it, the second step ends with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
		assertTrue(MeUser.isLogin);
		assertEquals("xyz789", user(phone).getString("password"));
	}

	/**
	 * Logging in by login name rather than phone number. The More tab must then show the phone
	 * number tied to that name, so both identifiers reach the same account.
	 */
	@Test
	public void b2LogInWithTheLoginName() {
		StandInServer.start();
		ActMain main = App.login(App.start(), "xiaoming", "123456");
		assertTrue(MeUser.isLogin);
		assertTrue(App.texts(more(main).getWindow().getDecorView()).contains("13800000001"));
	}

	@Test
	public void b3ResetAForgottenPassword() throws Exception {
		String phone = "13900200003";
		StandInServer.start();
		StandInServer.addUser(phone, "123456");
		ActLogin login = loginScreen(App.start());
		type(login, R.id.login_et_phone, phone);
		login.findViewById(R.id.login_tv_forget_psw).performClick();
		ActForget forget = App.next();
		assertEquals(phone, text(forget, R.id.forget_psw_et_phone));
		forget.findViewById(R.id.forget_psw_ib_next).performClick();
		positive();
		ActChangPsw change = App.next();
		type(change, R.id.change_psw_et_code, code(phone));
		type(change, R.id.change_psw_et_psw, "654321");
		type(change, R.id.change_psw_et_psw_again, "654321");
		change.findViewById(R.id.change_psw_bt_complete).performClick();
		App.until(change::isFinishing);
		result(change, forget);
		result(forget, login);
		assertTrue(App.next() instanceof ActMain);
		assertTrue(MeUser.isLogin);
		assertEquals("654321", user(phone).getString("password"));
	}

	/**
	 * An account made with a null password gets one generated by the server, and the test reads it
	 * from the record to log in. While no password has been set, the password item opens a dialog.
	 * Once one is set, the same item opens ActSettingPassword instead, which the second half
	 * relies on.
	 */
	@Test
	public void b4SetAFirstPasswordThenChangeIt() throws Exception {
		String phone = "13900200004";
		StandInServer.start();
		StandInServer.addUser(phone, null);
		ActMorePage more = more(App.login(App.start(), phone, user(phone).getString("password")));
		more.findViewById(R.id.setting_info_password_ll).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_set_pswd)).setText("111111");
		((EditText) dialog.findViewById(R.id.et_set_pswd2)).setText("111111");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.until(() -> "设置密码成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("111111", user(phone).getString("password"));

		more.findViewById(R.id.setting_info_password_ll).performClick();
		ActSettingPassword setting = App.next();
		type(setting, R.id.setting_et_psw_old, "111111");
		type(setting, R.id.setting_et_psw_new, "222222");
		type(setting, R.id.setting_et_psw_new_again, "222222");
		setting.findViewById(R.id.title_ib_right).performClick();
		App.until(setting::isFinishing);
		assertEquals(setting.getString(R.string.setting_psw_setting_success), ShadowToast.getTextOfLatestToast());
		assertEquals("222222", user(phone).getString("password"));
	}

	/**
	 * Clicking the Weibo item starts ActWeiboFriend, which in turn starts ActWeibo, so two
	 * activities are taken in order. Three redirects are fed in: an error code alone, an
	 * access_denied error, and finally a token. The token is stored on the server record and makes
	 * Weibo usable.
	 */
	@Test
	public void b5LinkWeibo() throws Exception {
		String phone = "13900200005";
		ActAddfriend add = addFriend(App.startAs(phone));
		add.findViewById(R.id.setting_addfriend_ll_weibo).performClick();
		ActWeiboFriend friends = App.next();
		ActWeibo weibo = App.next();
		// a failed authorization shows its code; a cancelled one says so and stops waiting
		redirect(weibo, "http://api.service.example/api/weiboauth.php#error_code=21330");
		// A redirect with only error_code shows that code as the toast text.
		assertEquals("21330", ShadowToast.getTextOfLatestToast());
		redirect(weibo, "http://api.service.example/api/weiboauth.php#error=access_denied&error_code=21330");
		assertEquals("Auth cancel", ShadowToast.getTextOfLatestToast());
		// After the cancel, the latest dialog is no longer showing, so the screen has stopped
		// waiting.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		redirect(weibo, "http://api.service.example/api/weiboauth.php#access_token=wb-b5&expires_in=86400&uid=9002005");
		App.until(weibo::isFinishing);
		assertEquals(weibo.getString(R.string.band_weibo_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(weibo).getResultCode());
		assertEquals("9002005", user(phone).getJSONObject("weibo").getString("id"));
		assertEquals("wb-b5", user(phone).getJSONObject("weibo").getString("token"));
		// weiboCanUse is asked with the friend screen's context, so the saved link must be
		// readable from another screen.
		assertTrue(ManageMe.weiboCanUse(friends));
	}

	@Test
	public void b6LinkRenren() throws Exception {
		String phone = "13900200006";
		linkRenren(more(App.startAs(phone)), "rr-b6");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.band_renren_success), ShadowToast.getTextOfLatestToast());
		// The expected Renren id is the absolute value of the token's String.hashCode(), which is
		// how the stored id is tied to the token.
		assertEquals(String.valueOf(Math.abs("rr-b6".hashCode())), user(phone).getJSONObject("renren").getString("id"));
	}

	@Test
	public void b7LinkQqWithTheQqLogin() throws Exception {
		String phone = "13900200007";
		// a fresh device: its QQ user is made on the first QQ login
		ReflectionHelpers.setStaticField(Tencent.class, "sDeviceOpenId", null);
		ActAddfriend add = addFriend(App.startAs(phone));
		add.findViewById(R.id.setting_addfriend_ll_qq).performClick();
		App.until(() -> add.getString(R.string.band_qq_success).equals(ShadowToast.getTextOfLatestToast()));
		String openId = ManageMe.getQq(add).getId();
		assertEquals(openId, user(phone).getJSONObject("qq").getString("id"));
		assertTrue(ManageMe.qqCanUse(add));
	}

	@Test
	public void b7LinkQqOnTheOAuthPage() throws Exception {
		String phone = "13900200017";
		App.startAs(phone);
		ActQQ qq = Robolectric.buildActivity(ActQQ.class).setup().get();
		redirect(qq, "auth://tauth.qq.com/?#access_token=qq-b7&expires_in=7776000");
		App.until(qq::isFinishing);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(Math.abs("qq-b7".hashCode())), user(phone).getJSONObject("qq").getString("id"));
	}

	/**
	 * Renren is linked first, then the same item is clicked again and the dialog confirmed. There
	 * is no assertion at the end: App.until waits until the renren entry is gone from the server
	 * record.
	 */
	@Test
	public void b8UnlinkRenren() throws Exception {
		String phone = "13900200008";
		ActMorePage more = more(App.startAs(phone));
		linkRenren(more, "rr-b8");
		assertTrue(user(phone).has("renren"));
		more.findViewById(R.id.setting_info_bind_renren).performClick();
		positive();
		App.until(() -> !user(phone).has("renren"));
	}

	/**
	 * Logging out finishes both the main screen and its More tab. It clears the login flag held in
	 * memory and the one getIsLogin reads through a context, then starts ActPasspart followed by
	 * ActLogin.
	 */
	@Test
	public void b9LogOut() {
		ActMain main = App.startAs("13900200009");
		ActMorePage more = more(main);
		more.findViewById(R.id.more_ib_logout).performClick();
		App.until(main::isFinishing);
		assertTrue(more.isFinishing());
		assertFalse(MeUser.isLogin);
		assertFalse(MeUser.getIsLogin(more));
		assertTrue(App.next() instanceof ActPasspart);
		assertTrue(App.next() instanceof ActLogin);
	}

	/**
	 * The privacy screen is opened from the first registration step. Its visible texts must
	 * include the title, the body string and a literal phrase.
	 */
	@Test
	public void b10ReadThePrivacyText() {
		ActLogin login = loginScreen(App.start());
		login.findViewById(R.id.tv_register).performClick();
		ActRegisterFirst first = App.next();
		first.findViewById(R.id.register_second_tv_yinsi).performClick();
		ActYinsi yinsi = App.next();
		String texts = App.texts(yinsi.getWindow().getDecorView());
		assertTrue(texts, texts.contains(yinsi.getString(R.string.yinsi_title)));
		// Passing the collected texts as the message puts the screen's text in the failure report.
		assertTrue(texts, texts.contains(yinsi.getString(R.string.yinsi_text)) && texts.contains("通讯录"));
	}

	/**
	 * Each check before a request must toast at once: an empty account, an empty password, a
	 * five-character password, a seven-digit phone and a five-digit code. The wrong password, the
	 * registered phone and the wrong code are refused by the server instead. After each refusal
	 * the screen stays open and nothing is stored.
	 */
	@Test
	public void loginAndRegisterRules() throws Exception {
		String phone = "13900200010";
		StandInServer.start();
		StandInServer.addUser(phone, "123456");
		ActLogin login = loginScreen(App.start());
		type(login, R.id.login_et_phone, "");
		assertToast(login, R.id.tv_login, login.getString(R.string.login_input_account));
		type(login, R.id.login_et_phone, phone);
		type(login, R.id.login_et_psw, "");
		assertToast(login, R.id.tv_login, login.getString(R.string.login_input_psw));
		type(login, R.id.login_et_psw, "12345");
		// "12345" has five characters and is rejected locally, while the six-character "654321" is
		// sent and refused by the server.
		assertToast(login, R.id.tv_login, login.getString(R.string.setting_psw_new_psw_nomore));
		type(login, R.id.login_et_psw, "654321");
		login.findViewById(R.id.tv_login).performClick();
		App.until(() -> serverSaid("帐号或密码错误", "Wrong account or password"));
		assertFalse(login.isFinishing());
		assertFalse(MeUser.isLogin);

		login.findViewById(R.id.tv_register).performClick();
		ActRegisterFirst first = App.next();
		type(first, R.id.register_second_et_phone, "1390020");
		type(first, R.id.register_second_et_password, "abc123");
		assertToast(first, R.id.register_first_tv_next, first.getString(R.string.register_second_please_input_phone));
		type(first, R.id.register_second_et_phone, phone);
		type(first, R.id.register_second_et_password, "");
		assertToast(first, R.id.register_first_tv_next, first.getString(R.string.register_second_please_input_psw));
		type(first, R.id.register_second_et_password, "abc12");
		assertToast(first, R.id.register_first_tv_next, first.getString(R.string.register_second_please_input_psw_len));
		type(first, R.id.register_second_et_password, "abc123");
		first.findViewById(R.id.register_first_tv_next).performClick();
		positive();
		App.until(() -> serverSaid("该手机号已注册", "This number is already registered"));

		String newPhone = "13900200011";
		type(first, R.id.register_second_et_phone, newPhone);
		first.findViewById(R.id.register_first_tv_next).performClick();
		positive();
		ActRegisterThird third = App.next();
		type(third, R.id.register_third_et_code, "12345");
		assertToast(third, R.id.register_third_tv_complete, third.getString(R.string.register_third_input_code));
		type(third, R.id.register_third_et_code, wrong(code(newPhone)));
		third.findViewById(R.id.register_third_tv_complete).performClick();
		App.until(() -> serverSaid("验证码错误", "Wrong verification code"));
		assertFalse(third.isFinishing());
		// No record exists for the new number after the bad code, because the account is only
		// created once the code is accepted.
		assertFalse(StandInServer.dump().contains(newPhone));
	}

	/**
	 * The reset checks reject a ten-digit phone, a five-digit code, a missing or different
	 * repeated password and a wrong code, and the stored password is left as it was. The login
	 * screen is still open after that, so it is reused to log in with the generated password. Then
	 * a mismatched first password is tried in the dialog.
	 */
	@Test
	public void resetAndFirstPasswordRules() throws Exception {
		String phone = "13900200012";
		StandInServer.start();
		StandInServer.addUser(phone, null);
		String password = user(phone).getString("password");
		ActLogin login = loginScreen(App.start());
		login.findViewById(R.id.login_tv_forget_psw).performClick();
		ActForget forget = App.next();
		type(forget, R.id.forget_psw_et_phone, "1390020001");
		assertToast(forget, R.id.forget_psw_ib_next, forget.getString(R.string.forget_input_phone));
		type(forget, R.id.forget_psw_et_phone, phone);
		forget.findViewById(R.id.forget_psw_ib_next).performClick();
		positive();
		ActChangPsw change = App.next();
		type(change, R.id.change_psw_et_code, "12345");
		assertToast(change, R.id.change_psw_bt_complete, change.getString(R.string.change_psw_input_right_code));
		// wrong() keeps six digits, so the local length check passes and the code reaches the
		// server, which refuses it.
		type(change, R.id.change_psw_et_code, wrong(code(phone)));
		type(change, R.id.change_psw_et_psw, "654321");
		assertToast(change, R.id.change_psw_bt_complete, change.getString(R.string.change_psw_input_psw_again));
		type(change, R.id.change_psw_et_psw_again, "654322");
		assertToast(change, R.id.change_psw_bt_complete, change.getString(R.string.change_psw_psw_different));
		type(change, R.id.change_psw_et_psw_again, "654321");
		change.findViewById(R.id.change_psw_bt_complete).performClick();
		App.until(() -> serverSaid("验证码错误", "Wrong verification code"));
		assertFalse(change.isFinishing());
		assertEquals(password, user(phone).getString("password"));

		// a first password must be typed twice alike
		type(login, R.id.login_et_phone, phone);
		type(login, R.id.login_et_psw, password);
		login.findViewById(R.id.tv_login).performClick();
		// The click logs in, and App.next() is the main screen whose More tab is opened.
		ActMorePage more = more(App.next());
		more.findViewById(R.id.setting_info_password_ll).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_set_pswd)).setText("111111");
		((EditText) dialog.findViewById(R.id.et_set_pswd2)).setText("111112");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.until(() -> "两次输入密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		// A mismatch shows a new dialog rather than keeping the old one, and that new dialog is
		// the one showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The record still reports is_init_pwd as "1" because no password was set.
		assertEquals("1", user(phone).getString("is_init_pwd"));
	}

	/**
	 * Each missing or mismatched field toasts before any request. The wrong old password "999999"
	 * is refused by the server, so the screen stays open and the password that startAs gave this
	 * account is unchanged.
	 */
	@Test
	public void changePasswordRules() throws Exception {
		ActMorePage other = more(App.startAs("13900200013"));
		other.findViewById(R.id.setting_info_password_ll).performClick();
		ActSettingPassword setting = App.next();
		assertToast(setting, R.id.title_ib_right, setting.getString(R.string.setting_psw_old_psw_null));
		type(setting, R.id.setting_et_psw_old, "999999");
		assertToast(setting, R.id.title_ib_right, setting.getString(R.string.setting_psw_new_psw_null));
		type(setting, R.id.setting_et_psw_new, "222222");
		type(setting, R.id.setting_et_psw_new_again, "222223");
		assertToast(setting, R.id.title_ib_right, setting.getString(R.string.setting_psw_not_same));
		type(setting, R.id.setting_et_psw_new_again, "222222");
		setting.findViewById(R.id.title_ib_right).performClick();
		App.until(() -> serverSaid("原密码错误", "The old password is wrong"));
		assertFalse(setting.isFinishing());
		assertEquals("123456", user("13900200013").getString("password"));
	}

	// ---------------------------------------------------------------- helpers

	/** A click on the view shows this toast at once (a check before any request). */
	static void assertToast(Activity act, int id, String toast) {
		// Clearing earlier toasts makes a click that shows nothing give null, so it fails instead
		// of matching an older toast.
		ShadowToast.reset();
		act.findViewById(id).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The latest toast is the server's message (in the language the app asked for). */
	static boolean serverSaid(String zh, String en) {
		String t = ShadowToast.getTextOfLatestToast();
		// A missing toast gives null, and equals on the literals then returns false, so App.until
		// keeps waiting.
		return zh.equals(t) || en.equals(t);
	}

	/** Another 6-digit code than this one. */
	static String wrong(String code) {
		// Any code but "000000" gives "000000", and "000000" gives "111111". The result always
		// differs from the code and always has six digits.
		return code.equals("000000") ? "111111" : "000000";
	}

	/** The login screen: the More button while logged out (ActPasspart forwards to ActLogin). */
	static ActLogin loginScreen(ActMain main) {
		main.findViewById(R.id.main_ib_bottom_more).performClick();
		Activity act = App.next();
		// While logged out, the first activity started may be ActPasspart, which then starts
		// ActLogin. In that case the second next() is used.
		return act instanceof ActLogin ? (ActLogin) act : (ActLogin) App.next();
	}

	/** The More tab (FIVE) of a logged-in main screen. */
	static ActMorePage more(ActMain main) {
		main.findViewById(R.id.main_ib_bottom_more).performClick();
		// The More button shows its tab, and App.tab hands back that tab's activity from the main
		// screen.
		return App.tab(main);
	}

	/** FOUR > "+" : the add-friend screen. */
	static ActAddfriend addFriend(ActMain main) {
		main.findViewById(R.id.main_ib_bottom_friends).performClick();
		ActFriendPage page = App.tab(main);
		// The title's right button on the friends tab opens the add-friend screen, which is the
		// next activity.
		page.findViewById(R.id.title_ib_right).performClick();
		return App.next();
	}

	/** FIVE > bind Renren, then the Renren page redirects with this token. */
	static void linkRenren(ActMorePage more, String token) {
		more.findViewById(R.id.setting_info_bind_renren).performClick();
		ActRenren renren = App.next();
		// The token sits in the URL fragment of Renren's success page, next to expires_in and
		// scope, as the screen's client expects to parse it.
		redirect(renren, "http://graph.renren.com/oauth/login_success.html#access_token=" + token
				+ "&expires_in=2592000&scope=publish_share+status_update");
		App.until(renren::isFinishing);
		// The Renren screen must finish with RESULT_OK; b8 then relies on the link being present.
		assertEquals(Activity.RESULT_OK, shadowOf(renren).getResultCode());
	}

	/** The OAuth page's redirect, as the web view reports it to its client. */
	static void redirect(Activity act, String url) {
		// The Weibo, Renren and QQ screens all use the web view id brand_weibo_wv, so one helper
		// serves all three.
		WebView web = act.findViewById(R.id.brand_weibo_wv);
		// onPageStarted is called directly on the screen's WebViewClient with the redirect URL.
		// The screen reacts to the URL without any page being loaded.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
	}

	/** The phone receives the server's last SMS to this number (an SMS_RECEIVED broadcast with a GSM PDU). */
	static void sms(String phone) throws Exception {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The pdus extra is an array holding a single PDU made from the server's last SMS to this
		// phone, sent from StandInServer.SMS_SENDER.
		intent.putExtra("pdus", new Object[]{pdu(StandInServer.SMS_SENDER, StandInServer.lastSms(phone))});
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling the main looper runs the receivers before sms() returns, so the callers' waits
		// start after the code step has seen the message.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A GSM SMS-DELIVER PDU (3GPP TS 23.040) from this sender, with the text in UCS-2. */
	static byte[] pdu(String from, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no SMSC address
		out.write(0x04); // SMS-DELIVER, no more messages
		// The address length counts digits, not bytes. An 11-digit number writes 11 here and then
		// 6 bytes of digit pairs.
		out.write(from.length());
		out.write(0x81); // unknown type of number, ISDN plan
		// Digits are packed two per byte with the second digit in the high nibble. "13" becomes
		// 0x31, and a last odd digit gets the filler F, so a final '5' becomes 0xF5.
		for (int i = 0; i < from.length(); i += 2) {
			int low = from.charAt(i) - '0';
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			out.write(high << 4 | low);
		}
		out.write(0x00); // protocol id
		out.write(0x08); // UCS-2
		out.write(new byte[]{0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23}); // time stamp (semi-octets), zone +8h
		// UCS-2 here is UTF-16BE, two bytes per character for these texts. The length byte that
		// follows counts bytes, not characters, and a single byte holds the count.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		out.write(body.length);
		out.write(body);
		return out.toByteArray();
	}

	/** The 6-digit code in the server's last SMS to this phone. */
	static String code(String phone) {
		// The first run of six digits in the server's last SMS is taken as the code. If there is
		// none, the test fails at the assertTrue.
		Matcher m = Pattern.compile("\\d{6}").matcher(StandInServer.lastSms(phone));
		assertTrue(m.find());
		return m.group();
	}


	/** Delivers the finished screen's result to the screen that opened it. */
	static void result(Activity child, Activity parent) {
		// Only a finishing child has a final result to pass on.
		assertTrue(child.isFinishing());
		// receiveResult is given the child's starting intent, its result code and its result
		// intent. The parent can then match the result to the request that opened the child and
		// handle it as if the system had delivered it.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Confirms the latest dialog. */
	static void positive() {
		// The positive button of the most recently shown dialog is clicked, whichever screen
		// opened that dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * setText replaces the whole field, so passing "" empties it. The rule tests use this to clear
	 * a field between checks.
	 */
	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/**
	 * The field's current text is returned as a String, which b1 uses to read the code that the
	 * screen filled in from the SMS.
	 */
	static String text(Activity act, int id) {
		return ((EditText) act.findViewById(id)).getText().toString();
	}
}
