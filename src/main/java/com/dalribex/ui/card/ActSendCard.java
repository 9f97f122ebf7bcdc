package com.dalribex.ui.card;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.bean.Card;
import com.dalribex.bean.Order;
import com.dalribex.bean.User;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.ActOrder;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;

import org.json.JSONObject;

/**
 * Send screen for a card with one fixed value and a discount above 0. The discount is what the
 * friend gets for free; the fee is the rest of the value.
 */
public class ActSendCard extends ActOrder{

	@InjectView(R.id.send_card_iv_avatar)
	private ImageView avatarIv;
	@InjectView(R.id.send_card_tv_nickname)
	private TextView nicknameTv;
	@InjectView(R.id.send_card_tv_value)
	private TextView valueTv;
	@InjectView(R.id.send_card_tv_expires_time)
	private TextView expiresTimeTv;
	@InjectView(R.id.send_card_iv_logo)
	private ImageView logoIv;
	@InjectView(R.id.send_card_iv_notice)
	private ImageView noticeIv;
	@InjectView(R.id.send_card_tv_info)
	private TextView infoTv;

	@Override
	public void onCreateAct(Bundle bundle) {
		super.onCreateAct(bundle);
		setLayout(R.layout.send_card);
		viewGone(R.id.title_ib_right);
		setTitleLeft(R.drawable.icon_title_back);
		setTitle(getString(R.string.send_page_title));

		User user=getOrder().getUser();
		Card card=getOrder().getCard();

		setImageView(avatarIv, user.getAvatar(), R.drawable.icon_male);
		nicknameTv.setText(user.getNickname());
		valueTv.setText("￥"+card.getDiscount());
		expiresTimeTv.setText(card.getBrand_name());
		infoTv.setText(card.getIntroduce());
		setImageView(logoIv, card.getBrandDetail(), R.drawable.icon_k);

		new CardAPI(getContext()).getGiftCardInfo(card.getId(), this);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view){
		closeAct();
		animTranslateLeftIn();
	}

	@HttpMethod(TaskType.tsGetCardInfo)
	protected void tsGetCardInfo(HttpTask httpTask){
		try{
			JSONObject jo=new JSONObject(httpTask.getData());
			if(backResult(jo)){
				Card card=BeanUtils.nowBean(Card.class, backDataArray(jo).getJSONObject(0));

				Order order=getOrder();
				order.setCard(card);
				setOrder(order);

				infoTv.setText(card.getIntroduce());
				setImageView(logoIv, card.getBrandDetail(), R.drawable.icon_k);
				expiresTimeTv.setText(card.getBrand_name());
			}
		}catch(Exception e){
			exception(e);
		}
	}

	@ClickMethod(R.id.send_card_bt_send)
	protected void clickSend(View view){
		if(hasNet()){
			Order order=getOrder();
			Card card=order.getCard();
			// The sender pays what the discount leaves of the card's value.
			order.setFee(card.getValue().getValue()-card.getDiscount());
			setOrder(order);
			openNextAct(ActMessage.class);
		}else{
			toastNoNet();
		}
	}

	@ClickMethod(R.id.send_card_ll_info_title)
	protected void clickNoticeLl(View view){
		if(infoTv.getVisibility()==View.GONE){
			viewShow(infoTv);
			noticeIv.setBackgroundResource(R.drawable.icon_notice_shang);
		}else{
			viewGone(infoTv);
			noticeIv.setBackgroundResource(R.drawable.icon_notice_xia);
		}
	}

}
