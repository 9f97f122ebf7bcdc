/*
 * Shows the card-sending screen for a card sent at its single value. It fills the recipient's
 * avatar and nickname and the card value from the shared order, then requests the card's details.
 * The reply replaces the order's card and refreshes the introduction, logo and brand name. When
 * the network is available, the send button sets the order's fee to the card value and opens the
 * message screen. The notice header toggles the introduction.
 */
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

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class ActSendCardNoFree extends ActOrder{

	@InjectView(R.id.send_card_nofree_iv_avatar)
	private ImageView avatarIv;
	@InjectView(R.id.send_card_nofree_tv_nickname)
	private TextView nicknameTv;
	@InjectView(R.id.send_card_nofree_tv_value)
	private TextView valueTv;
	@InjectView(R.id.send_card_nofree_tv_expires_time)
	private TextView expiresTimeTv;
	@InjectView(R.id.send_card_nofree_iv_logo)
	private ImageView logoIv;
	@InjectView(R.id.send_card_nofree_iv_notice)
	private ImageView noticeIv;
	@InjectView(R.id.send_card_nofree_tv_info)
	private TextView infoTv;
	
	@Override
	public void onCreateAct(Bundle bundle) {
		super.onCreateAct(bundle);
		setLayout(R.layout.send_card_nofree);
		
		User user=getOrder().getUser();
		Card card=getOrder().getCard();
		
		viewGone(R.id.title_ib_right);
		setTitleLeft(R.drawable.icon_title_back);
		setTitle(getString(R.string.send_page_title));
		
		setImageView(avatarIv, user.getAvatar(), R.drawable.icon_male);
		nicknameTv.setText(user.getNickname());
		// Shows the card's single value from getValue().getValue(); the add-money screens use the
		// value list instead.
		valueTv.setText("￥"+card.getValue().getValue());
		expiresTimeTv.setText(card.getBrand_name());
		infoTv.setText(card.getIntroduce());
		
		// The reply is handled by tsGetCardInfo.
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
				// Only the first card of the returned data array is read.
				Card card=BeanUtils.nowBean(Card.class, backDataArray(jo).getJSONObject(0));
				
				Order order=getOrder();
				// Storing the fetched card in the order means clickSend reads the fee from the
				// refreshed card once the reply has arrived.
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
	
	@ClickMethod(R.id.send_card_nofree_bt_send)
	protected void clickSend(View view){
		// Without a network, the order is left unchanged and only a toast is shown.
		if(hasNet()){
			Order order=getOrder();
			// The fee is the card's full value, because nothing is added on this screen.
			order.setFee(order.getCard().getValue().getValue());
			setOrder(order);
			openNextAct(ActMessage.class);
		}else{
			toastNoNet();
		}
	}
	
	private String getYouxiaoqi(long time){
		Date date=new Date(time*1000);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	@ClickMethod(R.id.send_card_nofree_ll_info_title)
	protected void clickNoticeLl(View view){
		// Toggles the introduction text and swaps the arrow image to match.
		if(infoTv.getVisibility()==View.GONE){
			viewShow(infoTv);
			noticeIv.setBackgroundResource(R.drawable.icon_notice_shang);
		}else{
			viewGone(infoTv);
			noticeIv.setBackgroundResource(R.drawable.icon_notice_xia);
		}
	}

}
