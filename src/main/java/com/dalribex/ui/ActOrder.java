/*
 * Base screen for a multi-step flow that works on one of two serializable beans, an Order or a
 * Resend, chosen by the isResend flag read from the launching intent. Each step opens the next
 * through openActForResult, which puts the active bean and the flag into the new intent. When a
 * step opened with RequestCode.NEXT returns OK, this screen closes OK too, so finishing the last
 * step unwinds the whole chain. The accessors send each read or write to whichever bean the flag
 * selects.
 */
package com.dalribex.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dalribex.base.BaseAct;
import com.dalribex.bean.Order;
import com.dalribex.bean.Resend;
import com.dalribex.bean.User;
import com.dalribex.enums.RequestCode;
import com.dalribex.manage.ManageOrder;

public class ActOrder extends BaseAct {
	public static final String BEAN_NAME = "order";
	public static final String IS_RESEND = "is_resend";
	public static final String RESEND_NAME = "resend";

	private Order order;
	private Resend resend;
	private boolean isResend = false;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		Intent intent = getIntent();
		// Either extra may be absent; getOrder and getResend then create an empty bean on first
		// use.
		order = (Order) intent.getSerializableExtra(BEAN_NAME);
		resend = (Resend) intent.getSerializableExtra(RESEND_NAME);
		isResend = intent.getBooleanExtra(IS_RESEND, false);
	}

	protected void openNextAct(Class clazz) {
		openActForResult(clazz, RequestCode.NEXT);
	}

	@Override
	public void openActForResult(Class clazz, RequestCode requestCode) {
		Intent intent = new Intent(getActivity(), clazz);
		openActForResult(intent, requestCode);
		animTranslateRightIn();
	}

	@Override
	public void openActForResult(Intent intent, RequestCode requestCode) {

		if (isResend) {
			intent.putExtra(RESEND_NAME, resend);
			intent.putExtra(IS_RESEND, true);
		} else {
			intent.putExtra(BEAN_NAME, order);
		}
		super.openActForResult(intent, requestCode);
		animTranslateRightIn();
	}

	protected Order getOrder() {
		if (order == null)
			order = new Order();
		return order;
	}

	protected void setOrder(Order order) {
		this.order = order;
	}

	protected Resend getResend() {
		if (resend == null)
			resend = new Resend();
		return resend;
	}

	protected void setResend(Resend resend) {
		this.resend = resend;
	}

	/**
	 * In resend mode a card counts as present when the Resend has a wallet; otherwise it counts as
	 * present when the Order has a card. Call this before getLogoUrl or getCardName, which
	 * dereference that wallet or card directly.
	 */
	protected boolean hasCard() {
		boolean hasCard = true;
		if (isResend) {
			if (getResend().getWallet() == null) {
				hasCard = false;
			} else {
				hasCard = true;
			}
		} else {
			if (getOrder().getCard() == null) {
				hasCard = false;
			} else {
				hasCard = true;
			}
		}
		return hasCard;
	}

	protected String getLogoUrl() {
		return isResend ? getResend().getWallet().getBrandLogo() : getOrder()
				.getCard().getLogoUrl();
	}

	protected String getCardName() {
		return isResend ? getResend().getWallet().getName() : getOrder()
				.getCard().getName();
	}

	protected void setUser(User user) {
		if (isResend) {
			getResend().setUser(user);
		} else {
			getOrder().setUser(user);
		}
	}
	protected void setMessage(String message) {
		if (isResend) {
			getResend().setMessage(message);
		} else {
			getOrder().setMessage(message);
		}
	}
	/**
	 * Only true has an effect: it marks the active bean OK and publishes it through ManageOrder.
	 * False leaves both beans untouched.
	 */
	protected void setIsOk(boolean isOk) {
		if (isResend&&isOk) {
			getResend().setOk(true);
			ManageOrder.setRESEND(getResend());
		}else if (isOk) {
			getOrder().setOk(true);
			ManageOrder.setOrder(getOrder());
		}
	}

	/**
	 * Needs a user on the active bean first, for example one set through setUser, because the user
	 * is dereferenced directly.
	 */
	protected String getUserAvatar() {
		return isResend ? getResend().getUser().getAvatar() : getOrder()
				.getUser().getAvatar();
	}

	protected String getUserNickname() {
		return isResend ? getResend().getUser().getNickname() : getOrder()
				.getUser().getNickname();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results of steps opened through openNextAct propagate, matched by the ordinal of
		// RequestCode.NEXT. Other request codes are left to the base class.
		if (resultCode == resultOk() && requestCode == RequestCode.NEXT.ordinal()) {
			closeActForResultOk();
		}
	}
	public boolean isResend() {
		return isResend;
	}
	/**
	 * Changes only the mode flag. The beans already held are kept, and later intents follow the
	 * new flag.
	 */
	public void setResend(boolean isResend) {
		this.isResend = isResend;
	}
}
