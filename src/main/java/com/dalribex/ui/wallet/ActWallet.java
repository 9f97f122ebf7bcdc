/*
 * Shows the user's card wallet as a paged, pull-to-refresh list that can be filtered by card type
 * and by a second category. cardType is set by four floating-menu buttons, otherType arrives
 * through the OTHER_TYPE_SELECT broadcast, and page counts which page to ask for. goGet sends all
 * three to CardAPI, and tsMywalletList takes the reply, starting the list afresh on page 1 and
 * appending otherwise. goGet sets isLoading and tsMywalletList clears it, so the adapter's
 * load-more callback asks for no further page while one is pending. The receiver registered in
 * onCreateAct is unregistered in onDestroyAct.
 */
package com.dalribex.ui.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.adapter.AdapWallet;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.bean.Me;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.WalletV2;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.ActMainPage;
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;
import com.dalribex.view.HeadListView;
import com.dalribex.view.pathbutton.MyAnimations;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的卡包界面
 */
public class ActWallet extends ActMainPage implements
		HeadListView.OnRefreshListener,View.OnTouchListener {
	/** 选择了其他分类 */
	public static final String OTHER_TYPE_SELECT = "com.dalribex.ui.OTHER_TYPE_SELECT";
	
	/** 代表object方式动画 **/
    private MyAnimations ma;
    /** 悬浮菜单区域 **/
    private RelativeLayout composerButtonsWrapper;
    /** 代表悬浮菜单是否显示 **/
    private boolean areButtonsShowing;
    /** 灰色背景 **/
    @InjectView(R.id.bt_card_blackbg)private Button bt_card_blackbg;
	/** 标题Tv */
	@InjectView(R.id.title_tv_title)
	private TextView titleTv;

	/** 列表 */
	@InjectView(R.id.mywallet_hlv)
	private HeadListView mywalletLv;

	/** 我的列表指向适配器 */
	private AdapWallet adapter;
	/** 页数 */
	private int page = 1;

	/** 卡包列表 */
	private ArrayList<WalletV2> wallets;

	/**
	 * Guards the load-more callback; true from goGet until the matching tsMywalletList reply.
	 */
	private boolean isLoading;// 是否正在加载
	
	/** 卡类型，0为全部 */
	private int cardType = 0;
	
	/**
	 * Second filter sent along with cardType, taken from the otherType extra of the broadcast, and
	 * 0 when that extra is missing.
	 */
	private int otherType = 0;
	
	/**
	 * Every filter change and refresh sets page to 1 before calling this, which makes
	 * tsMywalletList replace the list instead of appending to it.
	 */
	private void goGet(){
		isLoading = true;
		new CardAPI(getContext()).getMywalletV2(this, cardType, otherType, page);
	}
	
	@Override
	public void onRestartAct() {
		super.onRestartAct();
		if (MeUser.isLogin) {
			// Reloads from page 1 with the same filters, so the answer replaces the list rather than
			// appending a page it already holds; this call leaves isLoading unchanged.
			page = 1;
			new CardAPI(getContext()).getMywalletV2(this, cardType, otherType, page);
		}
	}

	private Me nowUser;

	/**
	 * 接收选择其他分类的广播
	 */
	public BroadcastReceiver selectOkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A new category restarts paging at page 1 and keeps the current cardType.
			otherType = intent.getIntExtra(IntentExtraType.otherType.name(), 0);
			page = 1;
			goGet();
		}
	};
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		/** 接收选择其他分类的广播 **/
		IntentFilter newActIf = new IntentFilter();
		newActIf.addAction(OTHER_TYPE_SELECT);
		registerReceiver(selectOkReceiver, newActIf);

		nowUser = ManageMe.getMe(getContext());
		setLayout(R.layout.wallet);
		setText(titleTv, getString(R.string.wallet_title));
		ImageView iv_wallet_user_avatar = findImageViewById(R.id.iv_wallet_user_avatar);
		setImageView(iv_wallet_user_avatar, nowUser.getAvatar(), 0);
		TextView tv_wallet_user_number = findTextViewById(R.id.tv_wallet_user_number);
		setText(tv_wallet_user_number, nowUser.getUserNo());
		/** 为listView设置底部加载状态显示 **/
		AdapWallet.moreLoading ml = new AdapWallet.moreLoading() {

			@Override
			public void beginLoading() {
				// Each load-more request increments page before fetching, so after page 1 it asks
				// for page 2; while a request is pending, or with no network, page stays
				// unchanged.
				if (!isLoading) {
					if (hasNet()) {
						page++;
						goGet();
					} else {
						toastNoNet();
					}
				}
			}
		};

		adapter = new AdapWallet(ml, this) {

			@Override
			public Context getContext() {
				return ActWallet.this.getApplicationContext();
			}

		};

		mywalletLv.setAdapter(adapter);
		mywalletLv.setonRefreshListener(this);

		// Without network or login no request is made, and the refresh header is closed at once.
		if (hasNet() && MeUser.isLogin) {
			goGet();
		} else {
			mywalletLv.onRefreshComplete();
		}
		/** 悬浮菜单 **/
        bt_card_blackbg.setOnTouchListener(this);
        MyAnimations.initOffset(this);
        // The end callback hides the grey overlay each time a menu animation finishes.
        ma = new MyAnimations(new MyAnimations.animationEnd() {
            
            @Override
            public void isAnimationEnd() {
                viewGone(bt_card_blackbg);
            }
        });
        composerButtonsWrapper = (RelativeLayout) findViewById(R.id.composer_buttons_wrapper);
        
	}

	@Override
	public void onDestroyAct() {
		super.onDestroyAct();
		unregisterReceiver(selectOkReceiver);
	}
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the grey overlay closes an open menu; returning false leaves the event to
        // other handling.
        if (areButtonsShowing) {
            ma.startAnimationsOut(composerButtonsWrapper, 300);
            areButtonsShowing = !areButtonsShowing;
        }
        return false;
    }

	/** 查看全部 */
	@ClickMethod(R.id.composer_button_total)
	protected void clickTotal(View view) {
	    // cardType values 0 to 3 belong to the total, gift, star and discount buttons;
	    // selectCardType then closes the menu and reloads from page 1.
	    cardType = 0;
	    selectCardType();
	}

	@ClickMethod(R.id.composer_button_gift)
	protected void clickGift(View view) {
	    cardType = 1;
	    selectCardType();
	}

	@ClickMethod(R.id.composer_button_star)
	protected void clickStar(View view) {
	    cardType = 2;
	    selectCardType();
	}

	@ClickMethod(R.id.composer_button_discount)
	protected void clickDiscount(View view) {
	    cardType = 3;
	    selectCardType();
	}
	
	private void selectCardType(){
	    ma.startAnimationsOut(composerButtonsWrapper, 300);
	    areButtonsShowing = false;
        page = 1;
        goGet();
	}

	/** 打开侧滑菜单 */
	@ClickMethod(R.id.title_ib_Left)
	protected void clickL(View view) {
		Intent intent = new Intent();
		intent.setAction("com.dalribex.ui.MAIN_METHOD");
		intent.putExtra(IntentExtraType.mainType.name(), ActMain.MAIN_TYPE.SLIDING);
		intent.putExtra(IntentExtraType.wallet.name(), 1);
		sendBroadcast(intent);
	}
	
	/** 显示或隐藏悬浮菜单 */
    @ClickMethod(R.id.title_ib_right)
    protected void clickR(View view) {
        if (!areButtonsShowing) {
            viewShow(bt_card_blackbg);
            ma.startAnimationsIn(composerButtonsWrapper, 300);
        } else {
            ma.startAnimationsOut(composerButtonsWrapper, 300);
        }
        // The flag is flipped after the animation starts, so it matches the state the menu is
        // moving to.
        areButtonsShowing = !areButtonsShowing;
    }

	/*
	 * 当下拉刷新时，自动调用的方法
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads page 1; every branch that sends no request calls
		// onRefreshComplete here to close the header.
		if (MeUser.isLogin) {
			if (hasNet()) {
				page = 1;
				goGet();
			} else {
				toastNoNet();
				mywalletLv.onRefreshComplete();
			}
		}else{
			mywalletLv.onRefreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == resultOk()) {
			// An OK result from ActWalletInfo, opened with RequestCode.ORDER, reloads the list
			// through onRefresh.
			if (requestCode == RequestCode.ORDER.ordinal()) {
				onRefresh();
			}
		}
	}

	@ClickMethod(R.id.ll_wallet_list_item)
	protected void clickBrand(View view) {
		// The list position of the tapped row picks the WalletV2 item; a null item opens nothing.
		int position = mywalletLv.getPositionForView(view);
		WalletV2 w = (WalletV2) adapter.getItem(position);
		if (w != null) {
			Intent newIntent = new Intent(getApplicationContext(),
					ActWalletInfo.class);
			newIntent.putExtra(IntentExtraType.card.name(), w);
			openActForResult(newIntent, RequestCode.ORDER);
		}
	}

	protected JSONObject getJo(HttpTask task) throws JSONException {
		return new JSONObject(task.getData());
	}

	@HttpMethod(TaskType.tsMywalletList)
	protected void tsMywalletList(HttpTask task) {
		// canAdd starts true and stays true when the reply fails or throws; otherwise an is_end of
		// 1 gives true and any other value false, and it is passed to setBrand together with the
		// list.
		boolean canAdd = true;
		try {
			JSONObject jo = getJo(task);
			if (backResult(jo)) {
				JSONArray list = jo.getJSONArray("list");
				// A first reply or a page-1 reply starts a fresh list; later pages append to the
				// existing one.
				if (wallets == null || page == 1) {
					wallets = new ArrayList<WalletV2>();
				}

				for (int i = 0; i < list.length(); i++) {
					WalletV2 wallet = BeanUtils.nowBean(WalletV2.class,
							list.getJSONObject(i));
					wallets.add(wallet);
				}
				if (jo.getInt("is_end") == 1) {
					canAdd = true;
				} else {
					canAdd = false;
				}

			}

		} catch (Exception e) {
			exception(e);
		}
		// These last steps run after success, failure or a caught exception alike, so the header
		// closes and isLoading is cleared even after an error.
		adapter.setBrand(wallets, canAdd);
		mywalletLv.onRefreshComplete();
		isLoading = false;
	}

}
