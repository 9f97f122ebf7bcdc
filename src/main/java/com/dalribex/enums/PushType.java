package com.dalribex.enums;

public enum PushType {
	receiveCard, // 收到卡
	invite, // 好友邀请
	publicOccasion, // 公共节日
	noticeOccasion, // 重要日子提醒
	no;

	/**
	 * Maps a numeric push code to its constant: 0 receiveCard, 1 invite, 2 publicOccasion, 3
	 * noticeOccasion; any other value, say 7 or -1, yields no.
	 */
	public static PushType getPushType(int type) {
		return type == 0 ? receiveCard : type == 1 ? invite
				: type == 2 ? publicOccasion : type == 3 ? noticeOccasion : no;
	}

}
