/*
 * Identifies why a screen was opened for a result, covering scanning, payment, social binding,
 * login, registration, photo capture or picking, mail, orders and message replies. NO marks an
 * unknown request and NEXT carries no comment of its own.
 */
package com.dalribex.enums;

public enum RequestCode {
	NO, // 未知
	NEXT,
	QR, // 扫描二维码
	ALIPAY, // 银联支付成功
	WEIBO, // 新浪微博
	VERIFY_FRIEND, // 验证好友
	SEARCH_RESULT, // 搜索结果
	ADD_MESSAGE, // 添加留言
	RENREN, // 人人网绑定
	BIND, // 注册绑定用户名密码
	SET_USERNAME, //设置用户名
	ADD_FAV,// 添加自定义收藏类型
	OCCASION,//月历
	CITY,//省市列表
	FORGET_PSW,//忘记密码
	REGISTER,//注册
	
	 // 拍照
    CAMERA_WITH_DATA ,
    // 从相册中选择
    PHOTO_PICKED_WITH_DATA ,
    // 请求吾通卡
    REQ_ZENVAVAN,
    //登陆
    LOGIN,
    //个人信息
    USER,
    //邮寄信息
    MAIL,
    //收件 订单
    ORDER,
    
    //回复留言 
    REPLYMESSAGE,
}
