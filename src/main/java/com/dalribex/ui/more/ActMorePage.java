/*
 * Builds the "more" settings page: on creation it loads the layout and fills the title, the app
 * version and the current user's avatar, nickname, phone and account name from ManageMe. Taps
 * reach the @ClickMethod handlers, which open other screens or start network calls. Logout and
 * password setting store a progress dialog in the dialog field and then call PassportAPI with this
 * activity. Replies arrive at the @HttpMethod handler matching the task type; each handler reads a
 * JSON result and cancels that dialog. The me field is loaded in initUsernameView and read later
 * by clickpassword and tsSetPassword, so initView must run before those handlers.
 */
package com.dalribex.ui.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.PassportAPI;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.InfoQQ;
import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.DownLoad;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.jiekou.QQ;
import com.dalribex.jiekou.QQSDK;
import com.dalribex.jiekou.sub.QQSDKImpl;
import com.dalribex.manage.ManageAct;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.ActApplication;
import com.dalribex.ui.ActMainPage;
import com.dalribex.ui.R;
import com.dalribex.ui.passport.ActPasspart;
import com.dalribex.ui.passport.ActRenren;
import com.dalribex.ui.wallet.ActMailList;
import com.dalribex.utils.StringUtils;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ActMorePage extends ActMainPage implements QQ{
	@InjectView(R.id.more_tv_logname)
	private TextView userNameTv;
	@InjectView(R.id.title_tv_title)
	private TextView titleTv;
	@InjectView(R.id.title_ib_Left)
	private ImageButton titleLeftIb;
	@InjectView(R.id.setting_info_tv_renren)
	private TextView renrenTv;
	@InjectView(R.id.setting_info_tv_weibo)
	private TextView weiboTv;
	@InjectView(R.id.setting_info_tv_qq)
	private TextView qqTv;
	@InjectView(R.id.tv_more_update)
	private TextView tv_more_update;
	
	/**
	 * Set in initUsernameView, true when the account name is empty; it keeps the "Kaado账号" label
	 * from being written.
	 */
	private boolean noUserName = false;
	private InfoQQ open;
	private AlertDialog dialog;
	private Me me;

	@Override
	public void onCreateAct(Bundle b) {
		super.onCreateAct(b);
		this.setLayout(R.layout.more);
		initView();
	}

	private void initView() {
		titleTv.setText(R.string.more_page_title);
		titleLeftIb.setVisibility(View.GONE);
		initUsernameView();
		// 版本号
		setText(tv_more_update,ActApplication.appVersion);
	}

	private void initUsernameView() {
		me = ManageMe.getMe(getContext());
		String username = me.getUsername();
		noUserName = StringUtils.isEmpty(username);
		
		ImageView iv_more_user_avatar = findImageViewById(R.id.iv_more_user_avatar);
		setImageView(iv_more_user_avatar, me.getAvatar(), 0);
		TextView tv_more_user_name = findTextViewById(R.id.tv_more_user_name);
		setText(tv_more_user_name, me.getNickname());
		TextView tv_more_phone = findTextViewById(R.id.tv_more_phone);
		setText(tv_more_phone, me.getMobile());
		
		// With an empty name the label is not touched, so whatever text it already had stays.
		if (!noUserName) {
			userNameTv.setText("Kaado账号:" + username);
		}
	}
	
	
	@ClickMethod(R.id.more_ib_logout)
	protected void clickLogout(View v){
		if (!hasNet()) {
			toastNoNet();
			return;
		}
		// The dialog is stored before the request starts so that tsLogout can cancel it.
		dialog = getAlertDialog();
		new PassportAPI(getContext())
				.logoutV2(this);
	}
	
	/**
	 * Asks for a new password twice. After the input is checked, type 0 calls logoutAndExitV2 with
	 * the password and type 1 calls setPassword; any other type does nothing.
	 */
	private void showDialog1(final int type){		
		final View view = inflate(R.layout.dialog_set_password);
		AlertDialog dialog1 = new AlertDialog.Builder(this)
				.setTitle("设置登录密码")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {	
						// The fields are looked up inside the inflated dialog view, not in the
						// activity layout.
						EditText et = findEditTextById(R.id.et_set_pswd,view);
						EditText et2 = findEditTextById(R.id.et_set_pswd2,view);
						String str = et.getText().toString();
						String str2 = et2.getText().toString();
						// The positive button closes the dialog, so on empty or mismatched input a
						// fresh dialog is opened by calling this method again with the same type.
						if(StringUtils.isEmpty(str)||StringUtils.isEmpty(str2)){
							toast("请输入密码");
							 showDialog1(type);
						}else if (!str.equals(str2)) {
							toast("两次输入密码不一致");
							 showDialog1(type);
						}
						else{
							ActMorePage.this.dialog = getAlertDialog();
							switch (type) {
							case 0:
								new PassportAPI(getContext())
								.logoutAndExitV2(str,ActMorePage.this);
								break;
							case 1:
								// 设置登录密码
								new PassportAPI(ActMorePage.this.getContext()).setPassword(str, ActMorePage.this);
								break;
							default:
								break;
							}	
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).create();
		dialog1.show();
		// Waits 200 ms so the dialog is showing before the soft keyboard is toggled; the task runs
		// on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				//自动弹出输入键盘
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
		
	}
	
	@HttpMethod(TaskType.tsSetPassword)
	protected void tsSetPassword(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)) {
				// After this, clickpassword no longer sees "1", so the next tap on the password
				// row opens ActSettingPassword instead of this dialog.
				me.setIsInitPwd("0");
				toast("设置密码成功");
			} else {
				toast(getString(R.string.more_logout_fail));
			}
		} catch (Exception e) {
			exception(e);
			toast(getString(R.string.more_logout_fail));
		}
		// Reached on success, on failure and after an exception, so the progress dialog is always
		// cancelled.
		dialogCancel(dialog);
	}
	
	@HttpMethod(value = TaskType.tsLogout)
	protected void tsLogout(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {// 注销成功
				// Clears the stored user and both login flags before any page is closed.
				ManageMe.logout(getContext());
				
				// 关闭所有页面
				ManageAct manage = ManageAct.getInstance();
				
				MeUser.isLogin = false;
				MeUser.putIsLogin(getContext(), false);				

				// The copy is taken before clear() so the old activities can still be finished
				// after the manager is emptied; ActPasspart is opened before they are finished.
				ArrayList<Activity> list = manage.getAllActCopy();
				manage.clear();
				this.openAct(ActPasspart.class);
				for (int i=0; i<list.size(); i++) {
					Activity act = (Activity) list.get(i);
					act.finish();
				}
			} else {
				toast(getString(R.string.more_logout_fail));
			}
		} catch (Exception e) {
			exception(e);
			toast(getString(R.string.more_logout_fail));
		}
		dialogCancel(dialog);
	}

	@ClickMethod(R.id.more_ll_address)
	protected void clickAddress(View v) {
		this.openAct(ActMailList.class);
	}

	@ClickMethod(R.id.more_ll_send_cards)
	protected void clickSendCards(View v) {
		this.openAct(ActSendCards.class);
	}

	@ClickMethod(R.id.more_ll_userinfo)
	protected void clickUserinfo(View v) {
		// The result comes back in onActivityResult under SET_USERNAME and refreshes the user
		// views.
		this.openActForResult(ActMeInfo.class, RequestCode.SET_USERNAME);
	}

	@ClickMethod(R.id.more_ll_qr)
	protected void clickqr(View v){
		this.openAct(ActSettingQr.class);
	}
	
	@ClickMethod(R.id.setting_info_password_ll)
	protected void clickpassword(View v){
		// A value of "1" opens the set-password dialog as type 1; any other value opens the
		// password change screen.
		if(me.getIsInitPwd().equals("1"))
		{			
			showDialog1(1);
		}
		else
		{
			this.openAct(ActSettingPassword.class);
			animTranslateRightIn();
		}
	}

	@ClickMethod(R.id.setting_info_feedback_ll)
	protected void clickfeedback(View v){
		this.openAct(ActSettingFeedback.class);
		animTranslateRightIn();
	}
	
	@ClickMethod(R.id.setting_info_about)
	protected void clickabout(View v){
		this.openAct(ActSettingAbout.class);
		animTranslateRightIn();
	}

	@ClickMethod(R.id.setting_info_update_ll)
	protected void clickupdate(View v){
		new DownLoad(this, new DownLoad.UpdateExit() {
			
			@Override
			public void Exit() {
				
			}
		}).checkVersion();
	}
	
	@ClickMethod(R.id.setting_info_bind_renren)
	protected void clickBindRenren(View v){
		if(!hasNet())
		{
			toastNoNet();
		}
		else
		{
			// When renrenUpdate returns true, the user is asked to confirm unbinding the stored
			// Renren account; otherwise ActRenren opens for a BIND result.
			if(ManageMe.renrenUpdate(getContext())){
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle(R.string.more_notice);
				ab.setMessage(R.string.more_unband_renren);
				ab.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new UserAPI(getContext()).unBindAccountRenren(ManageMe.getMe(getContext()).getRenren(), ActMorePage.this);
					}
				});
				ab.setNegativeButton(R.string.quxiao, null);
				ab.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						// The back key is consumed, so this dialog closes only through its
						// buttons.
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							return true;
						}
						return false;
					}
				});
				ab.create().show();
			}else{
				openActForResult(ActRenren.class,RequestCode.BIND);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with SET_USERNAME reloads the user views; other request codes, BIND
		// included, are ignored here.
		if (resultCode == resultOk())
		{
			switch (requestCode(requestCode))
			{
				case SET_USERNAME:
					initUsernameView();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public Tencent QQBind(BaseAct context, QQSDK qqSdk) {
		// QQ binding is handed to a new QQSDKImpl, which returns its Tencent instance.
		return new QQSDKImpl().QQBind(context, qqSdk);
	}
}
