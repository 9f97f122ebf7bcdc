/*
 * Shows the sender of a pending friend request, read from a User in the launching intent, and lets
 * the viewer accept or ignore it. Accepting calls addFriends with the request's message id and
 * keeps the returned dialog. tsAddFriend cancels that dialog and closes with an OK result on
 * success, or toasts the server message otherwise. Back and ignore both just close with the
 * left-in animation and send no request.
 */
package com.dalribex.ui.friend;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.FriendsAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.User;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;

import org.json.JSONObject;

/**
 * 验证好友界面
 * 
 */
public class ActVerifyFriend extends BaseAct {

	@InjectView(R.id.verify_friend_iv_avatar)
	private ImageView avatarIv;
	@InjectView(R.id.verify_friend_iv_gender)
	private ImageView genderIv;
	@InjectView(R.id.verify_friend_tv_name)
	private TextView nameTv;
	@InjectView(R.id.verify_friend_tv_date)
	private TextView birtv;
	@InjectView(R.id.verify_friend_tv_city)
	private TextView citytv;
	@InjectView(R.id.verify_friend_tv_message)
	private TextView messageTv;
	/**
	 * The User comes from the intent in onCreateAct and must be set before initView runs.
	 */
	private User user;
	/**
	 * This holds the dialog returned by addFriends, so tsAddFriend can dismiss it.
	 */
	private AlertDialog ad;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		this.setLayout(R.layout.verify_friend);
		user = (User) this.getIntent().getSerializableExtra(IntentExtraType.user.name());
		initView();
	}

	/**
	 * The gender icon is the boy icon only when gender is 1, and any other value shows the girl
	 * icon. The avatar falls back to icon_male while none is loaded.
	 */
	private void initView() {
		this.setTitle(this.getString(R.string.friend_verify_title));
		this.setTitleLeft(R.drawable.icon_title_back);
		this.viewGone(R.id.title_ib_right);
		// 用户昵称
		this.setText(nameTv, user.getNickname());
		// 性别
		this.genderIv.setBackgroundResource((user.getGender() == 1 ? R.drawable.icon_boy : R.drawable.icon_girl));
		// 头像
		this.setImageView(avatarIv, user.getAvatar(), R.drawable.icon_male);
		// 城市
		this.setText(citytv, user.getCity());
		// 生日
		this.setText(birtv, user.getBirthday());
		// 验证留言
		this.setText(messageTv, user.getMessage());
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
		// The animation is applied right after closing, so the screen slides out to the left.
		animTranslateLeftIn();
	}

	/**
	 * 通过
	 * 
	 * @param v
	 */
	@ClickMethod(R.id.verify_friend_bt_pass)
	protected void clickPass(View v) {
		// The request uses the message id of the friend request rather than the user id.
		ad = new FriendsAPI(getContext()).addFriends(user.getMessageId(), this, getAlertDialog());
	}

	/**
	 * 忽略
	 * 
	 * @param v
	 */
	@ClickMethod(R.id.verify_friend_bt_ignore)
	protected void clickIgnore(View v) {
		closeAct();
		animTranslateLeftIn();
	}

	/**
	 * 加好友 结果
	 * 
	 * @param task
	 */
	@HttpMethod(TaskType.tsAddFriend)
	protected void tsAddFriend(HttpTask task) {
		dialogCancel(ad);
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				// Success closes with OK and no data, so the caller learns only that the request
				// was accepted.
				closeActForResultOk();
			} else
				toast(backMessage(jo));
		} catch (Exception e) {
			exception(e);
		}
	}

}
