/*
 * Lists WalletV2 cards with one extra footer row that either shows a "no more" layout or starts
 * loading the next page. getCount adds one to the list size, and the last position is the footer.
 * When noMore is false, drawing the footer calls moreLoading.beginLoading, so scrolling to it
 * drives paging. setBrand replaces the list and the noMore flag together and requests a redraw.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.WalletV2;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;
import com.dalribex.utils.CardTypeUtils;

import java.util.ArrayList;

public abstract class AdapSendCard extends BaseAdap {
    private moreLoading ml;
    private ArrayList<WalletV2> wallets;
    private OnClick onClick;
    private boolean noMore;

    public AdapSendCard(moreLoading ml, OnClick onClick) {
        this.ml = ml;
    }

    @Override
    public int getCount() {
        // Even with a null list there is one row, the footer.
        return (wallets == null ? 0 : wallets.size()) + 1;
    }

    @Override
    public Object getItem(int position) {
        return wallets != null && position <= wallets.size() && position != 0 ?
                wallets.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The footer check comes first, so with an empty list position 0 is the footer.
        if (position == getCount() - 1) {
            if (noMore) {
                // With only the footer present, the whole no_more_wallet layout shows; when cards
                // sit above it, the layout's first child is hidden.
                if (getCount() == 1){
                    view= inflate(R.layout.no_more_wallet);
                }else {
                    view = (LinearLayout) inflate(R.layout.no_more_wallet);
                	viewGone(((LinearLayout) view).getChildAt(0));
				}
            } else {
            	// This runs on every bind of the footer, so beginLoading can be called again if
            	// the footer is redrawn before setBrand adds rows or sets noMore.
            	ml.beginLoading();
            	view = inflate(R.layout.list_more_view);
            }
        } else {
        	view = inflate(R.layout.wallet_list_item);
        	WalletV2 wallet = wallets.get(position);
        	ImageView imageView = findImageViewById(R.id.iv_wallet_list_item_Logo,view);
        	setImageView(imageView,wallet.getBrandLogo(),R.drawable.brand_image_default_dalribex);
        	TextView cardname = findTextViewById(R.id.tv_wallet_list_item_name,view);
        	setText(cardname,wallet.getCardName());
        	TextView sendTime = findTextViewById(R.id.tv_wallet_list_item_time,view);
        	setText(sendTime,"赠送日期：" + wallet.getSendTime());
        	TextView sendPerson = findTextViewById(R.id.tv_wallet_list_item_friend,view);
            viewShow(sendPerson);
        	setText(sendPerson,wallet.getUserName());

            TextView charge_left = findTextViewById(R.id.tv_wallet_list_item_value_l, view);
            TextView monry = findTextViewById(R.id.tv_wallet_list_item_value, view);
            TextView charge_right = findTextViewById(R.id.tv_wallet_list_item_value_r, view);
            setText(monry, wallet.getVal());

            ImageView cardType = findImageViewById(R.id.iv_wallet_list_item_type, view);
            // The type icon and the three value texts are handed to CardTypeUtils with the wallet,
            // after the value text has been set.
            CardTypeUtils.setCardType(cardType, charge_left, monry, charge_right, wallet);
        }
        return view;
    }

    public void setBrand(ArrayList<WalletV2> wallets, boolean noMore) {
        this.wallets = wallets;
        this.noMore = noMore;
        notifyDataSetChanged();
    }
    

    /**
     * The caller implements this to fetch the next page; getView calls it when the footer is drawn
     * while noMore is false.
     */
    public interface moreLoading {
        /**
         * 开始加载
         */
        public void beginLoading();
    }
}
