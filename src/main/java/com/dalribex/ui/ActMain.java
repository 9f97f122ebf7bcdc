/*
 * Runs the main screen: a tab host driven by a five-button bottom bar, a sliding side menu for
 * category and month filters, and badge counters for pending pushes. Bottom-button taps and push
 * intents go through the same selection steps. Each button swaps between its pair of backgrounds
 * in ibBgs, the TabHost switches tab, and slideview moves the highlight bar, while clickedId and
 * pos record the current choice. Side-menu choices go back out as broadcasts for the tab pages.
 * Badges read two stores, ManageNotification lists and CachePush counters, and the receivers
 * registered in onCreateAct are unregistered in onDestroyAct.
 */
package com.dalribex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalribex.ui.R;
import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.base.BaseActTabSliding;
import com.dalribex.bean.BrandInfoFromWallet;
import com.dalribex.bean.MeUser;
import com.dalribex.bean.OrderV2;
import com.dalribex.bean.Resend;
import com.dalribex.bean.Shop;
import com.dalribex.cache.CacheBrand;
import com.dalribex.cache.CacheGetui;
import com.dalribex.cache.CachePush;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.PushType;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.http.callback.HttpCallBack;
import com.dalribex.jiekou.Act;
import com.dalribex.jiekou.Base;
import com.dalribex.jiekou.OnClick;
import com.dalribex.logic.MainLogic;
import com.dalribex.manage.ManageAct;
import com.dalribex.manage.ManageNotification;
import com.dalribex.manage.ManageOrder;
import com.dalribex.service.MainService;
import com.dalribex.ui.passport.ActPasspart;
import com.dalribex.ui.wallet.ActShopInfo;
import com.dalribex.utils.BeanUtils;
import com.slidingmenu.lib2.SlidingMenu;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMain extends BaseActTabSliding implements View.OnClickListener, OnClick, HttpCallBack, Base, Act {
    /**
     * Action that mainMethod listens for. The mainType extra of the broadcast picks the MAIN_TYPE
     * branch to run.
     */
    public static final String MAIN_METHOD = "com.dalribex.ui.MAIN_METHOD";
    /**
     * Action that mainPush listens for, to refresh one of the CachePush-driven badges.
     */
    public static final String MAIN_PUSH = "com.dalribex.ui.MAIN_PUSH";
    private TabHost mTabHost;
    /**
     * Builds the tab pages and maps a push type to a bottom-button index (getIndexId).
     */
    private MainLogic logic;
    private ManageAct actManager;
    @InjectView(R.id.main_ib_bottom_giftcard) private ImageButton giftCardIb;
    @InjectView(R.id.main_ib_bottom_wallet) private ImageButton walletIb;
    @InjectView(R.id.main_ib_bottom_calender) private ImageButton calenderIb;
    @InjectView(R.id.main_ib_bottom_friends) private ImageButton friendIb;
    @InjectView(R.id.main_ib_bottom_more) private ImageButton moreIb;
    /**
     * Bottom buttons in tab order, filled by initIbs. Index i here must line up with row i of
     * ibBgs, tab i of mTabHost and clickIds[i], because every selection loop relies on that match.
     */
    private LinkedList<ImageButton> ibs;
    /**
     * Each row is {unpressed, pressed} for the button at the same index in ibs. Selection loops
     * use [i][1] for the chosen button and [i][0] for every other one.
     */
    private int[][] ibBgs = {{R.drawable.icon_bottom_wallet_unpress, R.drawable.icon_bottom_wallet_press}, //
        {R.drawable.icon_bottom_calender_unpress, R.drawable.icon_bottom_calender_press}, //
        {R.drawable.icon_bottom_card_unpress, R.drawable.icon_bottom_card_press}, //
        {R.drawable.icon_bottom_friends_unpress, R.drawable.icon_bottom_friends_press}, //
        {R.drawable.icon_bottom_more_unpress, R.drawable.icon_bottom_more_press}};
    /**
     * Static handle to the live instance, set in onCreateAct and cleared in onDestroyAct so it is
     * null while no main screen exists.
     */
    public static ActMain actMain;
    private LinearLayout labelLlTotal;
    private View vMonth;
    private View vType;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        actMain = this;
        logic = new MainLogic();
        // Receivers are registered before any layout, so a MAIN_METHOD or MAIN_PUSH broadcast can
        // arrive as soon as creation ends.
        setReceiver();
        // Android only honours requestWindowFeature before the content view is set, which is why
        // this runs ahead of setLayout.
        setOrientation();
        registerToActManager();
        registerToMainservice();
        // ibs must exist before initIbs fills it and before dealTuisong or clickBottomIb walk it.
        ibs = new LinkedList<ImageButton>();
        setLayout(R.layout.main);
        logic.setTabGuidanceView(this);// 第一次使用引导
        // Tabs are built before the buttons are listed. The starting selection is the card tab at
        // index 2, which both setTabPage and initIbs record in clickedId.
        setTabPage();
        initIbs();
        
        // Cached notifications are loaded into ManageNotification first, so the notificationUpdate
        // call inside initIndexLayout shows badges from that cache.
        getNotifications();
        initIndexLayout();
    }

    /**
     * Copies the cached notification map (lists keyed by PushType name) into the
     * ManageNotification singleton. A null map is passed on as is, and notificationUpdate then
     * hides all three index badges.
     */
    private void getNotifications(){
        CacheGetui cache = new CacheGetui(getApplicationContext());
        HashMap<String, LinkedList<Integer>> notificationsGet = cache.getNotifications();
        if(notificationsGet != null) {
            Set<String> keySet = notificationsGet.keySet();
            for (String key : keySet) {
            }
        }
        ManageNotification.getInstance().setNotifications(notificationsGet);
    }
    
    /**
     * Acts on a pending push: selects the tab that getIndexId maps the push type to and clears the
     * notification lists that tab covers, the same way a tap on that button does.
     */
    private void dealTuisong(Intent intent){
        // A tapped push notification names its type in the intent; it is used once.
        int type = intent.getIntExtra("messageType", new CachePush(this).inputType());
        intent.removeExtra("messageType");
        if(type==-1) return;
        // If the index matches no button, nothing is highlighted, clickId stays -1, and only
        // notificationUpdate and the cache reset below run.
        int index = logic.getIndexId(type);
        int clickId = -1;
        
        for (int i = 0; i < ibs.size(); i++) {
            ImageButton imageButton = ibs.get(i);
            if (i == index) {
                imageButton.setBackgroundResource(ibBgs[i][1]);
                mTabHost.setCurrentTab(i);
                clickedId = clickId;
                // clickIds turns the index back into a button id, so the branches below can choose
                // which lists to clear.
                clickId = clickIds[i];
                // Moves the highlight from the current pos to the chosen index; slideview then
                // stores the index in pos.
                slideview(pos, i);
            }else {
                imageButton.setBackgroundResource(ibBgs[i][0]);
            }
        }
        // Example: index 0 gives the wallet id, so the receiveCard list is cleared and RESEND_OK
        // is broadcast with walletBroadType 2, just as a wallet tap does.
        if(clickId==R.id.main_ib_bottom_wallet){
            notificationRemoveList(PushType.receiveCard);
            Intent intent2 = new Intent();
            intent2.setAction("com.dalribex.ui.RESEND_OK");
            intent2.putExtra(IntentExtraType.walletBroadType.name(), 2);
            sendBroadcast(intent2);
        }else if(clickId==R.id.main_ib_bottom_calender){
            notificationRemoveList(PushType.noticeOccasion);
            notificationRemoveList(PushType.publicOccasion);
        }else if(clickId==R.id.main_ib_bottom_friends){
            notificationRemoveList(PushType.invite);
        }
        notificationUpdate();
        // Resetting the stored type to -1 makes a later onResume without the extra return at the
        // -1 check.
        new CachePush(this).outType(-1);//清理当前消息
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with the activity's current intent. Because the extra is removed
        // after first use, later resumes fall back to the CachePush type.
        dealTuisong(getIntent());
    }

    /**
     * Refreshes the three CachePush badges. Counter 1001 feeds the friends badge, 2001 the
     * calendar badge and 3001 the wallet badge; these are the same keys clickBottomIb clears and
     * mainPush reads.
     */
    @Override
    public void onStartAct() {
        super.onStartAct();
        int countFriend = new CachePush(this).getCount(1001);
        int countAnniversary = new CachePush(this).getCount(2001);
        int countMywallet = new CachePush(this).getCount(3001);
        setPushCount(tv_friend_count, countFriend);
        setPushCount(tv_calender_count, countAnniversary);
        setPushCount(tv_wallet_count, countMywallet);
    }

    @SuppressWarnings("unused")
    private void updateWallet() {
        Intent intent = new Intent();
        intent.setAction("com.dalribex.ui.RESEND_OK");
        intent.putExtra(IntentExtraType.walletBroadType.name(), 2);
        sendBroadcast(intent);
    }

    /**
     * Index badges fed from ManageNotification counts by notificationUpdate. They are separate
     * from the tv_*_count badges, which CachePush feeds.
     */
    @InjectView(R.id.main_rl_index) private RelativeLayout indexRl;
    @InjectView(R.id.main_tv_kabao_count) private TextView walletCountTv;
    @InjectView(R.id.main_tv_jinianri_count) private TextView occasionCountTv;
    @InjectView(R.id.main_tv_haoyou_count) private TextView friendCountTv;
    
    /**
     * Sizes the bottom bar to a 640 by 103 design grid scaled by adjustSize and pins it to the
     * parent's bottom edge.
     */
    private void initIndexLayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustSize(640), adjustSize(103));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indexRl.setLayoutParams(lp);
        
        // Right margins in design units place each badge. The wallet badge ends 511 units from the
        // right edge, so on the 640-wide bar its right side sits at 129, to the left of the
        // calendar badge (257) and the friends badge (513).
        walletCountTv.setLayoutParams(getIndexLp(511));
        occasionCountTv.setLayoutParams(getIndexLp(383));
        friendCountTv.setLayoutParams(getIndexLp(127));
        
        notificationUpdate();
    }

    /**
     * Builds a 56 by 57 design-unit box anchored to the parent's right edge and pushed left by the
     * given margin.
     */
    private RelativeLayout.LayoutParams getIndexLp(int right) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adjustSize(56), adjustSize(57));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.setMargins(0, 0, adjustSize(right), 0);
        return lp;
    }

    /**
     * Publishes this activity on MainService's static field. closeActMainPage sets that field back
     * to null.
     */
    private void registerToMainservice() {
        MainService.mainAct = this;
    }

    /**
     * Finishes every activity the shared manager tracks. The loop runs over a copy taken before
     * clear(), so it does not depend on the manager's own list.
     */
    private void closeActMainPage() {
        ArrayList<Activity> allAct = actManager.getAllActCopy();
        actManager.clear();
        for (int i = 0; i < allAct.size(); i++) {
            Activity act = allAct.get(i);
            act.finish();
        }
        MainService.mainAct = null;
    }

    /**
     * Two receivers on separate actions. onDestroyAct unregisters both.
     */
    private void setReceiver() {
        IntentFilter newActIf = new IntentFilter();
        newActIf.addAction(MAIN_METHOD);
        registerReceiver(mainMethod, newActIf);
        
        IntentFilter pushFilter = new IntentFilter();
        pushFilter.addAction(MAIN_PUSH);
        registerReceiver(mainPush, pushFilter);
    }
    
    /**
     * Commands carried in the mainType extra of a MAIN_METHOD broadcast.
     */
    public enum MAIN_TYPE{
        ORDER_OK, SLIDING, SLIDING_MONTH, SLIDING_CLOSE, NEW_ACT
    }
    
    public BroadcastReceiver mainMethod = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Senders must put a MAIN_TYPE under mainType, because a switch on a null enum throws.
            MAIN_TYPE type = (MAIN_TYPE) intent.getSerializableExtra(IntentExtraType.mainType.name());
            switch (type) {
                case ORDER_OK:
                    // ORDER_OK passes no order, so orderOk stores a null order extra.
                    orderOk(null);
                    break;
                case SLIDING:
                    // wallet picks the side-menu mode that setBendView understands, 0 or 1, and
                    // defaults to 0.
                    int wallet = intent.getIntExtra(IntentExtraType.wallet.name(), 0);
                    sliding(wallet);// 侧边栏
                    break;
                case SLIDING_MONTH:
                    int month = intent.getIntExtra(IntentExtraType.month.name(), 0);
                    slidingMonth(month);// 侧边栏-月份
                    break;
                case SLIDING_CLOSE:
                    toggle();
                    break;
                case NEW_ACT:
                    Intent nextIntent = (Intent) intent.getParcelableExtra(IntentExtraType.intent.name());
                    // Only intents whose component is in this app's own package are started. Any
                    // other intent, or one with no component, is dropped.
                    if (nextIntent == null || nextIntent.getComponent() == null
                            || !getPackageName().equals(nextIntent.getComponent().getPackageName())) {
                        break;
                    }
                    // The result extra doubles as the request code. Its default of -1 means the
                    // activity is started without waiting for a result.
                    int result = intent.getIntExtra(IntentExtraType.result.name(), -1);
                    if (result != -1) {
                        startActivityForResult(nextIntent, result);
                    } else {
                        startActivity(nextIntent);
                    }
                    // The slide-in transition follows both start paths.
                    animTranslateRightIn();
                    break;

                default:
                    break;
            }
        }
    };

    private void setOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Adds this activity to the shared ManageAct list that closeActMainPage later finishes.
     */
    private void registerToActManager() {
        actManager = ManageAct.getInstance();
        actManager.addAct(this);
    }

    @SuppressWarnings("deprecation")
    private void setTabPage() {
        mTabHost = getTabHost();
        logic.setTabPage(this, mTabHost);
        slideview(pos, 2);
        clickedId = giftCardIb.getId();
    }

    /**
     * Insertion order must match the rows of ibBgs and the entries of clickIds.
     */
    private void initIbs() {
        ibs.add(walletIb);
        ibs.add(calenderIb);
        ibs.add(giftCardIb);
        ibs.add(friendIb);
        ibs.add(moreIb);
        clickedId = giftCardIb.getId();
    }

    @ClickMethod({R.id.rl_wallet, R.id.rl_calender, R.id.rl_friends})
    protected void clickRlID(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.rl_wallet:
                id = R.id.main_ib_bottom_wallet;
                break;
            case R.id.rl_calender:
                id = R.id.main_ib_bottom_calender;
                break;
            case R.id.rl_friends:
                id = R.id.main_ib_bottom_friends;
                break;
        }
        // setId changes the container's own id. clickBottomIb compares ids only, so it treats the
        // container like the button.
        view.setId(id);
        clickBottomIb(view);
    }
    
    /**
     * Id of the selected bottom button. It is -1 after orderOk, so any tap then counts as a
     * change.
     */
    private int clickedId = R.id.main_ib_bottom_giftcard;
    /**
     * Tab index where the highlight bar currently sits. slideview updates it, and each animation
     * starts from this value.
     */
    private int pos = 0;
    /**
     * Button ids by tab index, used by dealTuisong to turn an index back into an id.
     */
    private int[] clickIds = {R.id.main_ib_bottom_wallet,R.id.main_ib_bottom_calender,R.id.main_ib_bottom_giftcard,R.id.main_ib_bottom_friends,R.id.main_ib_bottom_more};
    @ClickMethod({R.id.main_ib_bottom_wallet, R.id.main_ib_bottom_calender, R.id.main_ib_bottom_giftcard, R.id.main_ib_bottom_friends, R.id.main_ib_bottom_more})
    protected void clickBottomIb(View view) {
        // Badge and counter are zeroed even when the tapped tab is already selected.
        if(view.getId() == R.id.main_ib_bottom_wallet){
            setPushCount(tv_wallet_count, 0);
            new CachePush(this).clearCount(3001);
        }else if(view.getId() == R.id.main_ib_bottom_calender){
            setPushCount(tv_calender_count, 0);
            new CachePush(this).clearCount(2001);
        }else if(view.getId() == R.id.main_ib_bottom_friends){
            setPushCount(tv_friend_count, 0);
            new CachePush(this).clearCount(1001);
        }
        
        // Tapping "more" while logged out opens the passport screen instead. No highlight, tab or
        // notification changes happen.
        if (view.getId() == R.id.main_ib_bottom_more && !MeUser.isLogin) {
            openAct(ActPasspart.class);
        }else {
            // Tapping the current button again skips the loop but still clears its notifications
            // below.
            if (view.getId() != clickedId) {
                for (int i = 0; i < ibs.size(); i++) {
                    ImageButton imageButton = ibs.get(i);
                    // Example: tapping calendar (index 1) while on card (pos 2) gives calendar its
                    // pressed background, switches to tab 1 and slides the highlight from 2 to 1.
                    // All other buttons get their unpressed backgrounds.
                    if (imageButton.getId() == view.getId()) {
                        imageButton.setBackgroundResource(ibBgs[i][1]);
                        mTabHost.setCurrentTab(i);
                        slideview(pos, i);
                    }else {
                        imageButton.setBackgroundResource(ibBgs[i][0]);
                    }
                }
                clickedId = view.getId();
            }
            if(view.getId() == R.id.main_ib_bottom_wallet){
                notificationRemoveList(PushType.receiveCard);
                Intent intent2 = new Intent();
                intent2.setAction("com.dalribex.ui.RESEND_OK");
                intent2.putExtra(IntentExtraType.walletBroadType.name(), 2);
                sendBroadcast(intent2);
            }else if(view.getId() == R.id.main_ib_bottom_calender){
                notificationRemoveList(PushType.noticeOccasion);
                notificationRemoveList(PushType.publicOccasion);
            }else if(view.getId() == R.id.main_ib_bottom_friends){
                notificationRemoveList(PushType.invite);
            }
            notificationUpdate();
            // After the selection steps, pos 0 means the wallet tab is showing, so a logged-in
            // user landing there also gets OTHER_TYPE_SELECT with type 0.
            if(pos==0 && MeUser.isLogin){
                Intent intent = new Intent();
                intent.setAction("com.dalribex.ui.OTHER_TYPE_SELECT");
                intent.putExtra(IntentExtraType.otherType.name(), 0);
                sendBroadcast(intent);
            }
        }
    }

    @InjectView(R.id.iv_main_tab_bg) private ImageView iv_main_tab_bg;
    /**
     * Animates the tab highlight image sideways. Each slot is a fifth of the screen width; for
     * example, on a 1080 px screen a move from 2 to 0 runs from x=432 to x=0.
     */
    public void slideview(final int fromPos, final int toPos) {
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth() / 5;
        TranslateAnimation animation = new TranslateAnimation(fromPos * width, width * toPos, 0, 0);
        // A hidden highlight jumps at once instead of animating for 400 ms.
        if (iv_main_tab_bg.isShown()) 
            animation.setDuration(400);
        else
            animation.setDuration(0);
        // fillAfter keeps the image at its end offset, and the next call starts from
        // fromPos*width, so pos must hold the last toPos.
        animation.setFillAfter(true);
        iv_main_tab_bg.startAnimation(animation);
        pos = toPos;
    }

    /**
     * Clears the ManageNotification list for one push type; notificationUpdate must run afterwards
     * to refresh the badges.
     */
    protected void notificationRemoveList(PushType type) {
        ManageNotification.getInstance().removeList(getContext(), type);
    }

    /**
     * Sets the side menu's behind offset to 380 design units scaled by adjustSize, plus fade and
     * mode settings.
     */
    public void initSlidingMenu() {
        SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffset(adjustSize(380));
        sm.setFadeDegree(0.35f);
        sm.setMode(0);
        sm.setTouchModeAbove(2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onKeyDownBackExit(keyCode, event);
    }

    /**
     * If ManageOrder holds a resend, broadcasts RESEND_OK with walletBroadType 1 and that wallet's
     * id. It then shows tab 5, which lies past the five bottom buttons, hides the highlight and
     * shows every button unpressed.
     */
    public void orderOk(OrderV2 order) {

        Resend resend = ManageOrder.getRESEND();
        if (resend != null) {
            long walletId = resend.getWallet().getId();

            Intent intent = new Intent();
            intent.setAction("com.dalribex.ui.RESEND_OK");
            intent.putExtra(IntentExtraType.walletBroadType.name(), 1);
            intent.putExtra(IntentExtraType.walletId.name(), walletId);
            sendBroadcast(intent);
        }

        // The order reaches the shown tab through this activity's own intent extras.
        getIntent().putExtra(IntentExtraType.order.name(), order);
        mTabHost.setCurrentTab(5);
        viewGone(iv_main_tab_bg);
        for (int i = 0; i < ibs.size(); i++) {
            ImageButton imageButton = ibs.get(i);
            imageButton.setBackgroundResource(ibBgs[i][0]);
        }
        // With no button selected, the next tap on any button, including the one used before,
        // re-runs the selection loop.
        clickedId = -1;
    }

    private AlertDialog dialog;

    /**
     * Opens the side menu in brand-type mode. Any shop-label selection is reset first.
     */
    public void sliding(int type) {
        clickLabelIndex = -1;
        setBendView(type);
        toggle();
    }

    /**
     * Side-menu mode now shown: 0 for cards and 1 for wallet, as used by setBendView and
     * onBendClick.
     */
    private int nowType;
    /**
     * Mode of the last item picked in the menu, compared with the new mode to decide whether
     * highlights must be redrawn.
     */
    private int lastType;
    /**
     * Item id last picked in mode 1. Its default of 0 points at the "total" item.
     */
    private int lastWalletId;
    /**
     * Item id last picked in mode 0, also defaulting to 0.
     */
    private int lastCardId;

    /**
     * Shows the brand-type panel, binds its item views on first use, and restores the highlight
     * that belongs to the requested mode.
     */
    private void setBendView(int type) {
        this.nowType = type;
        viewShow(R.id.ll_brand_type);
        viewGone(R.id.ll_month);
        // The views are bound on the first call only; later calls reuse them.
        if (ll0 == null) {
            ll0 = (LinearLayout) findViewById(R.id.ll_brand_type_select_total);
            ll0.setOnClickListener(new onBendClick(0)); // BEND_ALL
            ll1 = (LinearLayout) findViewById(R.id.ll_brand_type_select_food);
            ll1.setOnClickListener(new onBendClick(1)); // BEND_FOOD
            ll2 = (LinearLayout) findViewById(R.id.ll_brand_type_select_shopping);
            ll2.setOnClickListener(new onBendClick(2)); // BEND_SHOPPING
            ll3 = (LinearLayout) findViewById(R.id.ll_brand_type_select_entertaiment);
            ll3.setOnClickListener(new onBendClick(3)); // BEND_ENTERTAIMENT
            llWallet = (LinearLayout) findViewById(R.id.ll_brand_type_select_wallet);
            // WALLET
            ll4 = (LinearLayout) findViewById(R.id.ll_brand_type_select_brand);
            ll4.setOnClickListener(new onBendClick(100)); // BRAND
            ll5 = (LinearLayout) findViewById(R.id.ll_brand_type_select_used);
            ll5.setOnClickListener(new onBendClick(101)); // USED
            ll6 = (LinearLayout) findViewById(R.id.ll_brand_type_select_expired);
            ll6.setOnClickListener(new onBendClick(102)); // EXPIRED
            ll7 = (LinearLayout) findViewById(R.id.ll_brand_type_select_almost_expired);
            ll7.setOnClickListener(new onBendClick(103)); // ALMOST_EXPIRED

            // Maps each item id to its view, so a stored lastCardId or lastWalletId can be turned
            // back into a view.
            ll = new HashMap<Integer, LinearLayout>();
            ll.put(0, ll0);
            ll.put(1, ll1);
            ll.put(2, ll2);
            ll.put(3, ll3);
            ll.put(100, ll4);
            ll.put(101, ll5);
            ll.put(102, ll6);
            ll.put(103, ll7);
        }

        // When the mode matches the last selection, the current highlight already fits and is left
        // as is.
        if (this.lastType == type) {
            // 不做任何操作
        }
        else {
            // Example: FOOD (1) was last picked in mode 0 and lastWalletId is 101. Opening mode 1
            // resets ll1 through setLastBg(0) and then highlights ll5 through setNowBg(101).
            setLastBg(lastType);

            // 设置新的背景
            int id;
            if (type == 0) {
                id = this.lastCardId;
            }
            else {
                id = this.lastWalletId;
            }
            // The id is one set by onBendClick (or the default 0), and all of those are keys of
            // ll.
            setNowBg(id, ll.get(id));
        }

        // The wallet item is hidden in mode 0 and shown in mode 1. Any other type leaves it as it
        // was.
        switch (type) {
            case 0: // 0 分栏（无钱包选项）
                viewGone(llWallet);
                break;
            case 1: // 1 分栏（有钱包选项）
                viewShow(llWallet);
                break;
        }
    }

    private LinearLayout ll0;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private LinearLayout ll3;
    private LinearLayout ll4;
    private LinearLayout ll5;
    private LinearLayout ll6;
    private LinearLayout ll7;
    private LinearLayout llWallet;

    private HashMap<Integer, LinearLayout> ll;

    /**
     * Marks an item as selected. Child 0 of v must be the ImageView that gets the selected icon,
     * and child 1 the label. An id outside the cases still gets the selected background and text
     * colours.
     */
    private void setNowBg(int id, View v) {
        // 设置背景
        switch (id) {
            case 0: { // 全部 total
                ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_total_selected);
                break;
            }
            case 1: { // 餐饮 food
                ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_food_selected);
                break;
            }
            case 2: { // 购物 shopping
                ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_shopping_selected);
                break;
            }
            case 3: { // 娱乐 entertaiment
                ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_entertaiment_selected);
                break;
            }
            case 100: { // 品牌 brand
                ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_brand_selected);
                break;
            }
            case 101: { // 已使用 used
                ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_used_selected);
                break;
            }
            case 102: { // 已过期 expired
                ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_expired_selected);
                break;
            }
            case 103: { // 即将过期 about_to_expire
                ImageView iv = (ImageView) ((LinearLayout) v).getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_almost_expired_selected);
                break;
            }
        }

        // 设置背景色和文字颜色
        v.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
        // The label text turns white on the darker selected background.
        TextView tv = (TextView) ((LinearLayout) v).getChildAt(1);
        tv.setTextColor(Color.parseColor(getString(R.color.white_text)));
    }

    /**
     * Undoes setNowBg for the item last picked in the given mode: lastCardId for mode 0,
     * lastWalletId otherwise. ll0 to ll7 must already be bound by setBendView.
     */
    private void setLastBg(int type) {
        // 上一个背景恢复
        int id;
        if (type == 0) {
            id = this.lastCardId;
        }
        else {
            id = this.lastWalletId;
        }

        switch (id) {

            case 0: {
                ll0.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
                ImageView iv = (ImageView) ll0.getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_total);
                TextView tv = (TextView) ll0.getChildAt(1);
                tv.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            }
            case 1: {
                ll1.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
                ImageView iv = (ImageView) ll1.getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_food);
                TextView tv = (TextView) ll1.getChildAt(1);
                tv.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            }
            case 2: {
                ll2.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
                ImageView iv = (ImageView) ll2.getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_shopping);
                TextView tv = (TextView) ll2.getChildAt(1);
                tv.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            }
            case 3: {
                ll3.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
                ImageView iv = (ImageView) ll3.getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_entertaiment);
                TextView tv = (TextView) ll3.getChildAt(1);
                tv.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            }
            case 100: {
                ll4.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
                ImageView iv = (ImageView) ll4.getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_brand);
                TextView tv = (TextView) ll4.getChildAt(1);
                tv.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            }
            case 101: {
                ll5.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
                ImageView iv = (ImageView) ll5.getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_used);
                TextView tv = (TextView) ll5.getChildAt(1);
                tv.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            }
            case 102: {
                ll6.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
                ImageView iv = (ImageView) ll6.getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_expired);
                TextView tv = (TextView) ll6.getChildAt(1);
                tv.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            }
            case 103: {
                ll7.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type)));
                ImageView iv = (ImageView) ll7.getChildAt(0);
                iv.setBackgroundResource(R.drawable.icon_almost_expired);
                TextView tv = (TextView) ll7.getChildAt(1);
                tv.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            }

        }
    }

    /**
     * Opens the side menu in month mode. Any shop-label selection is reset first.
     */
    public void slidingMonth(int month) {
        clickLabelIndex = -1;
        setBendViewMonth(month);
        toggle();
    }

    /**
     * Month passed to the latest slidingMonth call; onBendMonthClick clears the highlight of this
     * month.
     */
    private int lastMonth;

    /**
     * Shows the month panel in place of the brand-type panel and binds the twelve month views on
     * first use.
     */
    private void setBendViewMonth(int month) {
        this.lastMonth = month;

        viewShow(R.id.ll_month);
        viewGone(R.id.ll_brand_type);
        // setNowMonthBg runs only in this first-binding block. On later opens the highlights stay
        // as onBendMonthClick left them.
        if (tv0 == null) {
            tv0 = findTextViewById(R.id.tv_month_0);
            tv0.setOnClickListener(new onBendMonthClick(0));
            tv1 = findTextViewById(R.id.tv_month_1);
            tv1.setOnClickListener(new onBendMonthClick(1));
            tv2 = findTextViewById(R.id.tv_month_2);
            tv2.setOnClickListener(new onBendMonthClick(2));
            tv3 = findTextViewById(R.id.tv_month_3);
            tv3.setOnClickListener(new onBendMonthClick(3));
            tv4 = findTextViewById(R.id.tv_month_4);
            tv4.setOnClickListener(new onBendMonthClick(4));
            tv5 = findTextViewById(R.id.tv_month_5);
            tv5.setOnClickListener(new onBendMonthClick(5));
            tv6 = findTextViewById(R.id.tv_month_6);
            tv6.setOnClickListener(new onBendMonthClick(6));
            tv7 = findTextViewById(R.id.tv_month_7);
            tv7.setOnClickListener(new onBendMonthClick(7));
            tv8 = findTextViewById(R.id.tv_month_8);
            tv8.setOnClickListener(new onBendMonthClick(8));
            tv9 = findTextViewById(R.id.tv_month_9);
            tv9.setOnClickListener(new onBendMonthClick(9));
            tv10 = findTextViewById(R.id.tv_month_10);
            tv10.setOnClickListener(new onBendMonthClick(10));
            tv11 = findTextViewById(R.id.tv_month_11);
            tv11.setOnClickListener(new onBendMonthClick(11));

            setNowMonthBg(month);
        }
    }

    private TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11;

    /**
     * Highlights month index 0 to 11. Any other value changes nothing.
     */
    private void setNowMonthBg(int now) {
        switch (now) {
            case 0:
                tv0.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv0.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 1:
                tv1.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv1.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 2:
                tv2.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv2.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 3:
                tv3.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv3.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 4:
                tv4.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv4.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 5:
                tv5.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv5.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 6:
                tv6.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv6.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 7:
                tv7.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv7.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 8:
                tv8.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv8.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 9:
                tv9.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv9.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 10:
                tv10.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv10.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
            case 11:
                tv11.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
                tv11.setTextColor(Color.parseColor(getString(R.color.white_text)));
                break;
        }
    }

    /**
     * Returns a month to a transparent background and grey text. Any index outside 0 to 11 changes
     * nothing.
     */
    private void setLastMonthBg(int last) {
        switch (last) {
            case 0:
                tv0.setBackgroundColor(Color.TRANSPARENT);
                tv0.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 1:
                tv1.setBackgroundColor(Color.TRANSPARENT);
                tv1.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 2:
                tv2.setBackgroundColor(Color.TRANSPARENT);
                tv2.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 3:
                tv3.setBackgroundColor(Color.TRANSPARENT);
                tv3.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 4:
                tv4.setBackgroundColor(Color.TRANSPARENT);
                tv4.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 5:
                tv5.setBackgroundColor(Color.TRANSPARENT);
                tv5.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 6:
                tv6.setBackgroundColor(Color.TRANSPARENT);
                tv6.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 7:
                tv7.setBackgroundColor(Color.TRANSPARENT);
                tv7.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 8:
                tv8.setBackgroundColor(Color.TRANSPARENT);
                tv8.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 9:
                tv9.setBackgroundColor(Color.TRANSPARENT);
                tv9.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 10:
                tv10.setBackgroundColor(Color.TRANSPARENT);
                tv10.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
            case 11:
                tv11.setBackgroundColor(Color.TRANSPARENT);
                tv11.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_type)));
                break;
        }
    }

    @HttpMethod(TaskType.tsDeleteReceiveCard)
    protected void DeleteReceiveCard(HttpTask task) {
        dialogCancel(dialog);
        try {
            JSONObject jo = new JSONObject(task.getData());
            if (backResult(jo)) {

                toast(R.string.shanchuchenggong);

                // 关闭侧边栏
                SlidingMenu sm = getSlidingMenu();
                // The menu is closed and the wallet resynced only while the side menu is open.
                boolean menuShowing = sm.isMenuShowing();
                if (menuShowing) {
                    // The menu is closed through this screen's own MAIN_METHOD broadcast, which
                    // mainMethod turns into toggle().
                    Intent intent = new Intent();
                    intent.setAction(ActMain.MAIN_METHOD);
                    intent.putExtra(IntentExtraType.mainType.name(), ActMain.MAIN_TYPE.SLIDING_CLOSE);
                    sendBroadcast(intent);

                    // 同步钱包
                    Intent intent3 = new Intent();
                    intent3.setAction("com.dalribex.ui.RESEND_OK");
                    intent3.putExtra(IntentExtraType.walletBroadType.name(), 2);
                    sendBroadcast(intent3);
                }
            }
            else {
                toast("删除失败");
            }
        } catch (Exception e) {
            exception(e);
            toast("删除失败");
        }
    }

    @SuppressWarnings({"deprecation", "unused"})
    private CharSequence setFace(String key, int res, EditText ed) {
        CharSequence cs;
        String str = ed.getText().toString();
        int pos = str.indexOf(key);
        if (pos != -1) {
            Editable text = ed.getText();
            CharSequence subStart = text.subSequence(0, pos);
            CharSequence subEnd = text.subSequence(key.length() + pos, text.length());
            ed.setText(subStart);
            CharSequence cs1 = Html.fromHtml("<img src='" + res + "'/>", imageGetter, null);
            ed.append(cs1);
            ed.append(subEnd);
            cs = setFace(key, res, ed);
        }
        else {
            cs = ed.getText();
        }
        return cs;
    }

    /**
     * source is the drawable resource id written as a decimal number, as setFace builds it. A
     * non-numeric source throws NumberFormatException. Bounds are fixed at 50 by 50 px.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @SuppressWarnings("deprecation")
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            d.setBounds(0, 0, 50, 50);
            return d;
        }
    };

    /**
     * Click handler for one brand-type menu item. id is the item code that setBendView gives it (0
     * to 3 or 100 to 103).
     */
    private class onBendClick implements View.OnClickListener {

        private int id;

        public onBendClick(int id) {
            this.id = id;
        }

        /**
         * The previous highlight is reset before lastCardId or lastWalletId are overwritten below,
         * because setLastBg reads them to find the old item.
         */
        @Override
        public void onClick(View v) {
            // 重置上一个背景
            setLastBg(nowType);

            // 设置新的背景
            setNowBg(id, v);

            // 关闭侧边栏
            toggle();

            Intent intent = new Intent();
            // Mode 0 stores the card choice and broadcasts BRAND_TYPE_SELECT, and mode 1 stores
            // the wallet choice and broadcasts OTHER_TYPE_SELECT. Any other mode sends an intent
            // with no action.
            switch (nowType) {
                case 0: {// 0 品牌卡
                    lastCardId = id;
                    intent.setAction("com.dalribex.ui.BRAND_TYPE_SELECT");
                    intent.putExtra(IntentExtraType.brandType.name(), id);
                    break;
                }
                case 1: {// 1 钱包
                    lastWalletId = id;
                    intent.setAction("com.dalribex.ui.OTHER_TYPE_SELECT");
                    intent.putExtra(IntentExtraType.otherType.name(), id);
                    break;
                }
            }
            // Recorded so the next setBendView can tell whether the highlight must be redrawn.
            lastType = nowType;
            sendBroadcast(intent);
        }

    }

    /**
     * Click handler for one month view; id is the month index 0 to 11 broadcast with MONTH_SELECT.
     */
    private class onBendMonthClick implements View.OnClickListener {
        private int id;

        public onBendMonthClick(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            toggle();
            setLastMonthBg(lastMonth);
            TextView tv = (TextView) v;
            tv.setBackgroundColor(Color.parseColor(getString(R.color.gray_bg_brand_type_select)));
            tv.setTextColor(Color.parseColor(getString(R.color.white_text)));

            Intent intent = new Intent();
            intent.setAction("com.dalribex.ui.MONTH_SELECT");
            intent.putExtra(IntentExtraType.month.name(), id);
            sendBroadcast(intent);
        }
    }

    /**
     * Index of the selected shop label, or -1 for none. Opening the side menu resets it.
     */
    private int clickLabelIndex = -1;
    private View.OnClickListener labelTvClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the shop index set in initLable. Labels are rebuilt only when the
            // selection changes, so the new choice turns green.
            int index = (Integer) v.getTag();
            if (clickLabelIndex != index) {
                clickLabelIndex = index;
                initLable();
            }

            Shop shop = brand.getShopInfo().get(index);
            Intent intent = new Intent(ActMain.this, ActShopInfo.class);
            intent.putExtra(IntentExtraType.shop.name(), shop);
            startActivity(intent);
            // Opens the shop screen with no transition animation.
            overridePendingTransition( 0, 0 );
        }
    };

    /**
     * Brand info from the last tsGetBrandInfoFromWallet reply; initLable and labelTvClick read its
     * shop list.
     */
    private BrandInfoFromWallet brand;

    /**
     * Lays out the shop names as chips in rows, starting a new row when the running width reaches
     * 550 design units.
     */
    private void initLable() {
        labelLlTotal.removeAllViews();

        /**
         * 第一行第一个无缝与前一个文本相连，第一行第二个依次与前一个文本相连，这样，超出右边界的有文本就会被自动移到下一行，形成单一文本框内自动换行错觉。
         */

        LinearLayout labelLl = new LinearLayout(this);
        ArrayList<Shop> shopInfo = brand.getShopInfo();
        int width = 0;
        for (int i = 0; i < shopInfo.size(); i++) {

            // The first row is attached only when there is at least one shop, so an empty list
            // leaves the container empty.
            if (i == 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                labelLlTotal.addView(labelLl, lp);
            }

            Shop shop = shopInfo.get(i);
            String shopName = shop.getShopName();

            TextView tv = new TextView(this);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustSize(28));
            tv.setGravity(Gravity.CENTER_VERTICAL);

            // 选中的为绿色
            int resId = clickLabelIndex == i ? R.drawable.bg_label_green : R.drawable.bg_label;
            tv.setBackgroundResource(resId);

            tv.setText(shopName);
            tv.setSingleLine(true);

            // getMeasuredWidth below reads the size measured here, before any layout pass.
            measureView(tv);
            tv.setTag(i);
            tv.setOnClickListener(labelTvClick);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(adjustSize(14), adjustSize(22), 0, 0);

            // Example with adjustSize returning its input: chips 200 wide give running widths of
            // 214, 428 and 642. The third reaches 550, so it starts a new row with a width of 214.
            width += (adjustSize(14) + tv.getMeasuredWidth());
            if (width >= adjustSize(550)) {
                width = adjustSize(14) + tv.getMeasuredWidth();
                labelLl = new LinearLayout(this);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                labelLlTotal.addView(labelLl, lp2);
            }

            labelLl.addView(tv, lp);
        }
    }

    @HttpMethod(TaskType.tsGetBrandInfoFromWallet)
    protected void tsGetBrandInfoFromWallet(HttpTask task) {
        try {
            JSONObject jo = new JSONObject(task.getData());
            if (backResult(jo)) {
                JSONObject brandJo = backDataArray(jo).getJSONObject(0);
                Class<BrandInfoFromWallet> c = BrandInfoFromWallet.class;
                BrandInfoFromWallet nowBean = BeanUtils.nowBean(c, brandJo);
                if (nowBean != null) {
                    brand = nowBean;
                }
                String nowJson = BeanUtils.nowJson(brand);
                new CacheBrand(getContext()).cacheBrand(nowJson, brand.getOrderId());
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    @SuppressWarnings({"deprecation", "unused"})
    private String getYouxiaoqi(long time) {
        String s = "0000/00/00";
        try {
            Date date = new Date(time * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            s = sdf.format(date);
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    protected boolean backResult(JSONObject jo) throws JSONException {
        return jo.getString("result").equals("ok");
    }

    @Override
    protected JSONArray backDataArray(JSONObject jo) throws JSONException {
        return jo.getJSONArray("data");
    }
    
    /**
     * Refreshes the badges for callers off the main thread, since views may only be changed on the
     * UI thread.
     */
    public void notificationUpdateOnUiThread(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notificationUpdate();
            }
        });
    }
    
    /**
     * The wallet badge counts receiveCard, the friends badge counts invite, and the occasion badge
     * adds publicOccasion and noticeOccasion. A null map hides all three.
     */
    public void notificationUpdate(){
        HashMap<String, LinkedList<Integer>> notifications = ManageNotification.getInstance().getNotifications();
        if(notifications != null){
            showCountTv(getListCount(notifications, PushType.receiveCard),walletCountTv);
            showCountTv(getListCount(notifications, PushType.invite),friendCountTv);
            int occasionCount = 0;
            occasionCount += getListCount(notifications, PushType.publicOccasion);
            occasionCount += getListCount(notifications, PushType.noticeOccasion);
            showCountTv(occasionCount,occasionCountTv);
        }else{
            friendCountTv.setVisibility(View.GONE);
            walletCountTv.setVisibility(View.GONE);
            occasionCountTv.setVisibility(View.GONE);
        }
    }
    
    /**
     * A missing list counts as zero.
     */
    private int getListCount(LinkedList<Integer> list){
        return list == null ? 0 : list.size();
    }
    
    /**
     * Lists are keyed by the PushType enum name.
     */
    private int getListCount(HashMap<String, LinkedList<Integer>> notifications,PushType type){
        return getListCount(notifications.get(type.name()));
    }
    
    /**
     * A zero count hides the badge. Counts above 99 show "99+"; for example, 150 displays "99+".
     */
    private void showCountTv(int count,TextView tv){
        tv.setVisibility(count>0 ? View.VISIBLE : View.GONE);
        tv.setText( count > 99 ? "99+" : count+"");
    }
    
    @Override
    public void onDestroyAct() {
        super.onDestroyAct();
        actMain = null;
        unregisterReceiver(mainMethod);
        unregisterReceiver(mainPush);
    }
    
    /**
     * Badges fed by CachePush counters. onStartAct, clickBottomIb and mainPush set them.
     */
    @InjectView(R.id.tv_calender_count) private TextView tv_calender_count;
    @InjectView(R.id.tv_friend_count) private TextView tv_friend_count;
    @InjectView(R.id.tv_wallet_count) private TextView tv_wallet_count;
    
    /**
     * Shows the raw count, with no 99 cap, or an empty, hidden badge when the count is zero or
     * below.
     */
    private void setPushCount(TextView tv,int count){
        if(count>0){
            tv.setVisibility(View.VISIBLE);
            tv.setText(count+"");
        }else{
            tv.setText("");
            tv.setVisibility(View.GONE);
        }
    }
    
    /**
     * Takes the type from the extra, or the CachePush type when the extra is absent, then reads
     * that type's counter. It updates the friends, calendar or wallet badge for 1001, 2001 or 3001
     * and ignores other types. Finally it resets the stored type to -1, as dealTuisong does.
     */
    public BroadcastReceiver mainPush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int inputType = intent.getIntExtra("messageType", new CachePush(ActMain.this).inputType());
            int pushCount = new CachePush(ActMain.this).getCount(inputType);
            if(inputType == 1001){
                setPushCount(tv_friend_count, pushCount);
            }else if(inputType == 2001){
                setPushCount(tv_calender_count, pushCount);
            }else if(inputType == 3001){
                setPushCount(tv_wallet_count, pushCount);
            }
            new CachePush(ActMain.this).outType(-1);
        }
    };


}
