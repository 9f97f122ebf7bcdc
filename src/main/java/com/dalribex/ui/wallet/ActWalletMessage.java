/*
 * Shows one wallet message and its optional reply, loaded from the server for the WalletV2 passed
 * in the launching intent. onCreateAct reads the wallet and requests its message with CardAPI;
 * getMessage then parses the JSON response, fills the sender views and reveals the reply section
 * when a reply exists. The card and reply buttons open other activities for a result, and
 * onActivityResult either closes this screen or reloads the message. The wallet field is shared by
 * every step, so it must be set before any request or click.
 */
package com.dalribex.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.WalletV2;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActCardPageFriend;
import com.dalribex.ui.card.ActMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ActWalletMessage extends BaseAct {
	@InjectView(R.id.iv_wallet_message_sticker_from) private ImageView iv_wallet_message_sticker_from;
	@InjectView(R.id.iv_wallet_message_face_from) private ImageView iv_wallet_message_face_from;	
	@InjectView(R.id.tv_wallet_message_body_from) private TextView tv_wallet_message_body_from;
	@InjectView(R.id.tv_wallet_message_name_from) private TextView tv_wallet_message_name_from;
	@InjectView(R.id.tv_wallet_message_time_from) private TextView tv_wallet_message_time_from;
	@InjectView(R.id.iv_wallet_message_sticker_reply) private ImageView iv_wallet_message_sticker_reply;
	@InjectView(R.id.iv_wallet_message_face_reply) private ImageView iv_wallet_message_face_reply;	
	@InjectView(R.id.tv_wallet_message_body_reply) private TextView tv_wallet_message_body_reply;
	@InjectView(R.id.tv_wallet_message_name_reply) private TextView tv_wallet_message_name_reply;
	@InjectView(R.id.tv_wallet_message_time_reply) private TextView tv_wallet_message_time_reply;
	
	/**
	 * Set once in onCreateAct from the intent; every later method reads its id, uid, name, avatar
	 * or active time.
	 */
	private WalletV2 wallet;
	
	
	// 贴图
	private int[] imgSrc = new int[] { R.drawable.s020101, R.drawable.s020102,
			R.drawable.s020103, R.drawable.s020104, R.drawable.s020105,
			R.drawable.s020106, R.drawable.s020107, R.drawable.s020108,
			R.drawable.s020109, R.drawable.s020110, R.drawable.s020111,
			R.drawable.s020112, R.drawable.s020113, R.drawable.s020114,
			R.drawable.s020115, R.drawable.s020116, R.drawable.s020117,
			R.drawable.s020118, R.drawable.s020119, R.drawable.s020120,
			R.drawable.s020121, R.drawable.s020122, R.drawable.s020123,
			R.drawable.s020124, R.drawable.s020125, R.drawable.s020126,
			R.drawable.s020127, R.drawable.s020128, R.drawable.s020129,
			R.drawable.s020130, R.drawable.s020131, R.drawable.s020132 };

	/**
	 * Parallel to imgSrc: the name at index i matches the drawable at index i, so both arrays must
	 * keep the same order and length (32 entries each).
	 */
	private String[] imgName = new String[] { "s020101", "s020102", "s020103",
			"s020104", "s020105", "s020106", "s020107", "s020108", "s020109",
			"s020110", "s020111", "s020112", "s020113", "s020114", "s020115",
			"s020116", "s020117", "s020118", "s020119", "s020120", "s020121",
			"s020122", "s020123", "s020124", "s020125", "s020126", "s020127",
			"s020128", "s020129", "s020130", "s020131", "s020132" };
	
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.wallet_message);
		
		setTitle(getString(R.string.wallet_info_friend));
		viewGone(R.id.title_ib_right);
		
		// The intent must carry a WalletV2 under the card key, since wallet.getId() is called a
		// few lines later with no null check.
		wallet = (WalletV2) getIntent().getSerializableExtra(IntentExtraType.card.name());
		
		// A missing from extra gives -1, so both buttons stay visible unless the caller passes
		// exactly 1.
		if (getIntent().getIntExtra(IntentExtraType.from.name(), -1) == 1) {
			viewGone(R.id.btn_wallet_message_reply);
			viewGone(R.id.btn_wallet_message_card);
		}
		// The response is handled by getMessage, which is tagged with the matching
		// tsMywalletMessage task type.
		new CardAPI(getContext()).getMywalletMessage(this,wallet.getId());
	}
	
	@ClickMethod(R.id.btn_wallet_message_card)
	protected void clickCard(View view) {
		// Builds an OrderV2 holding only the wallet owner's id, avatar and nickname, which is what
		// the friend card page receives.
		OrderV2 order = new OrderV2();
		order.setUser(wallet.getUid());
		order.setUserAvatar(wallet.getUserAvatar());
		order.setUserNickname(wallet.getUserName());
		Intent intent = new Intent(this, ActCardPageFriend.class);
		intent.putExtra(IntentExtraType.order.name(), order);
		openActForResult(intent, RequestCode.ORDER);
	}

	@ClickMethod(R.id.btn_wallet_message_reply)
	protected void clickReply(View view) {
		Intent intent = new Intent(this, ActMessage.class);
		intent.putExtra(IntentExtraType.isOrderMessage.name(), false);
		// The wallet, not an OrderV2, is passed under the order key, with isOrderMessage set to
		// false.
		intent.putExtra(IntentExtraType.order.name(), wallet);
		openActForResult(intent, RequestCode.REPLYMESSAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than OK, such as a cancelled child screen, are ignored.
		if (resultCode == resultOk()) {
			switch (requestCode(requestCode)) {
			case ORDER:
				// Passes the child's result data on and closes this screen too.
				closeActForResultOk(data);
				break;
			case REPLYMESSAGE:
                // Requests the message again so the newly sent reply shows up in the reply
                // section.
                new CardAPI(getContext()).getMywalletMessage(this,wallet.getId());
				break;
			}
		}
	}
	
	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
	}
	
	
	@HttpMethod(TaskType.tsMywalletMessage)
	protected void getMessage(HttpTask task) {
		try {
			JSONObject json = new JSONObject(task.getData());
			if (backResult(json)) {
				// When from_id is "0", the sender's name, time and avatar come from the local
				// wallet instead of the response, and only the body text is read from the JSON.
				if (json.getString("from_id").equals("0")) {
					setText(tv_wallet_message_body_from, json.getString("from_msg"));
					setText(tv_wallet_message_name_from, wallet.getUserName());
					setText(tv_wallet_message_time_from,wallet.getActiveTime());
					setImageView(iv_wallet_message_face_from,wallet.getUserAvatar(), R.drawable.icon_male);//头像
					
					if(json.has("from_msg_img")){ //贴图
						String fmi =  json.getString("from_msg_img");
						// Linear search of imgName; a name with no match leaves the sticker view
						// unchanged.
						for (int i = 0; i < imgName.length; i++) {
							if(imgName[i].equals(fmi)){
								iv_wallet_message_sticker_from.setBackgroundResource(imgSrc[i]);
								break;
							}
						}
					}
						
					// A reply is shown only when reply_id exists and is not "0"; the reply button
					// is then hidden so a second reply can't be started here.
					if (json.has("reply_id")&&!json.getString("reply_id").equals("0")) {
						viewGone(R.id.btn_wallet_message_reply);
						viewShow(R.id.ll_wallet_message_reply);
						
						// In this branch the reply sticker is always the s020102 drawable.
						iv_wallet_message_sticker_reply.setBackgroundResource(R.drawable.s020102);
						setText(tv_wallet_message_body_reply, json.getString("reply_msg"));
						setText(tv_wallet_message_name_reply, json.getString("reply_nickname"));
						setText(tv_wallet_message_time_reply,json.getString("reply_time"));
						setImageView(iv_wallet_message_face_reply,json.getString("reply_avatar"), R.drawable.icon_male);
					}
				} else {
					setText(tv_wallet_message_body_from, json.getString("from_msg"));
					setText(tv_wallet_message_name_from, json.getString("from_nickname"));
					setText(tv_wallet_message_time_from,json.getString("from_time"));
					setImageView(iv_wallet_message_face_from,json.getString("form_avatar"), R.drawable.icon_male);
					if(json.has("from_msg_img")){ //贴图
						String fmi =  json.getString("from_msg_img");
						for (int i = 0; i < imgName.length; i++) {
							if(imgName[i].equals(fmi)){
								iv_wallet_message_sticker_from.setBackgroundResource(imgSrc[i]);
								break;
							}
						}
					}
				

					if (json.has("reply_id")&&!json.getString("reply_id").equals("0")) {
						viewGone(R.id.btn_wallet_message_reply);
						viewShow(R.id.ll_wallet_message_reply);
						// Sets s020102 first so it stays as the fallback when reply_msg_img is
						// missing or matches no entry in imgName.
						iv_wallet_message_sticker_reply.setBackgroundResource(R.drawable.s020102);
						if(json.has("reply_msg_img")){ //贴图
							String fmi =  json.getString("reply_msg_img");
							for (int i = 0; i < imgName.length; i++) {
								if(imgName[i].equals(fmi)){
									iv_wallet_message_sticker_reply.setBackgroundResource(imgSrc[i]);
									break;
								}
							}
						}
						
						setText(tv_wallet_message_body_reply, json.getString("reply_msg"));
						setText(tv_wallet_message_name_reply, json.getString("reply_nickname"));
						setText(tv_wallet_message_time_reply,json.getString("reply_time"));
						setImageView(iv_wallet_message_face_reply,json.getString("reply_avatar"), R.drawable.icon_male);
					}
				}
			} else {
				// When backResult reports failure, only the server's message is shown and no views
				// are filled.
				toast(backMessage(json));
			}
		} catch (JSONException e) {
			// getString throws when a required key is missing, which stops the update partway;
			// views set before that point keep their new values.
			exception(e);
		}
	}

}
