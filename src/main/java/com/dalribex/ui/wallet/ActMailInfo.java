/*
 * Lets the user add a new mailing address, or edit one passed in as a CardAddress extra, then
 * saves it through UserAPI and returns the saved entry to the caller. onCreateAct picks the mode
 * from whether the extra is present and fills the fields in edit mode. clickDone checks the fields
 * in order and sends the request. tsAddMail handles the reply for both add and update tasks,
 * updates the cached user's postmail list and finishes with the new MailMe as the result. The
 * region button holds "province-city" text, written by onCreateAct or by onActivityResult after
 * ActSettingPosition returns, and clickDone splits it back apart.
 */
package com.dalribex.ui.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalribex.annotaion.ClickMethod;
import com.dalribex.annotaion.HttpMethod;
import com.dalribex.annotaion.InjectView;
import com.dalribex.api.UserAPI;
import com.dalribex.base.BaseAct;
import com.dalribex.bean.CardAddress;
import com.dalribex.bean.MailMe;
import com.dalribex.bean.Me;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.enums.RequestCode;
import com.dalribex.enums.TaskType;
import com.dalribex.http.bean.HttpTask;
import com.dalribex.manage.ManageMe;
import com.dalribex.ui.R;
import com.dalribex.ui.more.ActSettingPosition;
import com.dalribex.utils.BeanUtils;
import com.dalribex.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActMailInfo extends BaseAct{

    @InjectView(R.id.ed_mail_info_name)private EditText ed_mail_info_name;
    
    @InjectView(R.id.btn_mail_info_zone)private Button btn_mail_info_zone;
    
    @InjectView(R.id.ed_mail_info_address)private EditText ed_mail_info_address;
    
    @InjectView(R.id.ed_mail_info_zipcode)private EditText ed_mail_info_zipcode;
    
    @InjectView(R.id.ed_mail_info_tel)private EditText ed_mail_info_tel;
    
    @InjectView(R.id.cb_is_set_default)private CheckBox cb_is_set_default;
    
    @InjectView(R.id.iv_set_default)private ImageView iv_set_default;
    
    /**
     * True when no address extra was supplied; it sets the title, the add/update flag given to
     * setMail, and whether tsAddMail removes an existing cached entry first.
     */
    private boolean isAdd;
    
    private CardAddress address;
    
    
    /**
     * Stays null in add mode; in edit mode it holds the address's infoid converted to a string.
     */
    private String id;
    
    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setLayout(R.layout.mail_info);
        setTitleRight(R.drawable.btn_top_bar_ok);
        // A null extra means add mode; a present one means edit mode.
        address = (CardAddress) getIntent().getSerializableExtra(IntentExtraType.mail.name());
        if(address==null){
            isAdd = true;
            setTitle("添加地址");
        }else{
            isAdd = false;
            setTitle("修改地址");
            id = ""+address.getInfoid();
            // Only an is_first value of 1 checks the default box and swaps its icon; otherwise
            // both keep their layout state.
            if(address.getIs_first() ==1){
              cb_is_set_default.setChecked(true);
              iv_set_default.setImageDrawable(getResources().getDrawable(R.drawable.icon_choose_mail));
            }
            ed_mail_info_name.setText(address.getConsignee());
            // Writes the region in the same province-city form that clickDone later splits on the
            // dash.
            btn_mail_info_zone.setText(address.getProvince()+"-"+address.getCity());
            btn_mail_info_zone.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_detail_card_vaule)));
            ed_mail_info_address.setText(address.getMail_address());
            ed_mail_info_zipcode.setText(address.getPostcode());
            ed_mail_info_tel.setText(address.getPhone());
        }
    }
    @ClickMethod (R.id.title_ib_Left)
    protected void clickBack(View v){
        closeAct();
    }
    @ClickMethod(R.id.title_ib_right)
    protected void clickDone(View v){
    	// The checks run in field order and the first empty field wins, so one toast is shown per
    	// tap; the region counts as unset while the button still shows its hint string.
    	if(StringUtils.isEmpty(ed_mail_info_name.getText().toString())){
    		toast("请填写收件人名称");
    	}else if(btn_mail_info_zone.getText().toString().equals(getString(R.string.mail_info_zone_hint))){
    		toast("请选择地区");
    	}else if(StringUtils.isEmpty(ed_mail_info_address.getText().toString())){
    		toast("请填写详细地址");
    	}else if(StringUtils.isEmpty(ed_mail_info_zipcode.getText().toString())){
    		toast("请填写邮政编码");
    	}else if(StringUtils.isEmpty(ed_mail_info_tel.getText().toString())){
    		toast("请填写联系电话");
    	}else{
    	    boolean b=false;
    	    if(cb_is_set_default.isChecked()){
    	        b=true;
    	    }
    	   
    		// The region text is split on the dash: for "A-B" the part after the dash (B, the
    		// city) is passed before the part before it (A, the province).
    		new UserAPI(getContext()).setMail(
    				this,
    				isAdd,
    				id,
    				ed_mail_info_name.getText().toString(),
    				btn_mail_info_zone.getText().toString().split("-")[1],
    				btn_mail_info_zone.getText().toString().split("-")[0],
    				ed_mail_info_zipcode.getText().toString(),
    				ed_mail_info_address.getText().toString(),
    				ed_mail_info_tel.getText().toString(),
    				b);
    	}
    }
    
    /**
     * One handler serves both add and update replies. The reply JSON becomes a MailMe; on update
     * the cached entry with the same infoid is removed before the new one is appended, so an
     * edited address is not listed twice.
     */
    @HttpMethod({TaskType.tsAddMail,TaskType.tsUpdateMail})
    protected void tsAddMail(HttpTask task){
        try {
            JSONObject jo = new JSONObject(task.getData());
            if(backResult(jo)){
                MailMe mail = BeanUtils.nowBean(MailMe.class, jo);
                Me user = ManageMe.getMe(getContext());
                ArrayList<MailMe> array = user.getPostmail();
                if(!isAdd){
                    for(MailMe mm:array){
                        if(mm.getInfoid().equals(mail.getInfoid())){
                            // The removal inside the for-each is followed at once by break, so the
                            // iterator is never advanced after the list changes.
                            array.remove(mm);
                            break;
                        }
                    }
                    toast("修改地址成功");
                }else{
                    toast("添加地址成功");
                }
                array.add(mail);
                user.setPostmail(array);
                Intent intent = new Intent();
                // The saved MailMe goes back to the opener under the same mail key that carried
                // the incoming address.
                intent.putExtra(IntentExtraType.mail.name(), mail);
                closeActForResultOk(intent);
            }else{
                toast(backMessage(jo));
            }
        } catch (Exception e) {
            exception(e);
        }
    }
    
    @ClickMethod(R.id.cb_is_set_default)
    protected void click_setDefault(View v){
    	// The CheckBox has already toggled itself before its click listener runs.
    	if(cb_is_set_default.isChecked() ==true){
    		iv_set_default.setImageDrawable(getResources().getDrawable(R.drawable.icon_choose_mail));
    	}else{
    		iv_set_default.setImageDrawable(getResources().getDrawable(R.drawable.icon_unchoose_mail));
    	}
    }
    /**
     * 查看地区
     */
    @ClickMethod(R.id.btn_mail_info_zone)
    protected void clickPosition(View view){
        Intent intent = new Intent(this,ActSettingPosition.class);
        // Opens ActSettingPosition with positionFrom set to 1; its answer comes back in
        // onActivityResult under RequestCode.CITY.
        intent.putExtra(IntentExtraType.positionFrom.name(),1);
        openActForResult(intent, RequestCode.CITY);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == resultOk()){
            // Only a successful CITY result with data rebuilds the region text as pro-city; a
            // cancel keeps the previous text, including the hint that clickDone rejects.
            if(requestCode == RequestCode.CITY.ordinal() && data !=null){
                btn_mail_info_zone.setText(data.getStringExtra(IntentExtraType.pro.name())+"-"+data.getStringExtra(IntentExtraType.city.name()));
                btn_mail_info_zone.setTextColor(Color.parseColor(getString(R.color.gray_text_brand_detail_card_vaule)));
            }
        }
    }
    
    
    
}
