/*
 * Draws the saved addresses in ActShippingAddressList and turns a row tap into that activity's
 * result. Each row shows the consignee and a combined address, and the row is marked chosen when
 * its position equals the position given at construction. Tapping a row hands the address and its
 * position to closeActForResultOk, and ActShippingAddress reads them back in onActivityResult.
 */
package com.dalribex.ui.card.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.base.BaseAdap;
import com.dalribex.bean.CardAddress;
import com.dalribex.ui.R;
import com.dalribex.ui.card.ActShippingAddressList;

import java.util.ArrayList;
import java.util.List;

public class CardAddressAdapter extends BaseAdap
{
    private List<CardAddress> addressList = new ArrayList<CardAddress>();
    private ActShippingAddressList activity;
    /**
     * Fixed for the adapter's life because a tap closes the screen, so no redraw with a new mark
     * is needed; -1 matches no row.
     */
    private int is_select_pos;
    public CardAddressAdapter(ActShippingAddressList activity,List<CardAddress> addressList,int is_select_pos)
    {
        this.activity = activity;
        this.addressList = addressList;
        this.is_select_pos = is_select_pos;
    }
    @Override
    public int getCount()
    {
        return addressList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, matching the position sent back on tap.
        return position;
    }

    @Override
    public Context getContext()
    {
        return activity;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        final CardAddress item = addressList.get(position);
        // A fresh row is inflated on every call and the passed view is not reused, so each row's
        // listener and mark are set from scratch.
        view = inflate(R.layout.card_address_listview_item);
        
        RelativeLayout rl_address_item = (RelativeLayout) view.findViewById(R.id.rl_address_item);
        rl_address_item.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("address", item);
                intent.putExtra("is_select_pos", position);
                activity.closeActForResultOk(intent);
            }
        });
        
        ImageView iv_is_select = (ImageView) view.findViewById(R.id.iv_is_select);
        final CheckBox cb_is_select   = (CheckBox) view.findViewById(R.id.cb_is_select);
        TextView tv_consignee     = (TextView) view.findViewById(R.id.tv_consignee);
        TextView tv_detailed_address     = (TextView) view.findViewById(R.id.tv_detailed_address);
        tv_consignee.setText(item.getConsignee());
        // Province and city are joined with no separator and then a comma: "Guangdong", "Shenzhen"
        // and "Road 1" give "GuangdongShenzhen,Road 1".
        tv_detailed_address.setText(item.getProvince()+item.getCity()+","+item.getMail_address());
        // Icon and checkbox are set together in both branches, so they agree for each row.
        if(is_select_pos==position)
        {
            iv_is_select.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_choose_mail));
            cb_is_select.setChecked(true);
        }
        else
        {
            iv_is_select.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_unchoose_mail));
            cb_is_select.setChecked(false);
        }
        return view;
    }

}
