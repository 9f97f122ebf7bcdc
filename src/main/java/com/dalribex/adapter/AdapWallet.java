/*
 * Extends AdapSendCard's row with a validity line and a click binding, passing the same OnClick up
 * to the parent constructor.
 */
package com.dalribex.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.dalribex.bean.WalletV2;
import com.dalribex.jiekou.OnClick;
import com.dalribex.ui.R;

/**
 * The received cards of the wallet: the sent-cards list with each card's validity, and each card
 * row handed to the OnClick, so a tap reaches the screen's click method for ll_wallet_list_item.
 */
public abstract class AdapWallet extends AdapSendCard {
    private OnClick onClick;

    public AdapWallet(moreLoading ml, OnClick onClick) {
        super(ml, onClick);
        this.onClick = onClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The row at position shows the dates of item position + 1. The last row therefore gets
        // neither dates nor the click binding, which keeps that index below getCount.
        if (position < getCount() - 1) {
            WalletV2 wallet = (WalletV2) getItem(position + 1);
            setText(findTextViewById(R.id.tv_wallet_list_item_time, view),
                    "有效期：" + wallet.getActiveTime() + "-" + wallet.getExpirationTime());
            onClick.setClick(R.id.ll_wallet_list_item, view);
        }
        return view;
    }
}
