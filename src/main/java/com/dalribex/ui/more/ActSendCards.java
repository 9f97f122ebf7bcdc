/*
 * Lists the greeting cards the user has sent, loaded page by page through CardAPI, and lets the
 * user open or delete one. Loads start at page 1 from onCreateAct, onRefresh and after a delete,
 * while the adapter's moreLoading callback asks for the next page. Each list response is handled
 * in tsMySendCards, which rebuilds or extends sendWallet and hands it to the adapter. The page and
 * isLoading fields are shared by these paths: isLoading is set before a request and cleared when
 * its response is handled, so load-more calls don't overlap. Tapping a row opens ActWalletMessage,
 * and a long press asks for confirmation and then deletes the card.
 */
package com.dalribex.ui.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dalribex.adapter.AdapSendCard;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.Wallet;
import com.dalribex.bean.WalletV2;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.ui.wallet.ActWalletMessage;
import com.dalribex.utils.BeanUtils;
import com.dalribex.view.HeadListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发出的贺卡
 * 
 */
public class ActSendCards extends BaseAct implements HeadListView.OnRefreshListener {
	/**
	 * Number of the last requested page; reset to 1 whenever the list is reloaded from the start.
	 */
	private int page = 1;
	/**
	 * Progress dialog shown while a delete request runs, dismissed in tsDelOrder.
	 */
	private AlertDialog dialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.setting_send_cards);
		initView();

		if (hasNet()) {
			isLoading = true;
			new CardAPI(getContext()).getMySendCards(page, getHttpCallBack());
		}
	}

	@InjectView(R.id.setting_lv_sendcards)
	private HeadListView sendcardsLv;
	private AdapSendCard adapter;
	/**
	 * True from a page request until tsMySendCards runs; beginLoading does nothing while it is
	 * set, so reaching the list end twice does not fetch the same page twice.
	 */
	private boolean isLoading;

	private void initView() {
		setTitle(getString(R.string.send_cards_title));
		AdapSendCard.moreLoading ml = new AdapSendCard.moreLoading() {
			@Override
			public void beginLoading() {
				// page is incremented only when a request is actually sent, so a skipped or
				// offline call leaves it unchanged.
				if (!isLoading) {
					if (hasNet()) {
						page++;
						isLoading = true;
						new CardAPI(getContext()).getMySendCards(page,
								getHttpCallBack());
					} else {
						toastNoNet();
					}
				}
			}
		};
		// The adapter is given the application context rather than the activity.
		adapter = new AdapSendCard(ml, this) {
			@Override
			public Context getContext() {
				return ActSendCards.this.getApplicationContext();
			}
		};

		sendcardsLv.setAdapter(adapter);
		sendcardsLv.setonRefreshListener(this);
		sendcardsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent, View view,
							int position, long id) {
						WalletV2 wallet = (WalletV2) adapter.getItem(position);
						if (wallet != null) {
							 Intent newIntent=new Intent(getApplicationContext(),ActWalletMessage.class);
							 newIntent.putExtra(IntentExtraType.card.name(), wallet);
							 // The value 1 passed as from is read by ActWalletMessage; clickItem
							 // builds the same extras.
							 newIntent.putExtra(IntentExtraType.from.name(), 1);
							 openAct(newIntent);
						}
					}
				});
		sendcardsLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						final WalletV2 wallet = (WalletV2) adapter
								.getItem(arg2);
						if (wallet != null) {
							new AlertDialog.Builder(ActSendCards.this)
									.setTitle("提示")
									.setMessage("是否删除该卡")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													dialog = getAlertDialog();
													// Deletes the order by its id with type 2; the
													// result is handled in tsDelOrder.
													new CardAPI(getContext()).deleteOrder(wallet.getId(), 2, ActSendCards.this);
												}
											}).setNegativeButton("取消", null)
									.create().show();
						}
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});
	}

	@HttpMethod(TaskType.tsDelOrder)
	@SuppressWarnings("unused")
	protected void tsDelOrder(HttpTask task) {
		dialogCancel(dialog);
		try {
			JSONObject json = new JSONObject(task.getData());
			// After a successful delete the list is fetched again from page 1 so the removed card
			// disappears.
			if (backResult(json)) {
				isLoading = true;
				page = 1;
				new CardAPI(getContext()).getMySendCards(page, getHttpCallBack());
			} else {
				toast(backMessage(json));
			}
		} catch (JSONException e) {
			exception(e);
		}
	}

	@ClickMethod(R.id.ll_wallet_list_item)
	protected void clickItem(View view) {
		int position = sendcardsLv.getPositionForView(view);
		WalletV2 wallet = (WalletV2) adapter.getItem(position);
		 Intent newIntent=new Intent(getApplicationContext(),ActWalletMessage.class);
		 newIntent.putExtra(IntentExtraType.card.name(), wallet);
		 newIntent.putExtra(IntentExtraType.from.name(), 1);
		 openAct(newIntent);
	}

	private void deleteCard(Wallet item) {

		new CardAPI(getContext())
				.deleteSendCard(item.getOrderId(), getHttpCallBack());

	}

	private ArrayList<WalletV2> sendWallet;

	@Override
	public void onRefresh() {
		if (!hasNet()) {
			toastNoNet();
			// Without a network the pull-to-refresh indicator must still be stopped, or it keeps
			// spinning.
			sendcardsLv.onRefreshComplete();
		} else {
			page = 1;
			new CardAPI(getContext()).getMySendCards(page, this);
		}
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickLeft(View view) {
		closeAct();
		animTranslateLeftIn();
	}

	@HttpMethod(TaskType.tsMySendCards)
	protected void tsMySendCards(HttpTask task) {
		isLoading = false;
		// noMore stays true if the result is not a success or parsing fails, which tells the
		// adapter there are no further pages.
		boolean noMore = true;
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				JSONArray ja = jo.getJSONArray("list");
				// Page 1 replaces the list and later pages append, so a page 2 of 10 cards after a
				// first page of 10 leaves 20 entries.
				if (sendWallet == null || page == 1) {
					sendWallet = new ArrayList<WalletV2>();
				}
				for (int i = 0; i < ja.length(); i++) {
					WalletV2 card = BeanUtils.nowBean(WalletV2.class,
							ja.getJSONObject(i));
					log("i: " + i);
					sendWallet.add(card);
				}

				if (jo.getInt("is_end") == 1) {
					noMore = true;
				} else {
					noMore = false;
				}
				log("noMore: " + jo.getInt("is_end"));
			}
		} catch (Exception e) {
			exception(e);
		}
		// Runs even after an exception, so the refresh indicator is always completed and the
		// adapter receives whatever list was built.
		adapter.setBrand(sendWallet, noMore);
		sendcardsLv.onRefreshComplete();
	}
}
