/*
 * Shows the user's mailing addresses and either returns the selected one to the caller or makes it
 * the default, depending on the mail extra. The list is fetched with getUserAddressList when the
 * screen opens, after a delete, and after ActMailInfo returns OK. getAddressList parses the one
 * JSON list twice: into CardAddress items for the adapter and into MailMe items kept in array for
 * the done button. tsDefaultMail reorders that MailMe list once the server accepts a new default,
 * then closes the screen.
 */
package com.dalribex.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dalribex.adapter.AdapMail;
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
import com.dalribex.ui.R;
import com.dalribex.utils.BeanUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActMailList extends BaseAct{

    @InjectView(R.id.lv_mail)private ListView lv_mail;
    private AdapMail adap;
    private Me me;
    
    /**
     * Read from the mail extra with -1 as the default; only 1 means pick-and-return, and any other
     * value makes the done button set a default.
     */
    private int from;
    /**
     * infoid of the address sent to setMailDefault, kept so tsDefaultMail can find that entry in
     * array when the reply arrives.
     */
    private String id;
    
    /**
     * Built from the same JSON array as array, so index i in one list matches index i in the
     * other.
     */
    private ArrayList<CardAddress> cardAddressList;
    
    private ArrayList<MailMe> array;
    
    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setLayout(R.layout.mail_list);
        setTitle(getString(R.string.title_mail_list));
        from = getIntent().getIntExtra(IntentExtraType.mail.name(), -1);
        
        adap = new AdapMail(lv_mail,this){

            @Override
            public Context getContext() {
                return ActMailList.this.getApplicationContext();
            }
            
        };
        new UserAPI(getApplicationContext()).getUserAddressList(ActMailList.this);
        adap.setClick(new AdapMail.onMailClick(){

			@Override
			public void onClick(CardAddress address) {
				Intent intent = new Intent(ActMailList.this.getContext(), ActMailInfo.class);
				ActMailList.this.openActForResult(intent, RequestCode.MAIL);
			}
        	
        });
        lv_mail.setAdapter(adap);
    }
    
    @HttpMethod(TaskType.tsGetAddressList)
    protected void getAddressList(HttpTask task){
        if (task != null) {
            try {
                JSONObject jo = new JSONObject(task.getData());
                if (backResult(jo)) {
                    JSONArray jsonArray = jo.getJSONArray("list");
                    cardAddressList = BeanUtils.getNowBeanArray(
                            CardAddress.class, jsonArray);
                    array = BeanUtils.getNowBeanArray(MailMe.class, jsonArray);
                    adap.setValues(cardAddressList);
                } else {
                    toast(backMessage(jo));
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    }
    
    @HttpMethod(TaskType.tsDelAddress)
    protected void delAddress(HttpTask task){
        if (task != null) {
            try {
                JSONObject jo = new JSONObject(task.getData());
                if (backResult(jo)) {
                    toast("删除成功");
                    // After a delete the whole list is fetched again instead of being edited
                    // locally.
                    new UserAPI(getApplicationContext()).getUserAddressList(ActMailList.this);
                } else {
                    toast(backMessage(jo));
                }
            } catch (Exception e) {
                exception(e);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == resultOk()){
        	// Any OK result from ActMailInfo triggers a full reload, so a new or edited address
        	// shows up.
        	if(requestCode == RequestCode.MAIL.ordinal()){
        		new UserAPI(getApplicationContext()).getUserAddressList(ActMailList.this);
        	}
        }
    }
    
    @ClickMethod (R.id.title_ib_Left)
    protected void clickBack(View v){
        closeAct();
    }
    @ClickMethod(R.id.title_ib_right)
    protected void clickDone(View v){
        if(from == 1){//选择
            Intent intent = new Intent();
            // The adapter's selected value is one past the index in array; a selection of 1
            // returns array.get(0).
            intent.putExtra(IntentExtraType.mail.name(), array.get(adap.getSelected() - 1));
            closeActForResultOk(intent);
        }else{
            //设置默认
            id = array.get(adap.getSelected() - 1).getInfoid();
            new UserAPI(getContext()).setMailDefault(this, id);
        }
    }
    
    @HttpMethod(TaskType.tsDefaultMail)
    protected void tsDefaultMail(HttpTask task){
        try {
            JSONObject jo = new JSONObject(task.getData());
            if(backResult(jo)){
                // index follows the position of bc, so remove(index) drops exactly that entry
                // before it is reinserted at the front; break stops the loop right after the list
                // changes.
                int index =0;
                for(MailMe bc:array){
                    if(bc.getInfoid().equals(id)){
                        bc.setIsFirst("1");
                        array.remove(index);
                        array.add(0,bc);
                        break;
                    }
                    index++;
                }
                // Any other entry still marked 1 is set to 2, so after this loop only the chosen
                // address carries 1.
                for(MailMe bc:array){
                    if(!bc.getInfoid().equals(id)&&bc.getIsFirst().equals("1")){
                        bc.setIsFirst("2");
                    }
                }
                closeAct();
            }else{
                toast(backMessage(jo));
            }
        } catch (Exception e) {
            exception(e);
        }
    }
}
