/*
 * Broadcast receiver that, for any broadcast it gets, registers the app ID from WeixinImpl with a
 * newly created IWXAPI.
 */
package com.dalribex.ui.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalribex.jiekou.Weixin;
import com.dalribex.jiekou.sub.WeixinImpl;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver implements Weixin
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        IWXAPI api = WXAPIFactory.createWXAPI(context, getWeixinAppID());
        api.registerApp(getWeixinAppID());
    }

    @Override
    public String getWeixinAppID()
    {
        // Builds a new WeixinImpl on each call, and onReceive calls this twice.
        return new WeixinImpl().getWeixinAppID();
    }

}
