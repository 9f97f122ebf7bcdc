/*
 * Shows the profile of a user found by ActFriendSearch, read from the searchUser intent extra, and
 * lets the add button open ActAddMessage with that user's uid. When ActAddMessage returns OK this
 * screen finishes with OK too, which ActFriendSearch takes as its signal to close.
 */
package com.dalribex.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.SearchUser;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.ui.R;

public class ActFriendSearchResult extends BaseAct {
	private SearchUser user;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_addfriend_result);
		// The extra must be present, because initView reads its fields straight away.
		user = (SearchUser) getIntent().getSerializableExtra(IntentExtraType.searchUser.name());
		initView();
	}

	private void initView() {
		viewGone(R.id.title_ib_right);
		setTitle(getString(R.string.search_result_title));
		ImageView avatarIv = findImageViewById(R.id.result_iv_avatar);
		setImageView(avatarIv, user.getAvatar(), R.drawable.icon_male);
		TextView nicknameTv = findTextViewById(R.id.result_tv_nickname);
		setText(nicknameTv, user.getNickname());
		ImageView genderIv = findImageViewById(R.id.result_iv_gender);
		// Gender 1 shows the boy icon; any other value, including 0, shows the girl icon.
		genderIv.setBackgroundResource(user.getGender()==1?R.drawable.icon_boy:R.drawable.icon_girl);
		TextView cityTv = findTextViewById(R.id.result_tv_city);
		setText(cityTv, user.getCity());
		TextView birthdayTv = findTextViewById(R.id.result_tv_birthday);
		setText(birthdayTv, user.getBirthday());
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
		animTranslateLeftIn();
	}
	
	@ClickMethod(R.id.result_bt_add)
	protected void clickAdd(View view) {
		Intent intent = new Intent(this,ActAddMessage.class);
		intent.putExtra(IntentExtraType.userID.name(), user.getUid());
		openActForResult(intent, RequestCode.ADD_MESSAGE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as backing out of ActAddMessage, leaves this screen open.
		if(resultCode==resultOk() && requestCode==RequestCode.ADD_MESSAGE.ordinal()){
			closeActForResultOk();
		}
	}
}
