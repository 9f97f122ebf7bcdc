/*
 * Holds the user's own profile, filled from the JSON keys in the NowJson annotations. ClassType
 * gives the list element types, and InfoQQ, InfoWeibo and InfoRenren hold the linked account data.
 * Most flags are stored and returned as raw ints; only isLogin also has a boolean view. Two
 * methods compute their result instead of returning a field: getGenderStr picks a string resource,
 * and getBirthday reformats the stored date. verifyn is reached through two accessor pairs.
 */
package com.dalribex.bean;

import android.content.Context;

import com.dalribex.annotaion.ClassType;
import com.dalribex.base.BaseBean;
import com.dalribex.cache.annotation.NowJson;
import com.dalribex.ui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 自己的用户信息
 * 
 */
public class Me extends BaseBean {

	/**
	 * The JSON key uid fills id.
	 */
	@NowJson("uid")
	private long id;
	
	@NowJson("max_mail")  
	private int maxMail;

	/**
	 * username has no key annotation, while loginName is filled from login_name.
	 */
	private String username;
	@NowJson("login_name")
	private String loginName;
	
	@NowJson("is_init_username")
	private String isInitUsername;

	private String mobile;

	
	private String nickname;

	private int gender; // 0为女，1为男
	private String birthday;

	private String province;
	
	private String city;

	@NowJson("delivery_address")
	private String deliveryAddress;

	private String avatar;
	@NowJson("user_no")
	private String userNo;

	@NowJson("is_init_pwd")
	private String isInitPwd;

	@NowJson("custom_bg")
	private String customBg; // 用户自定义背景

	/**
	 * isNeedUpdate, isForcedUpdate and isRemind are returned unchanged as ints; no boolean view
	 * exists for them.
	 */
	@NowJson("is_need_update")
	private int isNeedUpdate;
	@NowJson("is_forced_update") 
	private int isForcedUpdate;
	@NowJson("is_remind")
	private int isRemind;

	private String version;//版本号

	/**
	 * getBirthday never reads this flag, so the year it returns is never hidden.
	 */
	@NowJson("is_hidden_year")
	private int isHiddenYear;

	/**
	 * Stored as an int; isLogin() and setLogin give it a boolean view. This flag is separate from
	 * the static MeUser.isLogin, and nothing here keeps the two in step.
	 */
	@NowJson("is_login")
	private int isLogin;

	/**
	 * verifyn has no key annotation and is reached through both getVerifyn/setVerifyn and
	 * getVerify/setVerify.
	 */
	private String verifyn;

	private InfoQQ qq;

	/**
	 * ClassType names String as the element type of fav.
	 */
	@ClassType(String.class)
	private ArrayList<String> fav;

	private InfoWeibo weibo;

	private InfoRenren renren;
 	/**
 	 * ClassType names MailMe as the element type of postmail.
 	 */
 	@ClassType(MailMe.class)
	private ArrayList<MailMe> postmail; // 派送地址
	

	public ArrayList<MailMe> getPostmail() {
		return postmail;
	}

	public int getMaxMail() {
		return maxMail;
	}

	public void setMaxMail(int maxMail) {
		this.maxMail = maxMail;
	}

	public String getIsInitUsername() {
		return isInitUsername;
	}

	public void setIsInitUsername(String isInitUsername) {
		this.isInitUsername = isInitUsername;
	}

	public int getIsNeedUpdate() {
		return isNeedUpdate;
	}

	public void setIsNeedUpdate(int isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}
	
	public int getIsForcedUpdate() {
		return isForcedUpdate;
	}
	public void setIsForcedUpdate(int isForcedUpdate) {
		this.isForcedUpdate = isForcedUpdate;
	}
	
	public int getIsRemind() {
		return isRemind;
	}
	public void setIsRemind(int isRemind) {
		this.isRemind = isRemind;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCustomBg() {
		return customBg;
	}

	public void setCustomBg(String customBg) {
		this.customBg = customBg;
	}

	public String getIsInitPwd() {
		return isInitPwd;
	}

	public void setIsInitPwd(String isInitPwd) {
		this.isInitPwd = isInitPwd;
	}

	public void setPostmail(ArrayList<MailMe> postmail) {
		this.postmail = postmail;
	}

	public String getUsername() {
		return username;
	}

	public String getVerifyn() {
		return verifyn;
	}

	public void setVerifyn(String verifyn) {
		this.verifyn = verifyn;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * Only gender 1 gives R.string.nan; 0 and every other value give R.string.nv. A Context is
	 * needed to resolve the resource.
	 */
	public String getGenderStr(Context context) {

		return gender == 1 ? context.getString(R.string.nan) : context
				.getString(R.string.nv);
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Reads birthday as yyyyMMdd and returns it as yyyy.MM.dd; for example, "19900215" becomes
	 * "1990.02.15". SimpleDateFormat is lenient by default, so an out-of-range month or day rolls
	 * over instead of failing.
	 */
	public String getBirthday() {
		// This fallback is returned whenever parsing or formatting fails. Note that its shape
		// differs from the yyyy.MM.dd result.
		String birth = "00-00";

		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
			Date date = null;
			try {
				// A null or unparsable birthday leaves date null. format then throws, and the
				// outer catch swallows the exception so the fallback is returned.
				date = new SimpleDateFormat("yyyyMMdd").parse(birthday);
			} catch (Exception ex) {

			}
			birth = format.format(date);

		} catch (Exception e) {

		}

		return birth;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getIsHiddenYear() {
		return isHiddenYear;
	}

	public void setIsHiddenYear(int isHiddenYear) {
		this.isHiddenYear = isHiddenYear;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Reads the same verifyn field as getVerifyn.
	 */
	public String getVerify() {
		return verifyn;
	}

	public void setVerify(String verify) {
		this.verifyn = verify;
	}

	/**
	 * Only a stored 1 counts as logged in; setLogin writes back 1 or 0.
	 */
	public boolean isLogin() {
		return isLogin == 1;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin ? 1 : 0;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public InfoWeibo getWeibo() {
		return weibo;
	}

	public void setWeibo(InfoWeibo weibo) {
		this.weibo = weibo;
	}

	public InfoRenren getRenren() {
		return renren;
	}

	public void setRenren(InfoRenren renren) {
		this.renren = renren;
	}

	public InfoQQ getQq() {
		return qq;
	}

	public void setQq(InfoQQ qq) {
		this.qq = qq;
	}

	public ArrayList<String> getFav() {
		return fav;
	}

	public void setFav(ArrayList<String> fav) {
		this.fav = fav;
	}
}
