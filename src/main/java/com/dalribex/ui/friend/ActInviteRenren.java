/*
 * Posts an invitation as a Renren status that mentions one friend passed in the user extra. The
 * message field starts with the default invite text plus that friend's name and id. Sending goes
 * through RenrenAPI when the account can use Renren, and tsPutStatus checks the reply, closing the
 * screen only on success.
 */
package com.dalribex.ui.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.RenrenAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.OpenFriend;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.passport.ActRenren;
import com.dalribex.utils.StringUtils;

import org.json.JSONObject;

public class ActInviteRenren extends BaseAct {
	private OpenFriend user;
	@InjectView(R.id.title_bt_right)
	private Button bt;
	@InjectView(R.id.invite_et)
	private EditText messageEt;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.invite);
		user = (OpenFriend) getIntent().getSerializableExtra(IntentExtraType.user.name());
		initView();
	}

	private void initView() {
		setTitleLeft(R.drawable.icon_title_back);
		setTitle(getString(R.string.invite_renren_frineds_title));
		// The mention is built from the default text, " @", the name, the id in parentheses and a
		// trailing space; the cursor is then put at the end so typing continues after it.
		String initStr = getString(R.string.invite_default_infomation)+" @"+user.getName()+"("+user.getId()+") ";
		messageEt.setText(initStr);
		messageEt.setSelection(initStr.length());
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
		animTranslateLeftIn();
	}
	
	@ClickMethod(R.id.title_bt_right)
	protected void clickSend(View view) {
		String message = messageEt.getText().toString();
		if(StringUtils.isEmpty(message)){
			toast(getString(R.string.say_something));
		}else{
			boolean renrenCanUse = ManageMe.renrenCanUse(getContext());
			// Without a usable Renren account the status is not sent; ActRenren opens instead and
			// the typed message stays in this screen.
			if(renrenCanUse){
				new RenrenAPI(getContext()).putStatus(message, getHttpCallBack());			
			}else{
				openAct(ActRenren.class);
				animTranslateRightIn();
			}
		}
	}
	
	@HttpMethod(TaskType.tsPutStatus)
	protected void tsPutStatus(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getData());
			// A reply holding an "error" object shows that object's message and keeps the screen
			// open for another try.
			boolean has = jo.has("error");
			if(has){
				toast(jo.getJSONObject("error").getString("message"));
			}else{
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
