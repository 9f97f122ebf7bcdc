/*
 * Screen for writing the note that goes with a friend request. The target user id arrives in the
 * launching intent. Sending posts the request through FriendsAPI and keeps the returned dialog.
 * The response handler dismisses that dialog, then closes with an OK result on success or shows
 * the server's message.
 */
package com.dalribex.ui.friend;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.FriendsAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.utils.StringUtils;

import org.json.JSONObject;

public class ActAddMessage extends BaseAct{

	private long uid;
	
	@InjectView(R.id.add_message_et_message) private EditText messageEt;
	private AlertDialog ad;
	
	@Override
	public void onCreateAct(Bundle savedInstanceState){
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.add_message);
		setTitle(getString(R.string.add_message_title));
		setTitleRight(R.drawable.btn_top_bar_ok);
		
		// Left at -1 when the extra is missing, and the value is sent as it is.
		uid = getIntent().getLongExtra(IntentExtraType.userID.name(), -1);
	}
	
	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view){
		closeAct();
		animTranslateLeftIn();
	}
	
	@ClickMethod(R.id.title_ib_right)
	protected void clickSend(View view){
		String message = messageEt.getText().toString();
		
		if(StringUtils.isEmpty(message)){
			// An empty note is replaced by a default string so the request always carries a
			// message.
			message = getString(R.string.add_message_default);
		}
		
		ad = new FriendsAPI(getContext()).addFriendRequest(uid, message, this, getAlertDialog());
	}
	
	@HttpMethod(TaskType.tsAddFriendRequest)
	protected void tsAddFriendRequest(HttpTask task){
		// Dismissed first so the progress dialog closes on both the success and the failure path.
		dialogCancel(ad);
		
		try{
			JSONObject jo = new JSONObject(task.getData());
			if(backResult(jo)){
				toast(getString(R.string.add_message_success));
				closeActForResultOk();
				animTranslateLeftIn();
			}else{
				toast(backMessage(jo));
			}
		}catch(Exception e){
			exception(e);
		}
	}
	

}
