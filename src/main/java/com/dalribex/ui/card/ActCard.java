/*
 * Lists the user's cards in a pull-to-refresh HeadListView and stores the chosen card in the order
 * inherited from ActOrder. Pages are keyed by max_id: -1 asks for the first page, and after each
 * reply it holds the id of the last card received. isLoading keeps the adapter's load-more
 * callback from sending overlapping requests. Without network the list is filled from the
 * CacheCard copy. tsGetCardList replaces the list and caches unfiltered results, and
 * tsGetCardListMore appends.
 */
package com.dalribex.ui.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.adapter.AdapCard;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.bean.Brand;
import com.dalribex.bean.Card;
import com.dalribex.bean.Order;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheBrand;
import com.dalribex.cache.CacheCard;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.enums.ValueType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.ActOrder;
import com.dalribex.ui.R;
import com.dalribex.utils.AdImageUtil;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.utils.NetUtils;
import com.dalribex.view.HeadListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卡券列表
 */
public class ActCard extends ActOrder implements HeadListView.OnRefreshListener {

	@InjectView(R.id.card_rl)
	private RelativeLayout userRl;
	@InjectView(R.id.card_iv_avatar)
	private ImageView avatarIv;// 头像
	@InjectView(R.id.card_tv_nickname)
	private TextView nicknameTv;// 昵称
	@InjectView(R.id.card_hlv)
	private HeadListView cardLv;

	private AdapCard adapter;
	private boolean isLoading;// 获取分页数据
	private long max_id = -1;
	private String type = "";
	private String tag = "";
	private boolean isHidden = true;
	private ArrayList<Card> cacheCards;// 缓存卡券数据

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setLayout(R.layout.card);
		initView();

		// isLoading stays true until tsGetCardList or tsGetCardListMore resets it.
		if (NetUtils.hasNet(getContext())) {
			isLoading = true;
			new CardAPI(getContext()).getCardList(type, tag, max_id, this);
		} else {
			cacheCards = new CacheCard(getContext()).getCard();
			// When offline, a null or empty cache only shows the no-network toast. Otherwise the
			// cached cards are shown with the flag set to true.
			if (CollectionUtils.isEmpty(cacheCards))
				toastNoNet();
			else
				adapter.setCard(cacheCards, true);
		}
	}

	/**
	 * 初始化View组件
	 */
	private void initView() {
		setTitleLeft(R.drawable.icon_title_back);
		setTitle(getString(R.string.card_page_title));

		// 用户
		User user = getOrder().getUser();
		viewShow(userRl);
		setImageView(avatarIv, user.getAvatar(), R.drawable.icon_male);
		nicknameTv.setText(user.getRemarkName());
		// 卡券
		AdapCard.moreLoading ml = new AdapCard.moreLoading() {
			@Override
			public void beginLoading() {
				if (!isLoading) {
					if (hasNet()) {
						isLoading = true;
						new CardAPI(getContext()).getCardList(type, tag, max_id, ActCard.this);
					} else {
						toastNoNet();
					}
				}
			}
		};

		adapter = new AdapCard(this, ml) {
			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		};
		cardLv.setAdapter(adapter);
		cardLv.setonRefreshListener(this);
	}

	/**
	 * Setting max_id back to -1 makes the request fetch the first page again. When offline,
	 * onRefreshComplete is called here because no reply will come to stop the refresh indicator.
	 */
	@Override
	public void onRefresh() {
		if (hasNet()) {
			isLoading = true;
			max_id = -1;
			new CardAPI(getContext()).getCardList(type, tag, max_id, getHttpCallBack());
		} else {
			toastNoNet();
			cardLv.onRefreshComplete();
		}
	}

	/**
	 * 看更多记录
	 */
	@ClickMethod(R.id.list_more_view_ll_more)
	protected void clickMore(View view) {
		if (hasNet()) {
			// The footer removes its own click listener so repeated taps send one request. Unlike
			// beginLoading, this path does not set isLoading.
			view.setOnClickListener(null);

			ProgressBar pb = findProgressBarById(R.id.list_more_view_pb, view);
			viewShow(pb);
			TextView moreTv = findTextViewById(R.id.list_more_view_tv, view);
			setText(moreTv, getString(R.string.loading));

			new CardAPI(getContext()).getCardList(type, tag, max_id, this);
		} else {
			toastNoNet();
		}
	}

	@HttpMethod(TaskType.tsGetCardListMore)
	protected void tsGetCardListMore(HttpTask task) {
		ArrayList<Card> moreCards = null;
		JSONArray cardJa = null;
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				cardJa = backData(jo).getJSONArray("list");
				moreCards = getCards(cardJa);
			}
		} catch (Exception e) {
			exception(e);
		}
		// moreCards is still null if the reply failed or could not be parsed, and it is passed to
		// addCard as is. isLoading is reset in every case.
		adapter.addCard(moreCards);
		isLoading = false;
	}

	@HttpMethod(TaskType.tsGetCardList)
	protected void tsGetCardList(HttpTask task) {
		ArrayList<Card> cards = null;
		JSONArray cardJa = null;
		try {
			JSONObject jo = new JSONObject(task.getData());
			if (backResult(jo)) {
				cardJa = backData(jo).getJSONArray("list");
				cards = getCards(cardJa);
			}
		} catch (Exception e) {
			exception(e);
		}
		// 缓存卡劵
		if (TextUtils.isEmpty(tag) && CollectionUtils.isNotBlank(cards))
			new CacheCard(getContext()).cacheCard(cardJa == null ? "" : cardJa.toString());
		// The second argument is true when the reply gave no cards (null or empty).
		// cardLv.onRefreshComplete and the isLoading reset run even after a failed reply.
		adapter.setCard(cards, CollectionUtils.isEmpty(cards));
		AdImageUtil.delMemoryFile(this);
		cardLv.onRefreshComplete();
		isLoading = false;
	}

	/**
	 * Converts each JSON object to a Card and, as a side effect, moves max_id to the id of the
	 * last card. For ids 30, 25, 20 the method returns three cards and max_id becomes 20. An empty
	 * array leaves max_id unchanged. Any failure goes to exception and the method returns null.
	 */
	private ArrayList<Card> getCards(JSONArray cardJa) {
		try {
			ArrayList<Card> list = new ArrayList<Card>();
			for (int i = 0; i < cardJa.length(); i++) {
				Card card = BeanUtils.nowBean(Card.class, cardJa.getJSONObject(i));
				list.add(card);
				if (i == cardJa.length() - 1)
					max_id = card.getId();
			}
			return list;
		} catch (Exception e) {
			exception(e);
		}
		return null;
	}

	/**
	 * 商家介绍
	 */
	@ClickMethod({R.id.card_list_item_iv_brand, R.id.card_list_item_iv_info})
	protected void clickBrand(View view) {
		// The list position is shifted down by one to index the adapter, so list row 1 maps to
		// adapter item 0.
		int position = cardLv.getPositionForView(view) - 1;
		Card card = (Card) adapter.getItem(position);
		if (card == null)
			return;
		Brand brand = new CacheBrand(getContext()).getBrand(card.getBrandId());
		// The brand page opens when online or when the brand is already in CacheBrand.
		if (hasNet() || brand != null) {
			// 设置订单缓存
			Order order = getOrder();
			// The chosen card is stored in the order, which goes on to the brand page as the next step.
			order.setCard(card);
			setOrder(order);
			// 跳转
			Intent newIntent = new Intent(getApplicationContext(), ActBrandInfo.class);
			// The card is also sent as an intent extra, besides being stored in the order.
			newIntent.putExtra(IntentExtraType.card.name(), card);
			openActForResult(newIntent, RequestCode.NEXT);
		} else {
			toastNoNet();
		}

	}

	/**
	 * 下一步
	 */
	@ClickMethod(R.id.card_list_item_bt_send)
	protected void clickSend(View view) {
		if (!hasNet()) {
			toastNoNet();
			return;
		}
		int position = cardLv.getPositionForView(view) - 1;
		Card card = (Card) adapter.getItem(position);
		Order order = getOrder();
		order.setCard(card);
		setOrder(order);
		// Routing: a resend goes to ActMessage. Otherwise a discount above 0 picks ActSendCard or
		// ActSendCardAddMoney, and a discount of 0 or less picks the NoFree pair, with
		// ValueType.single choosing the first of each pair. For example, discount 0 with a single
		// value opens ActSendCardNoFree.
		if (isResend())
			openNextAct(ActMessage.class);
		else if (card.getDiscount() > 0)
			if (card.getValue().getType() == ValueType.single)
				openNextAct(ActSendCard.class);
			else
				openNextAct(ActSendCardAddMoney.class);
		else if (card.getValue().getType() == ValueType.single)
			openNextAct(ActSendCardNoFree.class);
		else
			openNextAct(ActSendCardNoFreeAddMoney.class);
	}

	@ClickMethod(R.id.title_ib_Left)
	protected void clickBack(View view) {
		closeAct();
		// The slide animation is started right after closeAct, so it applies to this screen's
		// exit.
		animTranslateLeftIn();
	}

}
