/*
 * The app's Application class stores itself as a static singleton, caches the version name,
 * detects a Chinese locale and initializes FaceUtils. It also starts the location client, whose
 * listener writes the fix's province into the static nowCity with a 市 or 省 character removed.
 * nowCity keeps 北京 until a province arrives.
 */
package com.dalribex.ui;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalribex.utils.face.FaceUtils;

import java.util.Locale;

public class ActApplication extends Application {
	/**
	 * getInstance returns null until onCreate has run.
	 */
	private static ActApplication mInstance = null;
	public static boolean isZh = true;

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	public boolean m_bKeyRight = true;
	public static String appVersion = "";
	
	public static String nowCity = "北京";

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;

		try {
			// appVersion stays "" when the lookup fails.
			appVersion = this.getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		initEngineManager();
		
		isZh = isZh();
		// The emoji lists are read by ActMessage and ActShare.
		FaceUtils.init();
	}
	
	/**
	 * 语言标识
	 */
	private boolean isZh(){
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// Checks only the language code: "zh" gives true and "en" gives false.
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
	
	/**
	 * 定位回调
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || location.getProvince() == null) {
			    return ;
			}
			String string = location.getProvince();
			// Only the first matching character is removed, 市 taking precedence over 省: "北京市"
			// becomes "北京" and "广东省" becomes "广东". replace removes every occurrence.
			if(string!=null&&string.indexOf("市")!=-1){
				string=string.replace("市", "");
			}else if(string!=null&&string.indexOf("省")!=-1){
				string=string.replace("省", "");
			}
			if(string!=null){
				Log.e("location", "定位的省份地址是:  "+string);
				// Updates stop after the first fix that has a province, so the one-second scan
				// interval repeats only until then.
				mLocationClient.stop();
				nowCity=string;//"北京" 定位哪里就用哪里
			}
		}
	}

	/**
	 * 应用定位功能
	 */
	public void initEngineManager() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册定位监听接口

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("gcj02"); // 返回国测局坐标
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public static ActApplication getInstance() {
		return mInstance;
	}

	/**
	 * versionUpgrade compares the versionName of this package with a pushed version.
	 */
	public String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

}
