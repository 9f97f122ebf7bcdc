/*
 * Tracks push state for the app in several stores: three unread counters in the push
 * SharedPreferences, the last push message serialized to a file under push/ in the app data
 * directory, the last message type in pushType, and a token in pushToken. addCount, clearCount and
 * getCount select a counter by type code; clearCount also broadcasts MAIN_PUSH with that code so
 * listeners can refresh. Any other code, SYSTEM_PUSH_COUNT included, changes no counter and reads
 * as 0.
 */
package com.dalribex.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dalribex.base.BaseCache;
import com.dalribex.bean.PushMessage;
import com.dalribex.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CachePush  extends BaseCache{
	
	/**
	 * Set in the constructor, yet each counter method re-creates it if it is null.
	 */
	private SharedPreferences sp;
	private Context context;
	
	/**
	 * Static, so the push directory is computed by the first instance and then shared by all later
	 * ones.
	 */
	private static String appDataDir;
	

	public CachePush(Context context){
		super(context);
		this.context = context;
		if (appDataDir==null){
			appDataDir = getAppDataDir()+ "push/";
		}
		if (this.sp==null){
			this.sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		}
	}
	
	public void outType(int messageType){
		SharedPreferences sp = context.getSharedPreferences("pushType", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("type_Index", messageType);
		editor.commit();
	}
	public int inputType(){
		SharedPreferences sp = context.getSharedPreferences("pushType", Context.MODE_PRIVATE);
		// Returns -1 when no type has been stored yet.
		int type_Index = sp.getInt("type_Index", -1);
		return type_Index;
	}
	
	/**
	 * 输出推送消息
	 * @param p
	 */
	public void outPutObj(PushMessage p){
		try {
			// Creates the push directory first so that opening the output file does not fail on a
			// missing path.
			new File(appDataDir).mkdirs();
			// A single fixed file, so each write replaces the previously stored message.
			FileOutputStream fos = new FileOutputStream(appDataDir+"cachePush.out");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(p);
			oos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public PushMessage InPutObj(){
		// Stays null when the file is missing or cannot be read, because the exception is caught
		// and only printed.
		PushMessage p = null;
		try {
			FileInputStream fis = new FileInputStream(appDataDir+"cachePush.out");
			ObjectInputStream ois = new ObjectInputStream(fis);
			 p=(PushMessage) ois.readObject();
			 ois.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return p;
	}
	
	
	/**
	 * Read, increment and commit, e.g. a friend count of 2 becomes 3; unknown codes leave every
	 * counter untouched.
	 */
	public void addCount(int message_type){
		if (this.sp==null){
			this.sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		}
		if (message_type == FRIEND_PUSH_COUNT){
			int friendCount = sp.getInt(FRIEND_PUSH_COUNT_KEY, 0);
			friendCount++;
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(FRIEND_PUSH_COUNT_KEY, friendCount);
			editor.commit();
		}else if (message_type == CALENDER_PUSH_COUNT){
			int calenderCount = sp.getInt(CALENDER_PUSH_COUNT_KEY, 0);
			calenderCount++;
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(CALENDER_PUSH_COUNT_KEY, calenderCount);
			editor.commit();
		}else if (message_type == WALLET_PUSH_COUNT){
			int walletCount = sp.getInt(WALLET_PUSH_COUNT_KEY, 0);
			walletCount++;
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(WALLET_PUSH_COUNT_KEY, walletCount);
			editor.commit();
		}
	}
	
	
	/**
	 * 消除推动消息的影响
	 */
	public void clearCount(int message_type){
		if (sp==null){
			this.sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		}
		if (message_type == FRIEND_PUSH_COUNT){
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(FRIEND_PUSH_COUNT_KEY, 0);
			editor.commit();
		}else if (message_type == CALENDER_PUSH_COUNT){
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(CALENDER_PUSH_COUNT_KEY, 0);
			editor.commit();
		}else if (message_type == WALLET_PUSH_COUNT){
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(WALLET_PUSH_COUNT_KEY, 0);
			editor.commit();
		}
		//发送清除消息的广播
		Intent it = new Intent();
		it.setAction("com.dalribex.ui.MAIN_PUSH");
		it.putExtra("messageType", message_type);
		context.sendBroadcast(it);

	}
	public int getCount(int message_type){
		if (sp==null){
			this.sp = context.getSharedPreferences("push",Context.MODE_PRIVATE);
		}
		int count = 0 ;
		if (message_type == FRIEND_PUSH_COUNT){
			count = sp.getInt(FRIEND_PUSH_COUNT_KEY, 0);
		}else if (message_type == CALENDER_PUSH_COUNT){
			count = sp.getInt(CALENDER_PUSH_COUNT_KEY, 0);
		}else if (message_type == WALLET_PUSH_COUNT){
			count = sp.getInt(WALLET_PUSH_COUNT_KEY, 0);
		}
		return count;
	}


	/**
	 * Type codes for the counter methods; the first three each map to one key below, while
	 * SYSTEM_PUSH_COUNT has no key.
	 */
	public static final int FRIEND_PUSH_COUNT = 1001;
	public static final int CALENDER_PUSH_COUNT = 2001;
	public static final int WALLET_PUSH_COUNT = 3001;
	public static final int SYSTEM_PUSH_COUNT = 4001;
	public static final String FRIEND_PUSH_COUNT_KEY = "friend";
	public static final String CALENDER_PUSH_COUNT_KEY = "calender";
	public static final String WALLET_PUSH_COUNT_KEY = "wallet";

	/**
	 * 取出token的值
	 */
	public String  getToken(){
		SharedPreferences sp = context.getSharedPreferences("pushToken",Context.MODE_PRIVATE);
		// Returns an empty string when no token has been stored.
		String token = sp.getString("token", "");
		return token;
	}
	

	/**
	 * 更改token状态
	 * @param s
	 */
	public  void setToken(String s){
		// Blank input is ignored, so this method cannot clear a stored token.
		if (StringUtils.isNotBlank(s)){
			SharedPreferences sp = context.getSharedPreferences("pushToken",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("token", s); 
			editor.commit();
		}
		
	}
}
