/*
 * Supplies the Weixin app ID as one fixed string constant.
 */
package com.dalribex.jiekou.sub;

import com.dalribex.jiekou.Weixin;

public class WeixinImpl implements Weixin{

	@Override
	public String getWeixinAppID() {
	
		return  "YOUR_WEIXIN_APP_ID";
	}

	

}
