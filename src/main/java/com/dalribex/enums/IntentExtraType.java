/*
 * Keys for values passed between screens: each constant names one kind of extra, such as a card,
 * brand, user, wallet, date, location or order, plus flags like isNew and isOrderMessage. Adding,
 * removing or renaming a constant changes the key that callers reading and writing that extra must
 * agree on.
 */
package com.dalribex.enums;

public enum IntentExtraType {
	card, //礼品卡
	phone, //电话
	brandId,//品牌ID
	brand,//品牌
	brandType,//品牌类型
	otherType,//其他类型，两个fragment（品牌和个人）中，不同tab的点击事件，分别会用到的区分标识
	month,//月份
	shareType,//分享类型
	qrCode,//二维码
	user,//用户基本信息
	userID,//用户ID
	shop,//商铺信息
	searchUser,
	date,//日期
	label,//标签
	wallet,//MyWallet对象
	mainType,//首页主类型
	intent,
	result,//回传
	walletId,//MyWallet布局详情中的，交易单号
	getui,//个推数据
	walletBroadType,//服务获取广播标识
	url,//链接
	pro,//省份
	city,//城市
	mail,//邮寄信息
	from,//来自哪里，可能是"营业厅"之类的，为了防止多次调用同一个布局的不同实例，所以设置，用来区分
	location,//地点
	position,//位置
	positionFrom,//位置来自哪里，供筛选条件使用
	favType,//收藏类型
	isPasspart,//防止重复登录
	isNew,//是否启动新的页面
	order,//orderBean订单详细
	isOrderMessage,//是否是为留言，布局是复用的
}
