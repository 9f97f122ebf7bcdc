/*
 * Shows the gift card success page without a back button and logs a page event. It sets the title
 * to the resend or the send success text, depending on the order.
 */
package com.dalribex.ui.card;

import android.os.Bundle;
import android.widget.TextView;

import com.dalribex.annotaion.InjectView;
import com.dalribex.bean.OrderV2;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.ui.ActMainPage;
import com.dalribex.ui.R;
import com.umeng.analytics.MobclickAgent;

public class ActOrderOk extends ActMainPage {
	@InjectView(R.id.title_tv_title)
	private TextView titleTv;

	private OrderV2 order;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.order_ok);
		viewGone(R.id.title_ib_Left);

		MobclickAgent.onEvent(getContext(), UmengEventType.page_send_gift_card_success.name());

		// The order is read from the parent activity's intent, not from this one. If it is
		// missing, onStartAct leaves the title unchanged.
		order = (OrderV2) getParent().getIntent().getSerializableExtra(IntentExtraType.order.name());
	}

	@Override
	public void onStartAct() {
		super.onStartAct();
		if (order != null) {
			setText(titleTv, order.isResend() ? getString(R.string.zhuanzengchenggong)
					: getString(R.string.zengsongchenggong));
		}
	}
}
