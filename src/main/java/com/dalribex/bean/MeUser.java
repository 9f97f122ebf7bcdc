package com.dalribex.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login flag held both in a static field and in the "loginStatus.xml" preferences. Neither method
 * here writes the static field.
 */
public class MeUser
{
	/** 是否登陆 ,登陆状态*/
	public static boolean isLogin = false;
	
	private static SharedPreferences sp;
	
	  
    /**保存登录状态 true false
     * @param context  Context
     * @param isLogin 登录状态标识
     */
    public static void putIsLogin(Context context , boolean isLogin)
    {
    	// Writes only the preference. The static isLogin above is left unchanged.
    	sp = context.getSharedPreferences("loginStatus.xml", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
    	
    	editor.putBoolean("isLogin", isLogin);
    	// commit() writes synchronously on the calling thread. Its success result is ignored.
    	editor.commit();  
    }
    
    
    /**获取保存的是否登录的标识
     * @param context Context
     * @return 登录标识
     */
    public static boolean getIsLogin(Context context)
    {
    	sp = context.getSharedPreferences("loginStatus.xml", Context.MODE_PRIVATE);
    	// Returns false until putIsLogin has stored a value.
    	boolean isLogin =  sp.getBoolean("isLogin", false);
    	return isLogin;
    }
}
