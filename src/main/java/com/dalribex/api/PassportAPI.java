/*
 * Sends account requests (login, logout, password change and recovery, registration, status and
 * version checks) to two endpoints. Legacy calls start from getParam, which sets module "passport"
 * and operation "index", then add an action under "a" and post to SERVER_URL_PRIX. V2 calls build
 * a bare HttpParam, set "a" to "Passport", name the operation under "m", and post to
 * SERVER_URL_PRIX_V2. Registration and password recovery take two calls each: a phone-only request
 * first, then one carrying that phone with the code and password.
 */
package com.dalribex.api;

import android.content.Context;

import com.dalribex.base.BaseAPI;
import com.dalribex.bean.Register;
import com.dalribex.cache.CachePush;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpParam;
import com.dalribex.http.callback.HttpCallBack;
import com.dalribex.manage.ManageApp;
import com.dalribex.ui.ActApplication;

/**
 * @Description 用戶接口
 */
public class PassportAPI extends BaseAPI { 
	// 前綴域名
	protected final String SERVER_URL_PRIX = "http://api.vendor.example/passport.php";
	/**
	 * This second endpoint is used by the V2/_v2 methods, setPassword and CheckVersion, whose
	 * operation is named under "m" rather than the m/o/a scheme of getParam.
	 */
	protected final String SERVER_URL_PRIX_V2 = "http://mp.appsite.example/api.php";

	// 登陆帐号 String
	protected final String PARAM_US = "us";
	// 登陆帐号名 string
	protected final String PARAM_LOGNAME = "logname";
	// 平台用户ID string
	protected final String PARAM_OPEN_ID = "id";
	// 平台類型 string
	protected final String PARAM_OPEN_TYPE = "type";
	// 登陆access_toke string
	protected final String PARAM_OPEN_TOKEN = "token";
	// 过期时间			
	protected final String PARAM_OPEN_EXPRIES_IN = "expries_in";
	// 登陆手机号 Number
	protected final String PARAM_PHONE = "phone";
	// 验证码 int
	protected final String PARAM_CODE = "code";
	// 密码 String
	protected final String PARAM_PSW = "password";
	// 用戶暱稱 String
	protected final String PARAM_NICKNAME = "nickname";
	// 用戶密碼 String
	protected final String PARAM_PASSWORD = "password";
	// 用户头像 String
	protected final String PARAM_AVATAR = "avatar";
	// 用户性别 String
	protected final String PARAM_GENTER = "genter";
	// 用户生日 年 String
	protected final String PARAM_YEAR = "year";
	// 用户生日 月 String
	protected final String PARAM_MONTH = "month";
	// 用户生日 日 String
	protected final String PARAM_DAY = "day";
	// 用户生日 是否显示年 String
	protected final String PARAM_HIDDEN = "is_hidden_year";

	// module Passport
	protected final String M_PASSPROT = "passport";
	// 操作 index
	protected final String O_INDEX = "index";

	// action 用户状态查询
	protected final String ACTION_CHANGEV = "changev";
	// action 登录
	protected final String ACTION_LOGIN = "login";
	// action 第三方登录
	protected final String ACTION_AUTH_LOGIN = "authlogin";
	// action 注册1 获取手机号
	protected final String ACTION_REGISTER_PHONE = "RegNew1";
	// action 注册2 验证
	protected final String ACTION_REGISTER = "RegNew2";
	// action 忘记密码1 获取手机号
	protected final String ACTION_FORGET_PSW_PHONE = "getpasswd1";
	// action 忘记密码2 验证
	protected final String ACTION_FORGET_PSW_CODE = "getpasswd2";
	// action 注销帐号
	protected final String ACTION_LOGOUT = "logout";

	// action
	protected final String A_PASSPROT = "Passport";
	// module Login
	protected final String M_LOGIN = "Login";
	// module Changev
	protected final String M_CHANGEV = "Changev";
	
	public PassportAPI(Context context) {
		super(context);
	}
	
	public void logout(HttpCallBack callBack) {
		HttpParam param = getParam();
		param.add("a", ACTION_LOGOUT);
		// The legacy logout sends the device's client id from ManageApp; logoutV2 sends no
		// parameter beyond "a" and "m".
		param.add("device", ManageApp.getClientId());
		doTask(TaskType.tsLogout, SERVER_URL_PRIX,
				1, callBack, param, 0);
	}

	public void logoutV2(HttpCallBack callBack) {
		HttpParam param = new HttpParam();
		param.add("a", A_PASSPROT);
		param.add("m", "Logout");
		doTask(TaskType.tsLogout, SERVER_URL_PRIX_V2,
				1, callBack, param, 10);
	}

	/**
	 * Changes the password and ends the session in a single V2 call through the
	 * "ModifyPwdAndLogout" operation, and reports under TaskType.tsLogout like both plain logouts.
	 */
	public void logoutAndExitV2(String newpwd,HttpCallBack callBack) {
		HttpParam param = new HttpParam();
		param.add("a", A_PASSPROT);
		param.add("m", "ModifyPwdAndLogout");
		param.add("newpwd", newpwd);
		doTask(TaskType.tsLogout, SERVER_URL_PRIX_V2,
				1, callBack, param, 10);
	}

	/**
	 * Differs from logoutAndExitV2 only in the operation name "ModifyPwd" and the task type
	 * tsSetPassword.
	 */
	public void setPassword(String newpwd, HttpCallBack callBack) {
		HttpParam param = new HttpParam();
		param.add("a", A_PASSPROT);
		param.add("m", "ModifyPwd");
		param.add("newpwd", newpwd);
		doTask(TaskType.tsSetPassword, SERVER_URL_PRIX_V2,
				1, callBack, param, 10);
	}

	/**
	 * 
	 *@Description 用户状态查询
	 */
	public void changeVerify(String us, HttpCallBack callBack) {
		HttpParam param = getParam();
		param.add("a", ACTION_CHANGEV);
		doTask(TaskType.tsChangeVerify, SERVER_URL_PRIX, 1,
				callBack, param, 10);
	}

	public void changeVerify_v2(HttpCallBack callBack) {
		HttpParam param = new HttpParam();
		param.add("a", A_PASSPROT);
		param.add("m", M_CHANGEV);
		// The V2 status check sends platform code "1" and the running ActApplication.appVersion,
		// the same pair login_v2 sends.
		param.add("app_sys", "1");
		param.add("app_version", ActApplication.appVersion);
		doTask(TaskType.tsChangeVerify, SERVER_URL_PRIX_V2, 1,
				callBack, param, 10);
	}
	
	/** 
	 * 
	 *@Description 修改密碼
	 */
	public void getpwsnew(String oldpwd, String newpwd, HttpCallBack callBack) {
		// Legacy password change: unlike setPassword, it sends the old password alongside the new
		// one under "oldpwd" and "newpwd".
		HttpParam param = getParam();
		param.add("a", "changepassword");
		param.add("oldpwd", oldpwd);
		param.add("newpwd", newpwd);
		doTask(TaskType.tsChangePassword, SERVER_URL_PRIX, 1,
				callBack, param, 0);
	}

	/**
	 * 
	 *@Description 第三方注册，绑定用户
	 */
	public void getBindUsername(String username, HttpCallBack callBack) {
		HttpParam param = getParam();
		param.add("a", "BindUsername");
		param.add("username", username);
		doTask(TaskType.tsBindUsername, SERVER_URL_PRIX, 1,
				callBack, param, 0);
	}

	public void login(String logname, String psw, HttpCallBack callBack) {
		HttpParam param = getParam();
		param.add("a", ACTION_LOGIN);
		// These keys are written literally but match PARAM_LOGNAME and PARAM_PSW; the os string
		// from ManageApp is sent as well.
		param.add("logname", logname);
		param.add("password", psw);
		param.add("os", ManageApp.getOs());
		doTask(TaskType.tsLogin, SERVER_URL_PRIX, 1,
				callBack, param, 0);
	}

	public void login_v2(String logname, String psw, HttpCallBack callBack) {
		HttpParam param = new HttpParam();
		param.add("a", A_PASSPROT);
		param.add("m", M_LOGIN);
		param.add("logname", logname);
		param.add("password", psw);
		param.add("app_sys", "1");
		param.add("app_version", ActApplication.appVersion);
		param.add("os", ManageApp.getOs());
		// The push token cached by CachePush is read afresh on each V2 login and sent under
		// "token", so the server gets whatever token is stored at that moment.
		String token = new CachePush(ActApplication.getInstance()).getToken();
		param.add("token", token);
		doTask(TaskType.tsLogin, SERVER_URL_PRIX_V2, 1,
				callBack, param, 0);
	}

	/**
	 * 
	 *@Description 获取手机号 忘记密码
	 */
	public void getPswPhone(String phone, HttpCallBack callBack) {
		HttpParam param = getParam();
		param.add("a", ACTION_FORGET_PSW_PHONE);
		// First recovery step: only the phone goes out; getPsw later repeats that phone together
		// with the code and the password.
		param.add(PARAM_PHONE, phone);
		doTask(TaskType.tsGetPswPhone, SERVER_URL_PRIX, 1,
				callBack, param, 0);
	}

	/**
	 * 
	 *@Description 根据验证码获取密码
	 */
	public void getPsw(String phone, String code, String psw,
			HttpCallBack callBack) {
		HttpParam param = getParam();
		param.add("a", ACTION_FORGET_PSW_CODE);
		param.add(PARAM_PHONE, phone);
		param.add(PARAM_CODE, code);
		// PARAM_PSW and PARAM_PASSWORD both hold "password", so this request and register send the
		// password under the same key.
		param.add(PARAM_PSW, psw);
		doTask(TaskType.tsGetPsw, SERVER_URL_PRIX, 1,
				callBack, param, 0);
	}

	/**
	 * 
	 *@Description 获取手机号 用户注册
	 */
	public void registerPhone(Register bean, HttpCallBack callBack) {
		// First registration step, sending only the bean's phone; register then sends the same
		// bean's phone, code and password.
		HttpParam param = getParam();
		param.add("a", ACTION_REGISTER_PHONE);
		param.add(PARAM_PHONE, bean.getPhone());
		doTask(TaskType.tsRegisterPhone, SERVER_URL_PRIX, 1,
				callBack, param, 0);
	}

	/**
	 * 
	 *@Description 获取验证码 用户注册
	 */
	public void register(Register bean, HttpCallBack callBack) {
		HttpParam param = getParam();
		param.add("a", ACTION_REGISTER);
		param.add(PARAM_PHONE, bean.getPhone());
		param.add(PARAM_CODE, bean.getCode());
		param.add(PARAM_PASSWORD, bean.getPassword());
		doTask(TaskType.tsRegister, SERVER_URL_PRIX, 1,
				callBack, param, 0);
	}
	
	/**
	 * Starts from getParam, which already adds "m" and "o", then adds a second "m" with
	 * "CheckVersion" and posts to SERVER_URL_PRIX_V2. Which "m" the server sees depends on how
	 * HttpParam keeps repeated keys. The os is the fixed "a" rather than ManageApp.getOs().
	 */
	public void CheckVersion(String version, HttpCallBack callBack) {
		HttpParam param = getParam();
		param.add("a", "passport");
		param.add("m", "CheckVersion");
		param.add("version", version);
		param.add("os", "a");
		doTask(TaskType.tsCheckVersion, SERVER_URL_PRIX_V2, 1,
				callBack, param, 0);
	}

	/**
	 * A fresh object is built per call, so legacy requests never share parameters; each caller
	 * adds its own action under "a".
	 */
	private HttpParam getParam() {
		HttpParam param = new HttpParam();
		param.add("m", M_PASSPROT);
		param.add("o", O_INDEX);
		return param;
	}
}
