/*
 * Displays text with the characters at indexes 4 to 8 replaced by five asterisks.
 */
package com.dalribex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	 /**
	  * s needs at least 9 characters, or substring throws. Example: "13812345678" becomes
	  * "1381*****78".
	  */
	 public void setOmitText(String s) {  
	        // mask only the characters at positions 4 to 8
	        setText(s.substring(0, 4) + "*****" + s.substring(9));  
	    }  

}
