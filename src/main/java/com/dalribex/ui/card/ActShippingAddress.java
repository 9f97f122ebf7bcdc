/*
 * Collects a shipping address for the order passed in as the "order" extra, submits that order and
 * routes the server's reply. On creation it fetches the saved addresses only to decide whether to
 * show the entry that opens ActShippingAddressList. Picking an address there, or picking a region
 * in ActSettingPosition, fills the form through onActivityResult. click_confirm validates the
 * form, copies it onto order and calls sendOrderV2, keeping the returned dialog in ad so the order
 * reply handlers can dismiss it first. A gift reply opens ActPay, and ActPay's result notifies the
 * main activity and closes this screen.
 */
package com.dalribex.ui.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.CardAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.CardAddress;
import com.dalribex.bean.CardDetail;
import com.dalribex.bean.OrderV2;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.service.MainService;
import com.dalribex.ui.ActMain;
import com.dalribex.ui.R;
import com.dalribex.ui.card.logic.ShippingAddressLogic;
import com.dalribex.ui.more.ActSettingPosition;
import com.dalribex.utils.BeanUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActShippingAddress extends BaseAct
{
    @InjectView(R.id.ed_mail_info_name)
    private EditText   ed_mail_info_name;
    @InjectView(R.id.btn_mail_info_zone)
    private Button     btn_mail_info_zone;
    @InjectView(R.id.ed_mail_info_address)
    private EditText   ed_mail_info_address;
    @InjectView(R.id.ed_mail_info_zipcode)
    private EditText   ed_mail_info_zipcode;
    @InjectView(R.id.ed_mail_info_tel)
    private EditText   ed_mail_info_tel;
    @InjectView(R.id.cb_is_save_address)
    private CheckBox   cb_is_save_address;
    @InjectView(R.id.iv_is_save_address)
    private ImageView  iv_is_save_address;
    @InjectView(R.id.rl_my_addressList)
    private RelativeLayout rl_my_addressList;
    private int REQUEST_CODE = 1001;
    /**
     * Position last picked in the saved-address list, sent back to that list so it marks the same
     * row; -1 matches no row, so nothing is marked until a pick is made.
     */
    private int is_select_pos = -1;
    /**
     * Order from the launching intent; click_confirm writes the form onto it, and the ORDER result
     * returns it to the caller.
     */
    private OrderV2    order;
    private AlertDialog ad;
    private ArrayList<CardAddress> cardAddressList;
    @Override
    public void onCreateAct(Bundle savedInstanceState)
    {
        setContentView(R.layout.brand_shipping_address);
        order = (OrderV2) getIntent().getSerializableExtra("order");
        // The list fetched here only toggles the visibility of the saved-address entry;
        // ActShippingAddressList fetches it again for display.
        new CardAPI(getContext()).getAddressList(this);
    }
    @HttpMethod(TaskType.tsGetAddressList)
    protected void getAddressList(HttpTask task)
    {
        try
        {
            JSONObject jo = new JSONObject(task.getData());
            if (backResult(jo))
            {
                JSONArray jsonArray = jo.getJSONArray("list");
                if(jsonArray!=null)
                {
                    cardAddressList = BeanUtils.getNowBeanArray(CardAddress.class, jsonArray);
                }
                // When the reply has no list or an empty one, rl_my_addressList is left as the
                // layout sets it, so the saved-address entry is shown only when at least one
                // address exists.
                if(cardAddressList!=null&&cardAddressList.size()>0)
                {
                    rl_my_addressList.setVisibility(View.VISIBLE);
                }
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
    @ClickMethod(R.id.tv_confirm)
    protected void click_confirm(View v)
    {
        String name              = ed_mail_info_name.getText().toString().trim();
        String zone              = btn_mail_info_zone.getText().toString().trim();
        String address           = ed_mail_info_address.getText().toString().trim();
        String zipCode           = ed_mail_info_zipcode.getText().toString().trim();
        String tel               = ed_mail_info_tel.getText().toString().trim();
        // isCorrect receives this activity along with the trimmed values; nothing is written to
        // order and no request is sent unless it returns true.
        boolean is_correct = new ShippingAddressLogic().isCorrect(ActShippingAddress.this, name, zone, address, zipCode, tel);
        if(is_correct)
        {
            boolean is_save_address = cb_is_save_address.isChecked();
            order.setConsignee(name);
            // zone is the whole button text, such as "Guangdong-Shenzhen", stored unsplit as the
            // province.
            order.setProvince(zone);
            order.setMail_address(address);
            order.setPostcode(zipCode);
            order.setPhone(tel);
            order.setSave_address(is_save_address);
            // The reply reaches the handler annotated for its task type: the gift type goes to
            // tsSendOrderGift, and the types listed on tsSendOrderPercent close the screen
            // directly.
            ad = new CardAPI(getContext()).sendOrderV2(order, this, getAlertDialog());
        }
    }
    @ClickMethod(R.id.btn_mail_info_zone)
    protected void clickPosition(View v)
    {
        Intent intent = new Intent(this, ActSettingPosition.class);
        intent.putExtra(IntentExtraType.positionFrom.name(), 1);
        openActForResult(intent, RequestCode.CITY);
    }
    public void fillOut(CardAddress address)
    {
        ed_mail_info_name.setText(address.getConsignee());
        // Joins province and city with a hyphen, the same form the region picker result gets in
        // onActivityResult; "Guangdong" and "Shenzhen" give "Guangdong-Shenzhen".
        btn_mail_info_zone.setText(address.getProvince()+"-"+address.getCity());
        ed_mail_info_address.setText(address.getMail_address());
        ed_mail_info_zipcode.setText(address.getPostcode());
        ed_mail_info_tel.setText(address.getPhone());
    }
    @ClickMethod(R.id.rl_my_addressList)
    protected void click_my_addressList(View v)
    {
        Intent intent = new Intent(this,ActShippingAddressList.class);
        // Sent so the list can mark the row picked last time.
        intent.putExtra("is_select_pos", is_select_pos);
        startActivityForResult(intent, REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled screens and results without data are ignored, so backing out of any child
        // screen leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            if (requestCode == REQUEST_CODE)
            {
                CardAddress address = (CardAddress) data.getSerializableExtra("address");
                is_select_pos = data.getIntExtra("is_select_pos", -1);
                fillOut(address);
            }
            if (requestCode == RequestCode.CITY.ordinal())
            {
                btn_mail_info_zone.setText(data.getStringExtra(IntentExtraType.pro.name()) + "-" + data.getStringExtra(IntentExtraType.city.name()));
                // Recolours the button text after a region is picked; fillOut does not, so a saved
                // address keeps the button's existing colour.
                btn_mail_info_zone.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_detail_card_vaule)));
            }
            // After ActPay returns, the main activity reached through MainService.mainAct gets the
            // order ActPay sent back, while this screen closes returning its own order field with
            // the shipping details.
            if (requestCode == RequestCode.ORDER.ordinal())
            {
                ((ActMain) MainService.mainAct).orderOk((OrderV2) data.getSerializableExtra(IntentExtraType.order.name()));
                closeActForResultOk(new Intent().putExtra(IntentExtraType.order.name(), order));
            }
        }
    }
    @HttpMethod(TaskType.tsSendOrderGift)
    protected void tsSendOrderGift(HttpTask task)
    {
        try
        {
            // The dialog is dismissed before parsing, so it closes even when the reply fails or
            // the JSON throws.
            dialogCancel(ad);
            JSONObject jo = new JSONObject(task.getData());
            if (backResult(jo))
            {
                // Only the first element of the "data" array is read; an empty array throws and
                // ends in exception.
                JSONArray ja = jo.getJSONArray("data");
                JSONObject data = ja.getJSONObject(0);
                // A new local order built from the reply, not the field, is what ActPay receives;
                // upmp_tn is added only when the reply has it.
                OrderV2 order = new OrderV2();
                order.setId(data.getString("id"));
                order.setTime(data.getString("add_time"));
                order.setFee(data.getString("fee"));
                order.setUserNickname(data.getString("nick_name"));
                CardDetail cd = new CardDetail();
                cd.setCardName(data.getString("card_name"));
                order.setCard(cd);
                if(data.has("upmp_tn"))
                {
                    order.setTn(data.getString("upmp_tn"));
                }
                Intent intent = new Intent(ActShippingAddress.this,ActPay.class);
                intent.putExtra(IntentExtraType.order.name(), order);
                openActForResult(intent,RequestCode.ORDER);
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
    /**
     * 请求比例打折
     */
    @HttpMethod(value
    = {TaskType.tsSendOrderPercent, TaskType.tsSendOrderActivity, TaskType.tsResendGiftCard})
    protected void tsSendOrderPercent(HttpTask task)
    {
        try
        {
            dialogCancel(ad);
            JSONObject jo = new JSONObject(task.getData());
            if (backResult(jo))
            {
                // The order attached to the task is marked done and returned at once, with no
                // payment screen, unlike the gift reply.
                task.getOrder().setIsOk(true);
                closeActForResultOk(new Intent().putExtra(IntentExtraType.order.name(), task.getOrder()));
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
    @ClickMethod(R.id.iv_is_save_address)
    protected void click_is_save_address(View v)
    {
        // Flips the checkbox and then sets the icon from its new state, so click_confirm reads the
        // same choice the icon shows.
        cb_is_save_address.setChecked(!cb_is_save_address.isChecked());
        if (cb_is_save_address.isChecked()) iv_is_save_address.setImageDrawable(getResources().getDrawable(R.drawable.icon_choose_mail));
        else iv_is_save_address.setImageDrawable(getResources().getDrawable(R.drawable.icon_unchoose_mail));
    }
    @ClickMethod(R.id.ib_title_ib_Left)
    protected void click_exit(View v)
    {
        closeAct();
    }
}
