/*
 * Shows the signed-in user's wallet of cards in a pull-to-refresh list and handles the buttons on
 * each card row. On create it registers a receiver for RESEND_OK broadcasts, shows the cards
 * cached in CacheWallet, then asks CardAPI for the server list. The reply goes to the handler
 * marked for tsMywalletList, which replaces cards, refreshes the adapter and hands every pass id
 * to ZenvaVanSDK. Row clicks either open ActFriend to resend a card, broadcast the card to the
 * main activity for a detail view, or open ActZenvavan to use it. The use result returns in
 * onActivityResult, which marks useWallet as used.
 */
package com.dalribex.ui.wallet;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.zenvavan.ZenvaVanSDK;

import com.dalribex.adapter.AdapMywallet;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.Resend;
import com.dalribex.bean.Wallet;
import com.dalribex.cache.CachePush;
import com.dalribex.cache.CacheWallet;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.service.MainService;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.ActMainPage;
import com.dalribex.ui.R;
import com.dalribex.ui.friend.ActFriend;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.CollectionUtils;
import com.dalribex.view.HeadListView;
import com.slidingmenu.lib2.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a pull-down on the list calls onRefresh, and each refresh path
 * must end with onRefreshComplete.
 */
public class ActWalletPage extends ActMainPage implements HeadListView.OnRefreshListener {
    @InjectView(R.id.mywallet_hlv)
    private HeadListView mywalletLv;
    @InjectView(R.id.title_tv_title)
    private TextView titleTv;

    /**
     * Created in initView, which onCreateAct runs before any setCard call.
     */
    private AdapMywallet adapter;
    /**
     * Shared by the receiver, the cache load and the server reply: a reply replaces the whole
     * list, while broadOrderOk removes entries from it in place.
     */
    private ArrayList<Wallet> cards;
    /**
     * Only BROAD_TYPE_ORDER_OK is handled by resendOkReceiver; any other type value falls through
     * the switch and is ignored.
     */
    public static final int BROAD_TYPE_ORDER_OK = 1;
    public static final int BROAD_TYPE_UPDATE = 2;
    /**
     * The receiver is registered for this action alone, so a sender must use exactly this string.
     */
    public static final String RESEND_OK = "com.dalribex.ui.RESEND_OK";
    /**
     * page, cardType and otherType are never reassigned in this class, so every getMywalletV2
     * request asks for page 1 with type 0 and other type 0.
     */
    private int page = 1;
    private int cardType = 0;
    private int otherType = 0;
    /**
     * Set by clickUse before ActZenvavan opens, so onActivityResult knows which card to mark as
     * used.
     */
    private Wallet useWallet;
    private AlertDialog dialog;
    private ActMain mainAct;


    public BroadcastReceiver resendOkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which matches no case, so such broadcasts do nothing.
            int broadType = intent.getIntExtra(IntentExtraType.walletBroadType.name(), -1);
            switch (broadType) {
                case BROAD_TYPE_ORDER_OK://订单
                    broadOrderOk(intent);
                    break;
            }
        }
    };


    /**
     * 广播补正
     */
    private void broadOrderOk(Intent intent) {
        // A missing id gives -1, and the id > 0 check also rejects 0, so only real ids change the
        // list.
        long id = intent.getLongExtra(IntentExtraType.walletId.name(), -1);
        if (id > 0) {
            int index = -1;
            // Stops at the first card whose id matches, so only one entry is removed even if the
            // id appears more than once.
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getId() == id) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                cards.remove(index);
                // The adapter gets the shortened list again so the removed card disappears from
                // view.
                adapter.setCard(cards, cardType);
            }
        }
    }


    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        // Registering first means a broadcast that arrives while the cache is loading is not lost;
        // onDestroyAct undoes it.
        IntentFilter newActIf = new IntentFilter();
        newActIf.addAction(RESEND_OK);
        registerReceiver(resendOkReceiver, newActIf);
        setLayout(R.layout.wallet);
        initView();
        // Cached cards are shown first so the list is filled while the network request runs.
        CacheWallet ms = new CacheWallet(getContext());
        cards = ms.getWallet();
        if (!CollectionUtils.isEmpty(cards)) {
            adapter.setCard(cards, cardType);
        }
        // The toast appears only when there is no network and no cached cards; when offline with
        // cached cards the request is still sent.
        if (!hasNet() && CollectionUtils.isEmpty(cards)) {
            toastNoNet();
        } else {
            new CardAPI(getContext()).getMywalletV2(this, cardType, otherType, page);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // After logout the list is cleared with an empty list and type 0, so no cards stay
        // visible.
        if (!MeUser.isLogin) {//判断是否退出
            adapter.setCard(new ArrayList<Wallet>(), 0);
            adapter.notifyDataSetChanged();
        }
        CachePush cp = new CachePush(this);
        // A positive pending push count for this key triggers a reload of the wallet.
        int count = cp.getCount(3001);
        if (count > 0) {
            new CardAPI(getContext()).getMywalletV2(this, cardType, otherType, page);
        }
    }

    @Override
    public void onDestroyAct() {
        super.onDestroyAct();
        unregisterReceiver(resendOkReceiver);
    }

    private void initView() {
        viewGone(R.id.title_ib_Left);
        setText(titleTv, getString(R.string.wallet_title));
        // The anonymous subclass makes the adapter use the application context rather than this
        // activity.
        adapter = new AdapMywallet(this) {
            @Override
            public Context getContext() {
                return ActWalletPage.this.getApplicationContext();
            }
        };
        mywalletLv.setAdapter(adapter);
        mywalletLv.setonRefreshListener(this);
    }


    // 已使用或已过期的,按送出日期排序
    private ArrayList<Wallet> sortUnused(ArrayList<Wallet> walletCardList) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        ArrayList<Wallet> newList = new ArrayList<Wallet>();
        for (int i = 0; i < walletCardList.size(); i++) {
            Wallet walletCard = walletCardList.get(i);
            if (walletCard.getUseTime() > 0) {// 取出已使用的
                newList.add(walletCard);
            } else {
                // Expiration is stored in seconds and multiplied by 1000 to compare with the
                // millisecond clock.
                long expire = walletCard.getExpirationTime() * 1000L;// 有效截至日期
                if (expire < currentTime) {// 取出已过期的
                    newList.add(walletCard);
                }
            }
        }
        Collections.sort(newList, new Comparator<Wallet>() {
            @Override
            public int compare(Wallet lhs, Wallet rhs) {
                int result = (int) (rhs.getSendTime() - lhs.getSendTime());
                if (result == 0) {
                    // For equal send times, cards with send time 0 fall back to expiration time,
                    // newest first, and the rest to brand first letter in descending order.
                    if (rhs.getSendTime() == 0) {
                        result = (int) (rhs.getExpirationTime() - lhs.getExpirationTime());
                    } else {
                        result = rhs.getBrandFirstletter().compareTo(lhs.getBrandFirstletter());
                    }
                }
                return result;
            }
        });
        return newList;
    }

    // 已使用
    private ArrayList<Wallet> sortUsed(ArrayList<Wallet> walletCardList) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        ArrayList<Wallet> newList = new ArrayList<Wallet>();
        for (int i = 0; i < walletCardList.size(); i++) {
            Wallet walletCard = walletCardList.get(i);
            if (walletCard.getUseTime() > 0) {// 取出已使用的
                newList.add(walletCard);
            }
        }
        return newList;
    }

    // 过期，按品牌首字母、送出时间排序
    private ArrayList<Wallet> sortExpire(ArrayList<Wallet> walletCardList) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        ArrayList<Wallet> newList = new ArrayList<Wallet>();
        for (int i = 0; i < walletCardList.size(); i++) {
            Wallet walletCard = walletCardList.get(i);
            long expire = walletCard.getExpirationTime() * 1000L;// 有效截至日期
            if (expire < currentTime) {// 取出已过期的
                newList.add(walletCard);
            }
        }
        Collections.sort(newList, new Comparator<Wallet>() {
            @Override
            public int compare(Wallet lhs, Wallet rhs) {
                int result = lhs.getBrandFirstletter().compareTo(rhs.getBrandFirstletter());
                if (result == 0) {
                    result = (int) (rhs.getSendTime() - lhs.getSendTime());
                }
                return result;
            }
        });
        return newList;
    }

    // 未使用且5天内过期的,倒序
    private ArrayList<Wallet> sortWillExpire(ArrayList<Wallet> walletCardList) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DATE, 5);  // 获取5天后的日期
        long fiveDayTime = calendar.getTimeInMillis();
        ArrayList<Wallet> newList = new ArrayList<Wallet>(); // 就是5天一下过期的
        for (int i = 0; i < walletCardList.size(); i++) {
            Wallet walletCard = walletCardList.get(i);
            long expire = walletCard.getExpirationTime() * 1000L;// 有效截至日期
            long use_time = walletCard.getUseTime();// 使用时间

            if (expire >= currentTime && use_time == 0
                    && expire <= fiveDayTime) {// 筛选
                newList.add(walletCard);
            }
        }
        Collections.reverse(newList);
        return newList;
    }

    // 按品牌名称排序，包含未使用和未过期，不包含已使用和过去
    private ArrayList<Wallet> sortWithBrandName(ArrayList<Wallet> walletCardList) {
        ArrayList<Wallet> newList = getEffectiveCard(walletCardList);
        Collections.sort(newList, new Comparator<Wallet>() {
            @Override
            public int compare(Wallet lhs, Wallet rhs) {
                int result = lhs.getBrandFirstletter().compareTo(rhs.getBrandFirstletter());
                if (result == 0) {
                    result = (int) (rhs.getSendTime() - lhs.getSendTime());
                }
                return result;
            }
        });
        return newList;
    }

    // 有效的,+未使用+未过期
    private ArrayList<Wallet> sortEffective(ArrayList<Wallet> walletCardList) {
        ArrayList<Wallet> newList = getEffectiveCard(walletCardList);
        return newList;
    }

    private ArrayList<Wallet> getEffectiveCard(
            ArrayList<Wallet> walletCardList) {
        ArrayList<Wallet> newList = new ArrayList<Wallet>();
        for (int i = 0; i < walletCardList.size(); i++) {
            Wallet walletCard = walletCardList.get(i);
            long expire = walletCard.getExpirationTime();// 有效截至日期
            long use_time = walletCard.getUseTime();// 使用时间
            // The expiry is a long, so seconds times 1000 cannot overflow int here; a card
            // expiring exactly at the current millisecond still counts as valid because of >=.
            if (expire * 1000 >= System.currentTimeMillis() && use_time == 0) {
                newList.add(walletCard);
            }
        }
        return newList;
    }

    /**
     * Throws JSONException when the task data is not a JSON object, and the caller's outer catch
     * handles it.
     */
    protected JSONObject getJo(HttpTask task) throws JSONException {
        JSONObject jo = new JSONObject(task.getData());
        return jo;
    }

    @HttpMethod(TaskType.tsMywalletList)
    protected void tsMywalletList(HttpTask task) {
        try {
            JSONObject jo = getJo(task);
            if (backResult(jo)) {
                try {
                    JSONObject jo2 = backData(jo);
                    JSONArray cardJa = jo2.getJSONArray("list");
                    // getCards returns null on a parse failure; the cards.size() call that follows
                    // then throws, and the inner catch replaces cards with an empty list.
                    cards = getCards(cardJa);
                    adapter.setCard(cards, cardType);
                    ZenvaVanSDK wps = ZenvaVanSDK.getInstance();//获取WeiPassSDK实例
                    // The SDK is initialised on each successful reply, before saveVerifyData, with
                    // the callback whose methods here do nothing.
                    wps.init(this, mZenvaVanCallback, ActZenvavan.isDebug);
                    // One pass id per card, in the same order as cards.
                    String [] passIds = new String[cards.size()];
                    int i = 0;
                    for(Wallet wl: cards){
                        passIds[i++] = wl.getPassId();
                    }
                    //根据passid列表 将wei pass卡保存
                    wps.saveVerifyData(passIds);
                } catch (Exception e) {
                    if (cards == null) {
                        cards = new ArrayList<Wallet>();
                    }
                }
            }
        } catch (Exception e) {
            exception(e);
        }
        // Runs whether parsing succeeds or fails, so the pull-to-refresh spinner always stops.
        mywalletLv.onRefreshComplete();
    }


    /**
     * Turns each JSON object into a Wallet with BeanUtils; any failure returns null rather than a
     * partial list.
     */
    private ArrayList<Wallet> getCards(JSONArray cardJa) {
        try {
            ArrayList<Wallet> cards = new ArrayList<Wallet>();
            for (int i = 0; i < cardJa.length(); i++) {
                JSONObject cardJo = cardJa.getJSONObject(i);
                Wallet card = BeanUtils.nowBean(Wallet.class, cardJo);
                cards.add(card);
            }
            return cards;
        } catch (Exception e) {
            exception(e);
        }
        return null;
    }


    @Override
    public void onRefresh() {
        // When a request is sent, onRefreshComplete is left to tsMywalletList; the offline and
        // logged-out paths end the refresh here.
        if (MeUser.isLogin) {
            if (hasNet()) {
                new CardAPI(getContext()).getMywalletV2(this, cardType, otherType, page);
            } else {
                toastNoNet();
                mywalletLv.onRefreshComplete();
            }
        } else {
            mywalletLv.onRefreshComplete();
        }
    }

    @ClickMethod(R.id.wallet_card_list_item_bt_send)
    protected void clickSend(View view) {
        MobclickAgent.onEvent(this.getContext(), UmengEventType.btn_wallet_resend.name());
        if (hasNet()) {
            int position = mywalletLv.getPositionForView(view);
            // The list position is lowered by one before indexing the adapter, so list position 1
            // maps to the first card.
            Wallet wallet = (Wallet) adapter.getItem(position - 1);
            // Cards that have already been used cannot be resent.
            if (wallet.getUseTime() > 0) {
                toast(getString(R.string.can_not_resend_notice));
                return;
            }
            Resend resend = new Resend();
            resend.setWallet(wallet);
            // ActFriend gets the card wrapped in a Resend plus the is_resend flag, and its result
            // comes back under RequestCode.NEXT.
            Intent ti = new Intent(getApplicationContext(), ActFriend.class);
            ti.putExtra("resend", resend);
            ti.putExtra("is_resend", true);
            openActForResult(ti, RequestCode.NEXT);
        } else {
            toastNoNet();
        }
    }


    @ClickMethod(R.id.wallet_card_list_item_iv_logo)
    protected void clickLogo(View view) {
        MobclickAgent.onEvent(this.getContext(), UmengEventType.click_wallet_detail.name());
        int position = mywalletLv.getPositionForView(view);
        Wallet wallet = (Wallet) adapter.getItem(position - 1);
        Intent intent = new Intent();
        // Asks the main activity, via its MAIN_METHOD broadcast, to open the sliding panel showing
        // this card.
        intent.setAction("com.dalribex.ui.MAIN_METHOD");
        intent.putExtra(IntentExtraType.mainType.name(), ActMain.MAIN_TYPE.SLIDING);
        intent.putExtra(IntentExtraType.wallet.name(), wallet);
        sendBroadcast(intent);
    }

    @ClickMethod(R.id.wallet_card_list_item_bt_use)
    protected void clickUse(View view) {
        MobclickAgent.onEvent(this.getContext(), UmengEventType.btn_wallet_use_gift_card.name());
        try {
            int position = mywalletLv.getPositionForView(view);
            // Kept in a field, not a local variable, because onActivityResult must update the same
            // object after verification.
            useWallet = (Wallet) adapter.getItem(position - 1);
            if (useWallet.getUseTime() > 0) {
                toast(R.string.yiduihuan);
                return;
            }
            Intent it = new Intent(this, ActZenvavan.class);
            it.putExtra("key_pass_id", useWallet.getPassId());
            // Concatenation with an empty string turns the user id into the String extra
            // ActZenvavan expects.
            it.putExtra("key_user_code", ManageMe.getID(getContext()) + "");
            it.putExtra("key_debug", false);
            //便于验证操作成功后，立刻更新当前本地验证表参数
            it.putExtra(IntentExtraType.card.name(), useWallet);
            // The result is matched in onActivityResult by comparing its ordinal with requestCode.
            openActForResult(it, RequestCode.REQ_ZENVAVAN);
            // Zero animations make ActZenvavan appear without a transition.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            exception(e);
        }
    }

    @HttpMethod(TaskType.tsGetQQOpenID)
    protected void testtest(HttpTask task) {
        try {
            JSONObject json = new JSONObject(task.getData());
            Intent it = new Intent(this, ActZenvavan.class);
            String passId = useWallet.getPassId();
            log("passId:" + passId);
            it.putExtra("key_pass_id", json.getString("passId"));
            it.putExtra("key_user_code", json.getString("guid"));
            it.putExtra("key_debug", true);
            //便于验证操作成功后，立刻更新当前本地验证表参数
            it.putExtra(IntentExtraType.card.name(), useWallet);
            openActForResult(it, RequestCode.REQ_ZENVAVAN);
            overridePendingTransition(0, 0);
            dialogCancel(dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPauseAct() {
        super.onPauseAct();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are read; cancelled results leave useWallet unchanged.
        if (resultCode == resultOk()) {
            if (requestCode == RequestCode.REQ_ZENVAVAN.ordinal() && data != null) {
                // A missing extra gives -1, which never equals the success code, so the card stays
                // unused.
                int useCardRst = data.getIntExtra("key_verify_result", -1);
                if (useCardRst == 111111) {//验证成功
                    // The use time is set in seconds, the same unit as expiration, so the filters
                    // above treat the card as used; only the in-memory Wallet changes and nothing
                    // here refreshes the adapter.
                    if(useWallet != null ){
                        //可以将系统当前时间替换为服务端使用时间
                        useWallet.setUseTime(System.currentTimeMillis() / 1000);
                    }
                }
            }
        }
    }

    /**
     * Passed to ZenvaVanSDK.init in tsMywalletList; every method is empty, so SDK events have no
     * effect on this page.
     */
    private ZenvaVanSDK.ZenvaVanCallback mZenvaVanCallback = new ZenvaVanSDK.ZenvaVanCallback() {

        @Override
        public void onSuccessVerify() {
        }

        @Override
        public void onEndVerify() {
        }

        @Override
        public void onVerifyErr(int errCode, String errMsg) {
        }

        @Override
        public void onGetPassInfo(String passInfo, int nErr) {
        }

        @Override
        public void onPreGetPassInfo() {
        }

        @Override
        public void onPreVerifyCode() {
        }

        @Override
        public void onSaveVerfiyData(ArrayList<String> passIds,
                                     ArrayList<String> names, ArrayList<Integer> passTypes) {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: an open sliding menu is closed through a MAIN_METHOD broadcast,
        // otherwise alertExit runs.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // Reads the main activity from the static MainService field to check its sliding menu.
            mainAct = (ActMain) MainService.mainAct;
            SlidingMenu sm = mainAct.getSlidingMenu();
            boolean menuShowing = sm.isMenuShowing();
            if (menuShowing){
                //当侧边栏打开的时候
                Intent intent = new Intent();
                intent.setAction("com.dalribex.ui.MAIN_METHOD");
                intent.putExtra(IntentExtraType.mainType.name(), ActMain.MAIN_TYPE.SLIDING_CLOSE);
                sendBroadcast(intent);
            }else {
                //当侧边栏关闭的时候
                alertExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
