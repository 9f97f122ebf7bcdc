/*
 * Lets the user send an invitation message to one friend as a Weibo post. The friend arrives as an
 * OpenFriend intent extra, and its name prefills the message box as a mention. Tapping the right
 * title button posts through WeiboAPI with the stored token, or opens the Weibo login screen when
 * no usable Weibo binding exists. The post result comes back to tsWeiboShare, which shows a toast
 * and closes the screen on success.
 */
package com.dalribex.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.WeiboAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.OpenFriend;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.passport.ActWeibo;
import com.dalribex.utils.StringUtils;

import org.json.JSONObject;

public class ActInviteWeibo extends BaseAct {

	@InjectView(R.id.title_bt_right)
	private Button bt;

	@InjectView(R.id.invite_et)
	private EditText messageEt;

	private OpenFriend user;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.invite);

		// Must run before initView, which reads the friend's name from this object.
		user = (OpenFriend) getIntent().getSerializableExtra(IntentExtraType.user.name());
		initView();
	}

	private void initView() {
		setTitleLeft(R.drawable.icon_title_back);
		setTitle(getString(R.string.invite_weibo_friends_title));

		String initStr = getString(R.string.invite_default_infomation) + " @" + user.getName();
		messageEt.setText(initStr);
		// Puts the cursor after the prefilled text so typing continues the message.
		messageEt.setSelection(initStr.length());
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
		animTranslateLeftIn();
	}

	@ClickMethod(R.id.title_bt_right)
	protected void clickSend(View v) {
		String message = messageEt.getText().toString();
		if (StringUtils.isEmpty(message)) {
			toast(getString(R.string.say_something));
		} else {
			// 检查微博
			boolean canUse = ManageMe.weiboCanUse(getContext());
			if (canUse) {
				String token = ManageMe.getWeiboToken(getContext()).getToken();
				new WeiboAPI(getContext()).update(token, message, getHttpCallBack());
			} else { // 没有就跳转
				// Opened without a result handler, so after binding the user has to tap send
				// again.
				openAct(ActWeibo.class);
				animTranslateRightIn();
			}
		}
	}

	@HttpMethod(TaskType.tsWeiboShare)
	protected void tsWeiboShare(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			// Any error_code key in the reply counts as failure, whatever its value.
			boolean error = jo.has("error_code");
			if (error) { // 邀请失败
				toast(getString(R.string.invite_fail));
			} else { // 邀请成功
				toast(getString(R.string.invite_success));
				closeAct();
				animTranslateLeftIn();
			}
		} catch (Exception e) {
			exception(e);
			toast(getString(R.string.invite_fail));
		}
	}

}
