/*
 * Share targets, each carrying a Chinese display name given by its constructor.
 */
package com.dalribex.enums;

/**
 * 分享类型枚举，如果弹出来的对话框中有新项目进行添加，需要对其进行做相应的修改
 */
public enum ShareType {
weibo("新浪微博"),
qqzone("QQ空间"),
qq("QQ好友"),
renren("人人网"),
weichat("微信"),
weichatquan("微信朋友圈");

private String cnName;

public String getCnName() {
	return cnName;
}

/**
 * Enum constants are single shared instances, so calling this changes the name every user of that
 * constant sees until the process ends.
 */
public void setCnName(String cnName) {
	this.cnName = cnName;
}

private ShareType( String str){
this.cnName =  str;
}
	
}
