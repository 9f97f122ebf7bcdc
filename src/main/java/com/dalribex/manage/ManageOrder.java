/*
 * Holds the order being shown, in one of two modes: a fresh Order or a Resend. The non-null setter
 * that ran last sets IS_RESEND. Every getter then reads from the object for that mode, so that
 * object must be set.
 */
package com.dalribex.manage;

import com.dalribex.bean.Order;
import com.dalribex.bean.Resend;
import com.dalribex.ui.R;

public class ManageOrder {
	
	private static Order ORDER;
	private static Resend RESEND;

	public static boolean IS_RESEND;
	
	public static void setOrder(Order order){
		if(order!=null){
		ORDER = order;
		IS_RESEND  = false;
		}
	}

	public static Order getOrder() {
		return ORDER;
	}
	
	public static Resend getRESEND() {
		return RESEND;
	}

	public static void setRESEND(Resend rESEND) {
		if(rESEND!=null){
			RESEND = rESEND;
		IS_RESEND = true;
		}
	}
	
	public static String getValue(){
		// In resend mode this shows the wallet value; in order mode it shows the order fee plus
		// the card discount. Both follow a yuan sign.
		return IS_RESEND ? "￥" + RESEND.getWallet().getValue(): "￥" + (ORDER.getFee()+ORDER.getCard().getDiscount());
	}
	
	public static String getNickname(){
		return IS_RESEND ? RESEND.getUser().getNickname() : ORDER.getUser().getNickname();
	}
	
	public static String getAvatar(){
		return IS_RESEND ? RESEND.getUser().getAvatar() : ORDER.getUser().getAvatar();
	}
	
	
	public static int getDefalutGenderPic(){
		if (IS_RESEND) {
			RESEND.getUser();
		} else {
			ORDER.getUser();
		}
		return R.drawable.icon_male;
	}
	
	public static String getLogoUrl(){
		return IS_RESEND  ? RESEND.getWallet().getBrandLogo(): ORDER.getCard().getLogoUrl();
	}
	
	public static void clear(){
		// Only the active mode's object is cleared, and IS_RESEND keeps its value.
		if (IS_RESEND) {
			RESEND = null;
		}else{
			ORDER = null;
		}
	}
	
}
