/*
 * Shows one brand's details for the card in the current order: logo, name, description, an image
 * pager, a like toggle and a share bar. onCreateAct takes the card from the order, or else from
 * the intent and stores it back into the order, draws whatever brand data is cached, and when
 * online asks the server for fresh data. tsGetBrandInfo parses that reply, caches it and redraws
 * through updateView. Like clicks send an add or delete favorite request chosen by the brand's
 * current flag, and the matching callbacks flip the icon and the flag. The send button picks the
 * next screen from the order's user, the card's discount and its value type.
 */
package com.dalribex.ui.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.api.UserAPI;
import com.dalribex.bean.Brand;
import com.dalribex.bean.BrandDetail;
import com.dalribex.bean.Card;
import com.dalribex.bean.Order;
import com.dalribex.bean.User;
import com.dalribex.cache.CacheBrand;
import com.dalribex.enums.FavoriteType;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.ShareType;
import com.dalribex.enums.TaskType;
import com.dalribex.enums.UmengEventType;
import com.dalribex.enums.ValueType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.ActOrder;
import com.dalribex.ui.R;
import com.dalribex.ui.friend.ActFriend;
import com.dalribex.utils.BeanUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 品牌详情
 *
 */
public class ActBrandInfo extends ActOrder {

    // 基本信息
    private ArrayList<String> pics = new ArrayList<String>();
    /**
     * Null until the cache or the server supplies a brand; clickLike and startShare return at once
     * while it is null.
     */
    private Brand brand;

    // view
    @InjectView(R.id.brand_info_tv_brand_name)
    private TextView brandNameTv;
    @InjectView(R.id.brand_info_tv_info_title)
    private TextView infoTitleTv;
    @InjectView(R.id.brand_info_tv_info)
    private TextView infoTv;
    @InjectView(R.id.brand_info_iv_logo)
    private ImageView logoIv;
    @InjectView(R.id.title_tv_title)
    private TextView titleTv;
    @InjectView(R.id.title_ib_right)
    private ImageButton title_ib_right;
    @InjectView(R.id.brand_info_ll_pic)
    private LinearLayout picLl;
    @InjectView(R.id.brand_info_hsv)
    private HorizontalScrollView hsv;
    @InjectView(R.id.brand_info_ib_like)
    private ImageButton likeIb;
    /**
     * True while the share bar hsv is hidden; clickShare flips it after each show or hide.
     */
    private boolean isHidden = true;
    /**
     * Null until the first updateView, which builds a new pager on every call; clickLast and
     * clickNext return early while it is null.
     */
    private ViewPager viewPager;
    private ImageAdapter adapter;

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setLayout(R.layout.brand_info);
        Intent intent = getIntent();
        Order order = getOrder();
        Card card = order.getCard();

        // The card is written back into the order so later getOrder calls, such as the one in
        // clickSend, see the same card.
        if(card == null){
            card = (Card) intent.getSerializableExtra(IntentExtraType.card.name());
            order.setCard(card);
            setOrder(order);
        }
        // Reads the cached brand by id; when nothing is cached this is null and initView skips
        // updateView, leaving the screen empty until the reply arrives.
        this.brand = new CacheBrand(getContext()).getBrand(card.getBrandId());

        initView();

        // Without a network only the cached data is shown and no request is sent.
        if(hasNet()){
            CardAPI cApi = new CardAPI(getContext());
            cApi.getBrandInfo(card.getBrandId(), this);
        }

    }

    private void initView(){
        setTitleLeft(R.drawable.icon_title_back);
        setTitleRight(R.drawable.icon_share);
        setTitle("");

        if(brand != null){
            updateView(brand);
        }
    }

    /**
     * Takes the first element of the reply's data array as the brand, caches it as JSON under its
     * id so the next visit can draw at once from the cache, then redraws. Any failure, such as an
     * empty array or bad JSON, goes to exception and the view stays as it was.
     */
    @HttpMethod(TaskType.tsGetBrandInfo)
    protected void tsGetBrandInfo(HttpTask task){
        try{
            JSONObject jo = new JSONObject(task.getData());
            if(backResult(jo)){
                JSONObject brandJo = backDataArray(jo).getJSONObject(0);
                brand = BeanUtils.nowBean(Brand.class, brandJo);
                log("getBrandLogo: " + brand.getBrandLogo());
                new CacheBrand(getContext()).cacheBrand(BeanUtils.nowJson(brand), brand.getBrandId());
                updateView(brand);
            }
        }catch(Exception e){
            exception(e);
        }

    }

    private void updateView(Brand brand){
        setImageView(logoIv, brand.getBrandLogo(), R.drawable.icon_k);
        setText(brandNameTv, brand.getBrandName());
        setText(titleTv, R.string.brand_info_title);

        // 喜欢按钮
        likeIb.setBackgroundResource(brand.getIsFavorited() ? R.drawable.icon_like : R.drawable.icon_unlike);

        // 多图模式显示
        this.pics = brand.getBrandImages();

        // A fresh pager is added on every call; once picLl holds more than one child the view at
        // index 0 is removed, so after the server reply the pager drawn from cached data is
        // replaced rather than shown twice.
        viewPager = new ViewPager(this);
        android.widget.LinearLayout.LayoutParams ivLp = new android.widget.LinearLayout.LayoutParams(adjustSize(640), adjustSize(497));
        picLl.addView(viewPager, ivLp);
        if(picLl.getChildCount() > 1){
            picLl.removeViewAt(0);
        }
        adapter = new ImageAdapter();
        viewPager.setAdapter(adapter);
        setText(infoTitleTv, brand.getBrandName() + " " + getString(R.string.pinpaijieshao));
        setText(infoTv, brand.getBrandDesc());

    }

    @ClickMethod(R.id.title_ib_right)
    protected void clickShare(View view){
        // Toggles the share bar: the first click shows it, the next hides it.
        if(isHidden){
            viewShow(hsv);
        }else{
            viewGone(hsv);
        }
        isHidden = !isHidden;
    }

    @ClickMethod(R.id.title_ib_Left)
    protected void clickBack(View view){
        closeAct();
        animTranslateLeftIn();
    }

    @ClickMethod(R.id.brand_info_bt_send)
    protected void clickSend(View view){
        MobclickAgent.onEvent(getContext(), UmengEventType.btn_brand_info_send.name());
        if(hasNet()){
            Order order = getOrder();
            User user = order.getUser();
            Card card = order.getCard();

            // With no recipient user in the order a friend is picked first. Otherwise four screens
            // are possible: discount above 0 opens ActSendCard for a single value type and
            // ActSendCardAddMoney for any other; discount 0 or below opens ActSendCardNoFree or
            // ActSendCardNoFreeAddMoney the same way. For example discount 0 with a single value
            // opens ActSendCardNoFree.
            if(user == null){
                openNextAct(ActFriend.class);
            }else{
                if (card.getDiscount() > 0) {
                    if (card.getValue().getType() == ValueType.single) {
                        openNextAct(ActSendCard.class);
                    }else {
                        openNextAct(ActSendCardAddMoney.class);
                    }
                } else
                {
                    if (card.getValue().getType()==ValueType.single)
                        openNextAct(ActSendCardNoFree.class);
                    else  openNextAct(ActSendCardNoFreeAddMoney.class);
                }
            }
        }else{
            toastNoNet();
        }

    }

    @ClickMethod(R.id.brand_info_ib_last)
    protected void clickLast(View view){
        log("clickLast");
        if(viewPager == null){
            return;
        }
        // Steps one page back; on page 0 the index becomes -1, so the pager is left where it is.
        int currentItem = viewPager.getCurrentItem();
        currentItem--;
        if(currentItem >= 0){
            viewPager.setCurrentItem(currentItem);
        }
    }

    @ClickMethod(R.id.brand_info_ib_next)
    protected void clickNext(View view){
        log("clickNext");
        if(viewPager == null){
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        log("currentItem:" + currentItem);
        currentItem++;
        log("currentItem:" + currentItem);
        // Steps forward only while the new index still falls inside pics: with 3 images, page 2
        // gives 3, which is past 2, so nothing moves. With no images the bound is -1 and the pager
        // never moves.
        if(currentItem <= (pics.size() - 1)){
            log("currentItem:" + currentItem);
            viewPager.setCurrentItem(currentItem);
        }
    }

    /**
     * 喜欢
     * @param view
     */
    @ClickMethod(R.id.brand_info_ib_like)
    protected void clickLike(View view){
        if(hasNet()){
            if(brand == null){
                return;
            }
            UserAPI uApi = new UserAPI(this.getContext());

            // The favorite is keyed by the brand type name and the brand name, not the brand id;
            // the request is chosen from the flag as it stands now.
            if(brand.getIsFavorited()){
                uApi.delMyFavorite(FavoriteType.品牌.name(), brand.getBrandName(), this);
            }else{
                uApi.addFavorite(FavoriteType.品牌.name(), brand.getBrandName(), this);
            }
        }else{
            this.toastNoNet();
        }
    }

    @HttpMethod(TaskType.tsAddFavorite)
    protected void tsAddFavorite(HttpTask task){
        try {
            JSONObject jo = new JSONObject(task.getData());
            // The icon and the flag change only after the server confirms; on failure both stay
            // and a toast shows the server's message after the fixed text.
            if (backResult(jo)) {
                likeIb.setBackgroundResource(R.drawable.icon_like);
                brand.setIsFavorited(true);
            } else {
                toast(getString(R.string.like_fail) + backMessage(jo));
            }
        }catch(Exception e){
            exception(e);
        }
    }

    @HttpMethod(TaskType.tsDelMyFavorite)
    protected void tsDelMyFavorite(HttpTask task){
        try {
            JSONObject jo = new JSONObject(task.getData());
            // Mirrors tsAddFavorite: the unlike icon and the cleared flag are set only on a
            // confirmed reply.
            if (backResult(jo)) {
                likeIb.setBackgroundResource(R.drawable.icon_unlike);
                brand.setIsFavorited(false);
            } else {
                toast(getString(R.string.cancel_like_fail) + backMessage(jo));
            }
        }catch(Exception e){
            exception(e);
        }
    }

    /**
     * 分享到微博
     * @param view
     */
    @ClickMethod(R.id.brand_info_rb_weibo)
    protected void clickWeibo(View view) {
        MobclickAgent.onEvent(getContext(), UmengEventType.click_brand_info_share_weibo.name());
        startShare(ShareType.weibo);
    }

    /**
     * 分享到QQ
     *
     * @param view
     */
    @ClickMethod(R.id.brand_info_rb_qq)
    protected void clickQq(View view) {
        MobclickAgent.onEvent(getContext(), UmengEventType.click_brand_info_share_qq_chat.name());
        startShare(ShareType.qq);
    }


    /**
     * 分享到QQZone
     *
     * @param view
     */
    @ClickMethod(R.id.brand_info_rb_qqzone)
    protected void clickQqZone(View view) {
        MobclickAgent.onEvent(getContext(), UmengEventType.click_brand_info_share_qq_zone.name());
        startShare(ShareType.qqzone);
    }

    /**
     * 分享到Renren
     *
     * @param view
     */
    @ClickMethod(R.id.brand_info_rb_renren)
    protected void clickRenren(View view) {
        MobclickAgent.onEvent(getContext(), UmengEventType.click_brand_info_share_renren.name());
        startShare(ShareType.renren);
    }

    /**
     * 分享到微信
     *
     * @param view
     */
    @ClickMethod(R.id.brand_info_rb_weixin)
    protected void clickWeixin(View view) {
        MobclickAgent.onEvent(getContext(), UmengEventType.click_brand_info_share_weixin.name());
        startShare(ShareType.weichat);
    }

    /**
     * 分享到微信朋友圈
     *
     * @param view
     */
    @ClickMethod(R.id.brand_info_rb_weixinquan)
    protected void clickWeixinQuan(View view) {
        MobclickAgent.onEvent(getContext(), UmengEventType.click_brand_info_share_weixin_moments.name());
        startShare(ShareType.weichatquan);
    }



    protected void startShare(ShareType type){
        // Nothing opens without a network or before a brand is known.
        if(hasNet()){
            if(brand == null){
                return;
            }
            Intent intent = new Intent(this, ActShare.class);
            intent.putExtra(IntentExtraType.shareType.name(), type);
            // ActShare reads the brand as a BrandDetail (name, logo, id)
            BrandDetail detail = new BrandDetail();
            detail.setId(brand.getBrandId());
            detail.setBrandName(brand.getBrandName());
            detail.setBrandLogo(brand.getBrandLogo());
            intent.putExtra(IntentExtraType.brand.name(), detail);
            openAct(intent);
        }else{
            toastNoNet();
        }
    }

    /**
     * Pages are the brand images, with at least one page so a placeholder shows when there are
     * none.
     */
    public class ImageAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // Null or empty pics count as one page; for example 4 images give 4 pages and 0 give
            // 1.
            return pics == null ? 1 : (pics.size() == 0 ? 1 : pics.size());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflate(R.layout.detail_pic);
            ImageView picIv = findImageViewById(R.id.detail_pic_iv_pic, view);
            String url = null;
            // On the placeholder page, or any position past the list, url stays null and
            // setImageView is given the default brand background as its fallback.
            if(pics != null && pics.size() > position){
                url = pics.get(position);
            }
            setImageView(picIv, url, R.drawable.bg_default_brand_info);

            // The position tag lets destroyItem find this page by position; isViewFromObject can
            // compare by identity because the page view itself is returned as the key.
            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the child whose tag equals the position set in instantiateItem.
            container.removeView(container.findViewWithTag(position));
        }
    }

}
