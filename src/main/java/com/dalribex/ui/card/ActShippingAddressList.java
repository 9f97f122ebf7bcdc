/*
 * Shows the saved shipping addresses so the user can pick one for ActShippingAddress. onCreate
 * reads the previously picked position and requests the list, and getAddressList hands both to
 * CardAddressAdapter. A row tap in the adapter closes this screen with the address and its
 * position. Both title buttons finish without a result, which the caller ignores.
 */
package com.dalribex.ui.card;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.CardAddress;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.ui.R;
import com.dalribex.ui.card.adapter.CardAddressAdapter;
import com.dalribex.utils.BeanUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActShippingAddressList extends BaseAct
{
    @InjectView(R.id.lv_addressList)
    private ListView lv_addressList;
    private CardAddressAdapter adapter;
    private ArrayList<CardAddress> cardAddressList;
    @InjectView(R.id.ib_title_ib_Left)
    private ImageButton ib_title_ib_Left;
    @InjectView(R.id.title_ib_Left)
    private ImageButton title_ib_Left;
    private int is_select_pos = -1;
    @Override
    public void onCreateAct(Bundle savedInstanceState)
    {
        setContentView(R.layout.brand_shipping_address_list);
        // -1 when the caller sent nothing, so the adapter marks no row.
        is_select_pos = getIntent().getIntExtra("is_select_pos", -1);
        new CardAPI(getContext()).getAddressList(this);
        
        ib_title_ib_Left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Finishes without setting a result, so the caller sees RESULT_CANCELED.
                ActShippingAddressList.this.finish();
            }
        });
    }
    
    @HttpMethod(TaskType.tsGetAddressList)
    protected void getAddressList(HttpTask task)
    {
        try
        {
            JSONObject jo = new JSONObject(task.getData());
            if (backResult(jo))
            {
                // The adapter is built only after a successful reply; a failed reply leaves the
                // list view without an adapter and shows the server message.
                cardAddressList = BeanUtils.getNowBeanArray(CardAddress.class, jo.getJSONArray("list"));
                adapter = new CardAddressAdapter(ActShippingAddressList.this, cardAddressList,is_select_pos);
                lv_addressList.setAdapter(adapter);
            }
            else
            {
                toast(backMessage(jo));
            }
        }
        catch (Exception e)
        {
            exception(e);
        }
    }
    @ClickMethod(R.id.title_ib_Left)
    protected void click_title_ib_Left(View v)
    {
        finish();
    }
    
}
