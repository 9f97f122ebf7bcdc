/*
 * Names each kind of locally cached data, from phone parameters and brands to calendars, friends,
 * notifications and sent or received wallet items.
 */
package com.dalribex.enums;

public enum CacheType {

	phoneParam,//手机参数
	brand,//品牌区域及其子类
	brandInfoInWallet,//我的礼品卡里的品牌信息
	monthCalendar,//月历
	friendCalendar,//好友月历
	cards,//我的礼品卡列表
	occasionTypes,//日历类型列表
	favTypes,//收藏类型列表
	fav,//品牌收藏列表
	friends,//好友列表
	getuiId,//个推ID
	notifications,//通知列表
	me,//我的信息
	wallet,//MyWallet列表，收件箱
	sendWallet,//MySendCard列表，发件箱  
}
