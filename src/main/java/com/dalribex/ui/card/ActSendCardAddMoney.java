/*
 * Shows the card-sending screen where the sender may add money on top of a card. It fills the
 * recipient's avatar and nickname and the card's discount from the shared order, builds a list of
 * add-on amounts, and requests the card's details. The reply replaces the order's card and
 * rebuilds the amount list with zero in front. The plus and minus buttons step position through
 * that list and restyle the buttons at its ends. When the network is available, the send button
 * writes the chosen amount into the order as its fee and opens the message screen.
 */
package com.dalribex.ui.card;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import java.util.ArrayList;

import org.json.JSONObject;

public class ActSendCardAddMoney extends ActOrder{

	@InjectView(R.id.send_card_add_money_iv_avatar)
	private ImageView avatarIv;
	@InjectView(R.id.send_card_add_money_tv_nickname)
	private TextView nicknameTv;
	@InjectView(R.id.send_card_add_money_tv_value)
	private TextView valueTv;
	@InjectView(R.id.send_card_add_money_tv_expires_time)
	private TextView expiresTimeTv;
	@InjectView(R.id.send_card_add_money_iv_logo)
	private ImageView logoIv;
	@InjectView(R.id.send_card_add_money_iv_notice)
	private ImageView noticeIv;
	@InjectView(R.id.send_card_add_money_tv_info)
	private TextView infoTv;
	@InjectView(R.id.send_card_add_money_tv_add_money)
	private TextView addMoneyTv;
	@InjectView(R.id.send_card_add_money_ib_jian)
	private ImageButton jianIb;
	@InjectView(R.id.send_card_add_money_ib_jia)
	private ImageButton jiaIb;
	@InjectView(R.id.send_card_add_money_bt_send)
	private Button sendBt;
	
	/**
	 * Add-on amounts offered to the sender, each a card value minus the card's discount; position
	 * picks the one shown.
	 */
	private ArrayList<Float> values;
	/**
	 * Set at the end of onCreateAct; the plus and minus handlers ignore clicks while it is false.
	 */
	private boolean init;
	
	/**
	 * Index into values of the current add-on amount; it starts at 0, and clickJia and clickJian
	 * keep it between 0 and values.size()-1.
	 */
	private int position;
	
	@Override
	public void onCreateAct(Bundle bundle) {
		super.onCreateAct(bundle);
		setLayout(R.layout.send_card_add_money);
		viewGone(R.id.title_ib_right);
		setTitleLeft(R.drawable.icon_title_back);
		setTitle(getString(R.string.send_page_title));
		
		User user=getOrder().getUser();
		Card card=getOrder().getCard();
		
		setImageView(avatarIv, user.getAvatar(), R.drawable.icon_male);
		nicknameTv.setText(user.getNickname());
		
		float discount=card.getDiscount();
		valueTv.setText("￥"+discount);
		
		ArrayList<Float> valuesOri=card.getValue().getValues();
		
		// add-on amounts are the card values minus the discount
		values=new ArrayList<Float>();
		
		// For card values 100 and 200 with a discount of 100, the list becomes 0 and 100.
		for(int i=0;i<valuesOri.size();i++){
			values.add(valuesOri.get(i)-discount);
		}
		
		expiresTimeTv.setText(card.getBrand_name());
		infoTv.setText(card.getIntroduce());
		setImageView(logoIv, card.getBrandDetail(), R.drawable.icon_k);
		
		// The reply is handled by tsGetCardInfo, which is tagged with the matching task type.
		new CardAPI(getContext()).getGiftCardInfo(card.getId(), this);
		
		init=true;
	}
	
	@HttpMethod(TaskType.tsGetCardInfo)
	protected void tsGetCardInfo(HttpTask httpTask){
		try{
			JSONObject jo=new JSONObject(httpTask.getData());
			if(backResult(jo)){
				// Only the first element of the returned data array is read.
				Card card=BeanUtils.nowBean(Card.class, backDataArray(jo).getJSONObject(0));
				
				Order order=getOrder();
				// The fetched card replaces the one in the order, so the next screens see the
				// refreshed details.
				order.setCard(card);
				setOrder(order);
				
				// make sure a zero add-on is the first choice
				float discount=card.getDiscount();
				// The list is rebuilt from the fetched card and replaces the one built in
				// onCreateAct.
				values=new ArrayList<Float>();
				for(Float v:card.getValue().getValues()){
					values.add(v-discount);
				}
				// With values 150 and 200 and a discount of 50, the list is 100 and 150, which
				// lacks 0, so 0 is put in front to give 0, 100, 150; index 0 then always means no
				// add-on.
				boolean contains=values.contains(0.0f);
				if(!contains){
					values.add(0, 0.0f);
				}
				
				setImageView(logoIv, card.getBrandDetail(), R.drawable.icon_k);
				
				expiresTimeTv.setText(card.getBrand_name());
				infoTv.setText(card.getIntroduce());
			}
		}catch(Exception e){
			exception(e);
		}
	}
	
	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view){
		closeAct();
		animTranslateLeftIn();
	}
	
	private String getYouxiaoqi(long time){
		Date date=new Date(time*1000);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	@ClickMethod(R.id.send_card_add_money_ib_jia)
	protected void clickJia(View view){
		// Steps up only while another amount follows; with three amounts, the step to index 1 sets
		// the minus icon to pressed, and the step to index 2 sets the plus icon to unpressed.
		if(position<values.size()-1){
			if(init){
				position++;
				addMoneyTv.setText("￥"+String.valueOf(values.get(position)));
				if(position==values.size()-1){
					jiaIb.setBackgroundResource(R.drawable.icon_free_jia_unpress);
				}
				if(position==1){
					jianIb.setBackgroundResource(R.drawable.icon_free_jian_press);
				}
				
				// Any position above 0 gives the send button the golden style.
				if(position>0){
					sendBt.setBackgroundResource(R.drawable.bt_bg_send_golden);
					sendBt.setTextColor(getResources().getColor(R.color.zengsong_brown));
				}
				
			}
		}
	}
	
	@ClickMethod(R.id.send_card_add_money_ib_jian)
	protected void clickJian(View view){
		if(position>0){
			if(init){
				position--;
				addMoneyTv.setText("￥"+String.valueOf(values.get(position)));
				if(position==0){
					jianIb.setBackgroundResource(R.drawable.icon_free_jian_unpress);
				}
				// Leaving the last index restores the plus icon, for example going from 2 to 1 in
				// a three-item list.
				if(position==values.size()-2){
					jiaIb.setBackgroundResource(R.drawable.icon_free_jia_press);
				}
				// Back at index 0, the send button returns to the green style.
				if(position==0){
					sendBt.setBackgroundResource(R.drawable.bt_bg_send_green);
					sendBt.setTextColor(getResources().getColor(R.color.zengsong_green));
				}
			}
		}
	}
	
	@ClickMethod(R.id.send_card_add_money_bt_send)
	protected void clickSend(View view){
		if(hasNet()){
			Order order=getOrder();
			// The fee is the add-on amount now shown, not the card value.
			order.setFee(values.get(position));
			setOrder(order);
			openNextAct(ActMessage.class);
		}else{
			toastNoNet();
		}
	}
	
	@ClickMethod(R.id.send_card_add_money_ll_info_title)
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
