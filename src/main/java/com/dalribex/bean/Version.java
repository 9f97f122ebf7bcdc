/*
 * Carries the server's answer to an app version check: a result text, a message, three int flags
 * for whether an update is needed, forced or should be reminded, and the latest version string.
 * Each field is bound to its JSON key through @NowJson, with keys matching the snake_case field
 * names.
 */
package com.dalribex.bean;

import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;

public class Version extends BaseBean {
	/**
	 * 判断结果
	 */
	@NowJson("result")
	private String result;
	/**
	 * 服务器返回的信息
	 */
	@NowJson("message")
	private String message;
	/**
	 * 需要更新
	 */
	@NowJson("is_need_update")
	private int is_need_update;
	/**
	 * 强制更新
	 */
	@NowJson("is_forced_update")
	private int is_forced_update;
	/**
	 * 提醒用户更新
	 */
	@NowJson("is_remind")
	private int is_remind;
	/**
	 * version 最新的APP版本号
	 */
	@NowJson("version")
	private String version;
	/**
	 * Lists all six fields in declaration order, which is handy for logging a check result.
	 */
	@Override
	public String toString() {
		return "Version [result=" + result + ", message=" + message + ", is_need_update=" + is_need_update
				+ ", is_forced_update=" + is_forced_update + ", is_remind=" + is_remind + ", version=" + version + "]";
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * The flags are kept as ints rather than booleans, so callers compare them against the values
	 * the server sends.
	 */
	public int getIs_need_update() {
		return is_need_update;
	}
	public void setIs_need_update(int is_need_update) {
		this.is_need_update = is_need_update;
	}
	public int getIs_forced_update() {
		return is_forced_update;
	}
	public void setIs_forced_update(int is_forced_update) {
		this.is_forced_update = is_forced_update;
	}
	public int getIs_remind() {
		return is_remind;
	}
	public void setIs_remind(int is_remind) {
		this.is_remind = is_remind;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
}
