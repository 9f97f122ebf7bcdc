/*
 * Supplies fixed Weibo OAuth settings, the consumer key, redirect address and authorize address,
 * as constant strings; getWeiboOpen returns null.
 */
package com.dalribex.jiekou.sub;

import com.dalribex.jiekou.WeiboOpen;

public class WeiboImpl implements WeiboOpen{

	@Override
	public String getWeiboConsumerKey() {
		return "YOUR_WEIBO_CONSUMER_KEY";
	}


	@Override
	public String getWeiboRedirectUrl() {
		return "http://api.service.example/api/weiboauth.php";
	}

	@Override
	public String getWeiboAuthorizeUrl() {
		return "https://open.weibo.cn/oauth2/authorize";
	}

	@Override
	public WeiboOpen getWeiboOpen() {
		return null;
	}

}
