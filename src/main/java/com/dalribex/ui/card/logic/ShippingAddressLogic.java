/*
 * Checks a shipping address form. The fields are tested in a fixed order, the first empty one gets
 * a short toast naming it, and true is returned only when all five are non-empty.
 */
package com.dalribex.ui.card.logic;

import android.content.Context;
import android.widget.Toast;

import com.dalribex.utils.StringUtils;

public class ShippingAddressLogic{
    	/**
    	 * No format checks are made, so any non-empty text passes.
    	 */
    	public boolean isCorrect(Context context , String receiverName , String zone , String detail , String postCode , String phone){
	    	boolean isCorrect = false ;
			if (StringUtils.isEmpty(receiverName)){
				Toast.makeText(context, "收货人不能为空！", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(zone)){
				Toast.makeText(context, "地址信息不能为空！", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(detail)){
				Toast.makeText(context, "街道门牌号不能为空！", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(postCode)){
				Toast.makeText(context, "邮编不能为空！", Toast.LENGTH_SHORT).show();
			} else if (StringUtils.isEmpty(phone)){
				Toast.makeText(context, "手机或固话不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				isCorrect = true ;
			}
			return isCorrect ;
    	}
}
