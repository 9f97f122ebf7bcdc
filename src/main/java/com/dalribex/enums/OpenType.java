package com.dalribex.enums;

/**
 * Third-party accounts; name() is sent as the "type" of bind/unbind/friend-list calls.
 */
public enum OpenType {
	qq, weibo, renren
}
