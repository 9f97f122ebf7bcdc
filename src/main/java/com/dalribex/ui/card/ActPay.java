package com.dalribex.ui.card;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.api.PayAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.OrderV2;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.payment.provider.PaymentProvider;

import org.json.JSONObject;

/**
 * 支付: shows the order made by ActBrand, ActMessage or ActShippingAddress, asks the app server
 * for the payment (Alipay or UnionPay) and hands it to the payment provider. Once paid, it closes
 * with RESULT_OK and the order under "order".
 */
public class ActPay extends BaseAct {

	@InjectView(R.id.pay_tv_brand)
	private TextView pay_tv_brand;
	@InjectView(R.id.pay_tv_nick)
	private TextView pay_tv_nick;
	@InjectView(R.id.pay_tv_fee)
	private TextView pay_tv_fee;
	@InjectView(R.id.pay_tv_time)
	private TextView pay_tv_time;
	@InjectView(R.id.pay_tv_info)
	private TextView pay_tv_info;

	private OrderV2 order;
	private AlertDialog ad;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.pay_new);
		setTitle(getString(R.string.pay_page_title));
		order = (OrderV2) getIntent().getSerializableExtra(IntentExtraType.order.name());
		if (order.getCard() != null) {
			setText(pay_tv_brand, order.getCard().getCardName());
		}
		setText(pay_tv_nick, order.getUserNickname());
		setText(pay_tv_fee, order.getFee());
		setText(pay_tv_time, order.getTime());
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
	}

	@ClickMethod(R.id.pay_ib_alipay)
	protected void clickAlipay(View view) {
		if (hasNet()) {
			ad = getAlertDialog();
			new CardAPI(getContext()).alipay(Long.parseLong(order.getId()), Float.parseFloat(order.getFee()), this);
		} else {
			toastNoNet();
		}
	}

	@ClickMethod(R.id.pay_ib_unionpay)
	protected void clickUnionpay(View view) {
		// The order may already carry its UnionPay tn from the order reply.
		if (order.getTn() != null && order.getTn().length() > 0) {
			pay(order.getTn());
		} else if (hasNet()) {
			ad = getAlertDialog();
			new PayAPI(getContext()).getTnFromUnionPay(Long.parseLong(order.getId()), this);
		} else {
			toastNoNet();
		}
	}

	/** data[0]: the order to pay, handed to the provider as the Alipay request. */
	@HttpMethod(TaskType.tsAlipay)
	protected void tsAlipay(HttpTask task) {
		dialogCancel(ad);
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				pay(backDataArray(jo).getJSONObject(0).toString());
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	/** data[0].upmp_tn: the UnionPay tn, under the same key as in the order reply. */
	@HttpMethod(TaskType.tsGetUpmpTn)
	protected void tsGetUpmpTn(HttpTask task) {
		dialogCancel(ad);
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				order.setTn(backDataArray(jo).getJSONObject(0).getString("upmp_tn"));
				pay(order.getTn());
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(e);
		}
	}

	private void pay(String payInfo) {
		setText(pay_tv_info, getString(R.string.paying));
		if (PaymentProvider.pay(payInfo) == PaymentProvider.PAID) {
			order.setIsOk(true);
			Intent intent = new Intent();
			intent.putExtra(IntentExtraType.order.name(), order);
			closeActForResultOk(intent);
		} else {
			setText(pay_tv_info, getString(R.string.pay_result_notice));
		}
	}
}
