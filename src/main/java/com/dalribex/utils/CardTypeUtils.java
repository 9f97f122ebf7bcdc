/*
 * Sets a card's type icon and its price views from a type code and a price string. The three
 * setCardType overloads and setCardIcon each take those two strings from a different bean and pass
 * them to one private method. That method parses the price once, sets the icon only when an
 * ImageView is given, and fills the price only when all three TextViews are given. Only the
 * CardDetail overload returns the parsed Price to its caller.
 */
package com.dalribex.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.bean.CardDetail;
import com.dalribex.bean.CardV2;
import com.dalribex.bean.Price;
import com.dalribex.bean.WalletV2;
import com.dalribex.ui.R;

public class CardTypeUtils
{
	public static void setCardIcon(ImageView iv, CardV2 cd)
	{
		setCardType(iv, null, null, null, cd);
	}
	
	public static void setCardType(ImageView iv, TextView tvL, TextView tvV, TextView tvR, CardV2 cd)
	{
		setCardTypeValue(iv, tvL, tvV, tvR, cd.getType(), cd.getPrice());
	}
	
	public static void setCardType(ImageView iv, TextView tvL, TextView tvV, TextView tvR, WalletV2 wt)
	{
		setCardTypeValue(iv, tvL, tvV, tvR, wt.getCardType(), wt.getPrice());
	}
	
	public static Price setCardType(ImageView iv, TextView tvL, TextView tvV, TextView tvR, CardDetail cd)
	{
		return setCardTypeValue(iv, tvL, tvV, tvR, cd.getCardType(), cd.getPrice());
	}
	
	/**
	 * The price is parsed before either view check, so it runs even when only the icon is wanted.
	 * Only the first character of strType picks the icon, so strType must not be empty when iv is
	 * given. Codes other than 1, 2 and 3 leave the image as it was.
	 */
	private static Price setCardTypeValue(ImageView iv, TextView tvL, TextView tvV, TextView tvR, String strType, String strPrice)
	{
		Price price = BeanUtils.nowBean(Price.class, strPrice);
		if(iv != null)
		{
			String type = strType.substring(0, 1);
			if(type.equals("1"))
			{
				iv.setImageResource(R.drawable.icon_gift);
			}
			else if(type.equals("2"))
			{
				iv.setImageResource(R.drawable.icon_star);
			}
			else if(type.equals("3"))//折扣
			{
				iv.setImageResource(R.drawable.icon_discount);
			}
		}
		
		if(tvL != null && tvV != null && tvR != null)
		{
			String priceType = price.getType();
			// A null price type is handled the same way as "single": a "￥" prefix, the plain
			// value, and tvR hidden.
			if(priceType == null || priceType.equals("single"))
			{
				tvL.setText("￥");
				tvV.setText(price.getValue());
				tvR.setVisibility(View.GONE);
			}
			else if(priceType.equals("set"))
			{
				tvL.setText("￥");
				// For a set price only the first entry is shown, so the set must hold at least one
				// item that is a CharSequence.
				tvV.setText((CharSequence) price.getSet().get(0));
				tvR.setVisibility(View.GONE);
			}
			else if(priceType.equals("range"))
			{
				tvL.setText("￥");
				tvV.setText(String.valueOf(price.getMin()));
				tvR.setVisibility(View.GONE);
			}
			else if(priceType.equals("percent"))
			{
				// The "percent" branch shows the value with a visible "%" in tvR and does not set
				// tvL. The "text" branch below shows only the bare value.
				tvR.setVisibility(View.VISIBLE);
				tvR.setText("%");
				tvV.setText(price.getValue());
			}
			else if(priceType.equals("text"))
			{
				tvV.setText(price.getValue());
				tvR.setVisibility(View.GONE);
			}
		}
		return price;
	}
}
