/*
 * Lets the user edit a friend's remark name and birthday flag, or delete that friend, for a User
 * passed in the launching intent. onCreateAct fills the edit field and checkbox from that User.
 * The title-right button sends a rename request and the delete button sends a delete request after
 * a confirmation, each with this activity as callback. The @HttpMethod handlers receive the
 * replies and, on success, close with an OK result that tells the caller which action happened.
 */
package com.dalribex.ui.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.FriendsAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.User;
import com.dalribex.enums.ActionType;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;

import org.json.JSONObject;

/**
 * 好友设置
 * 
 */
public class ActUserInfoSetting extends BaseAct {

	private User user;
	@InjectView(R.id.cb_user_info_setting)
	private CheckBox cb_user_info_setting; // 生日标记
	@InjectView(R.id.search_bar_et)
	private EditText search_bar_et; // 修改备注名
	private AlertDialog dialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		this.setLayout(R.layout.user_info_setting);
		this.setTitle("好友设置");
		this.setTitleRight(R.drawable.btn_top_bar_ok);

		// The launching intent must carry a User under this key, because the lines below read it
		// without a null check.
		user = (User) this.getIntent().getSerializableExtra(IntentExtraType.user.name());

		search_bar_et.setBackgroundResource(R.drawable.brand_bg);
		search_bar_et.setHint("修改备注名");
		// 用户备注名
		search_bar_et.setText(user.getRemarkName());
		// The padding keeps the text clear of the brand background set above.
		search_bar_et.setPadding(30, 0, 30, 0);
		// CA 0不屏蔽 1屏蔽
		cb_user_info_setting.setChecked(user.getMemorialdayShield() == 1 ? false : true);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View v) {
		closeAct();
	}

	@ClickMethod(R.id.title_ib_right)
	protected void clickDone(View v) {
		// The checkbox state is sent as a boolean, and the 0/1 form is rebuilt only when the
		// result comes back in tsRenameFriend.
		new FriendsAPI(getContext()).renameFriend(user.getUid(), search_bar_et.getText().toString(),
				cb_user_info_setting.isChecked(), this);
	}

	@ClickMethod(R.id.btn_user_info_setting_delete)
	protected void clickDelete(View v) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否删除该好友").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is stored before the request goes out so that tsRomoveFriend can
				// cancel it when the reply arrives.
				ActUserInfoSetting.this.dialog = getAlertDialog();
				new FriendsAPI(getContext()).deleteFriend(user.getUid(), ActUserInfoSetting.this);
			}
		}).setNegativeButton("取消", null).create().show();

	}

	/**
	 * 修改用户备注名称和CA的结果
	 * 
	 * @param task
	 */
	@HttpMethod(TaskType.tsRenameFriend)
	protected void tsRenameFriend(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				toast("好友信息修改成功");
				Intent data = new Intent();
				// The user key carries an ActionType ordinal rather than a User, so the caller can
				// tell this update apart from the delete in tsRomoveFriend.
				data.putExtra(IntentExtraType.user.name(), ActionType.update.ordinal());
				data.putExtra("remarkName", search_bar_et.getText().toString());
				// This maps the checkbox back to the CA code: checked gives 0 (not shielded) and
				// unchecked gives 1, the reverse of how onCreateAct set it.
				data.putExtra("ca", cb_user_info_setting.isChecked() ? 0 : 1);
				closeActForResultOk(data);
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/**
	 * 删除好友结果
	 * 
	 * @param task
	 */
	@HttpMethod(TaskType.tsRomoveFriend)
	protected void tsRomoveFriend(HttpTask task) {
		// The progress dialog is closed before parsing, so it goes away even when the reply fails
		// or throws.
		dialogCancel(dialog);
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				toast("好友删除成功");
				Intent data = new Intent();
				data.putExtra(IntentExtraType.user.name(), ActionType.delete.ordinal());
				closeActForResultOk(data);
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}
}
