/*
 * Names the tracked user interactions by a prefix scheme: btn_ for button presses, click_ for
 * taps, page_ for reached screens and status_ for outcomes. They cover sending and resending gift
 * cards, sharing a brand to each social target, favoriting friends, picking months and using or
 * verifying a card.
 */
package com.dalribex.enums;

public enum UmengEventType {
	/** 将页面名称统一为： 参数形式 首字母小写的Activity名称 */
	// 首页
	btn_brand_info_send, // 赠送礼品卡（按钮）
	/**
	 * Same description as the previous constant but a separate event, told apart by the
	 * friend_info part of its name.
	 */
	btn_friend_info_send, // 赠送礼品卡（按钮）
	// 个人
	btn_friend_list_send, // 点击赠送
	btn_occasion_month_select, // 选择月份
	click_brand_info_share_qq_chat, // 分享至QQ好友
	click_brand_info_share_qq_zone, // 分享至QQ空间
	click_brand_info_share_renren, //// 分享至人人网
	click_brand_info_share_weibo, //// 分享至新浪微博
	click_brand_info_share_weixin, // 分享至微信
	click_brand_info_share_weixin_moments, // 分享至朋友圈
	click_friend_info_favorite, // 添加好友收藏
	click_friend_info_occasion, // 点击添加日子
	click_friend_list_favorite, // 添加好友收藏
	click_friend_list_friend_info, // 点击右侧查看好友相关信息
	click_occasion_avatar, // 点击头像
	click_wallet_detail, // 点击查看建议
	page_send_gift_card_success,//赠送礼品卡成功
	status_use_gift_card_fail, // 礼品卡使用失败
	status_use_gift_card_success,// 礼品卡使用成功
	btn_gift_card_list_send,//礼品卡列表，再次赠送
	btn_gift_card_send_message_send,//礼品卡列表，再次赠送点击确认发送
	btn_wallet_resend,//重新发送
	btn_wallet_use_gift_card,
	btn_wallet_use_gift_card_verify,//点击使用，输入验证码，确认使用朋友卡
	click_gift_card_list_brand_detail,//点击品牌详细，查看品牌详细，再次赠送
}
