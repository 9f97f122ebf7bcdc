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

/**
 * Lists the received cards of the wallet followed by one footer row, which is either an
 * end-of-list notice or a loading view. Each card row is handed to the OnClick, so a tap reaches
 * the screen's click method for ll_wallet_list_item.
 */
public abstract class AdapWallet extends BaseAdap {
    private moreLoading ml;
    private ArrayList<WalletV2> wallets;
    private OnClick onClick;
    private boolean noMore;

    public AdapWallet(moreLoading ml, OnClick onClick) {
        this.ml = ml;
        this.onClick = onClick;
    }

    @Override
    public int getCount() {
        return (wallets == null ? 0 : wallets.size()) + 1;
    }

    /**
     * Takes a position of the list, whose row 0 is its header, so row n holds wallet n-1.
     */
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
        if (position == getCount() - 1) {
            if (noMore) {
                view = inflate(R.layout.no_more_wallet);
                if (getCount() > 1) {
                    viewGone(((LinearLayout) view).getChildAt(0));
                }
            } else {
                // Binding the loading footer asks for the next page.
                ml.beginLoading();
                view = inflate(R.layout.list_more_view);
            }
        } else {
            view = inflate(R.layout.wallet_list_item);
            WalletV2 wallet = wallets.get(position);
            ImageView logo = findImageViewById(R.id.iv_wallet_list_item_Logo, view);
            setImageView(logo, wallet.getBrandLogo(), R.drawable.brand_image_default_dalribex);
            setText(findTextViewById(R.id.tv_wallet_list_item_name, view), wallet.getCardName());
            setText(findTextViewById(R.id.tv_wallet_list_item_time, view),
                    "有效期：" + wallet.getActiveTime() + "-" + wallet.getExpirationTime());
            TextView friend = findTextViewById(R.id.tv_wallet_list_item_friend, view);
            viewShow(friend);
            setText(friend, wallet.getUserName());

            TextView left = findTextViewById(R.id.tv_wallet_list_item_value_l, view);
            TextView value = findTextViewById(R.id.tv_wallet_list_item_value, view);
            TextView right = findTextViewById(R.id.tv_wallet_list_item_value_r, view);
            setText(value, wallet.getVal());
            ImageView type = findImageViewById(R.id.iv_wallet_list_item_type, view);
            CardTypeUtils.setCardType(type, left, value, right, wallet);
            onClick.setClick(R.id.ll_wallet_list_item, view);
        }
        return view;
    }

    /**
     * noMore set to true switches the footer from loading to the end-of-list layout.
     */
    public void setBrand(ArrayList<WalletV2> wallets, boolean noMore) {
        this.wallets = wallets;
        this.noMore = noMore;
        notifyDataSetChanged();
    }

    /**
     * Called from getView whenever the loading footer is bound.
     */
    public interface moreLoading {
        public void beginLoading();
    }
}
