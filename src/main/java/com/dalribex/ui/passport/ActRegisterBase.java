/*
 * Serves as the base for a chain of registration screens that share one Register object. Each
 * screen reads it from the "bean" extra when created, and openActForResult puts it into the Intent
 * of the next screen. When a later screen returns OK for REGISTER, this one closes with OK too, so
 * success at the end unwinds the whole chain.
 */
package com.dalribex.ui.passport;

import android.content.Intent;
import android.os.Bundle;

import com.dalribex.base.BaseAct;
import com.dalribex.bean.Register;
import com.dalribex.enums.RequestCode;

public class ActRegisterBase extends BaseAct {

    private Register bean;
    private final String BEAN_NAME="bean";

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        // Null when started without the extra; getBean then creates a fresh Register.
        bean=(Register) getIntent().getSerializableExtra(BEAN_NAME);
    }

    protected void openNextAct(Class cls){
        openActForResult(cls, RequestCode.REGISTER);
    }

    @Override
    public void openActForResult(Class cls, RequestCode rq) {
        Intent intent=new Intent(getActivity(),cls);
        // Sends this screen's current bean, including changes made through getBean or setBean.
        intent.putExtra(BEAN_NAME,bean);
        super.openActForResult(intent, rq);
    }

    protected Register getBean() {
        if (bean==null){
            bean=new Register();
        }
        return bean;
    }

    protected void setBean(Register bean) {
        this.bean = bean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and non-OK results leave this screen open, so backing out of a step
        // returns here.
        if (resultCode == resultOk() && requestCode == RequestCode.REGISTER.ordinal()) {
            closeActForResultOk();
            animTranslateLeftIn();
        }
    }
}
