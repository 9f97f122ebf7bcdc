/*
 * Shows one shop on a Baidu map and can hand off to Baidu Maps navigation from the device's
 * position. onCreate starts the location client first, then init initialises the SDK, sets up the
 * window, reads the shop from the intent and centres the map on it at zoom 18, and mapViewInit
 * draws a marker and an info window with the shop's name and address. The location listener stores
 * the first fix it gets and stops the client; startNavi uses that fix as its start point. Pause,
 * resume and destroy are passed on to the MapView.
 */
package com.dalribex.ui.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.dalribex.bean.BrandLocationDetail;
import com.dalribex.enums.IntentExtraType;
import com.dalribex.ui.R;

/**
 * 品牌地址百度地图
 */
public class ActBrandMap extends Activity{

	private MapView mMapView;  
	private BaiduMap mBaiduMap;  
	/**
	 * Shop coordinates parsed in init; they stay 0 when no shop arrives or parsing fails, so the
	 * marker is then drawn at 0,0.
	 */
	private double latData;  
	private double lngData;  
	private LinearLayout ll_pop;
	private BrandLocationDetail bl;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Device position from the location listener; both stay 0 until the first fix arrives.
	 */
	private double latitude;
	private double longitude;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: mapViewInit needs mBaiduMap and the coordinates that init sets up.
		initEngineManager();
		init();
		mapViewInit();
	}

	/**
	 * Builds the shop marker and shows the info window before adding the marker to the map.
	 */
	private void mapViewInit(){
		LatLng point = new LatLng(latData, lngData);  
		BitmapDescriptor bitmap = BitmapDescriptorFactory    .fromResource(R.drawable.map_location_brand);	   
		OverlayOptions option = new MarkerOptions()    .position(point)    .icon(bitmap);	   
		createPaopao();
		mBaiduMap.addOverlay(option);
	}
	
	/**
	 * The start point is the last device fix, or 0,0 when none has arrived. Any exception while
	 * building or opening navigation ends in the alert dialog instead of crashing.
	 */
	public void startNavi(View view) {
		try {
			NaviPara navipara = new NaviPara();
			navipara.startName = "我的位置";
			navipara.startPoint = new com.baidu.mapapi.model.LatLng(latitude, longitude);
			navipara.endName = bl.getShopName();
			navipara.endPoint = new com.baidu.mapapi.model.LatLng(latData, lngData);
			BaiduMapNavigation.openBaiduMapNavi(navipara, this);
		} catch (Exception e) {
			e.printStackTrace();
			//--- 提示未安装百度地图或版本过低 ---
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您尚未安装百度地图app或app版本过低");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", null);
			builder.create().show();
		}
    }
	
	/**
	 * Needs bl to be set, since it reads the shop name and address; appending "" turns a null name
	 * or address into the text null instead of throwing.
	 */
	public void createPaopao() {
		ll_pop = (LinearLayout) getLayoutInflater().inflate(R.layout.brand_map_pop, null);
		TextView name = (TextView)ll_pop.findViewById(R.id.tv_brand_map_pop_name);
		TextView address = (TextView)ll_pop.findViewById(R.id.tv_brand_map_pop_address);
		name.setText(bl.getShopName()+"");
		address.setText(bl.getShopAddr()+"");
		LatLng ll = new LatLng(latData, lngData);
		// The inflated view becomes a bitmap shown at the shop's point, with a vertical offset of
		// -47 and no click listener.
		InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(ll_pop), ll, -47, null);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * Measures the view with no size limit, lays it out at its measured size and returns its
	 * drawing cache as a bitmap.
	 */
	public static Bitmap getBitmapFromView(View view) {
        view.destroyDrawingCache();

        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache(true);
        return bitmap;
    }
	
	private void init(){
		// The Baidu map SDK must be initialised, and the window feature requested, before
		// setContentView inflates a layout that holds a MapView.
		SDKInitializer.initialize(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.brand_map);
		Intent intent = this.getIntent();
		bl = (BrandLocationDetail) intent.getSerializableExtra(IntentExtraType.location.name());
		mMapView = (MapView) findViewById(R.id.bmapView);  
		mBaiduMap = mMapView.getMap();  
		// Zoom is set first; when the shop's coordinates are missing or malformed the exception is
		// printed and the map keeps its default centre at this zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
		mBaiduMap.setMapStatus(msu);
		if(bl != null){
			try {
				String lat = bl.getLat();
				String lng = bl.getLng();
				latData = Double.parseDouble(lat);
				lngData = Double.parseDouble(lng);
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(latData, lngData));
				mBaiduMap.setMapStatus(mapStatusUpdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 初始化定位
	 */

	public void initEngineManager() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果使用gcj02坐标系
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public class MyLocationListener implements BDLocationListener {// 实现位置监听
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				latitude = location.getLatitude();// 取得当前位置纬度
				longitude = location.getLongitude();// 取得当前位置经度
				// Stopping after the first non-null fix means only one position is ever taken,
				// despite the 1000 ms request interval.
				mLocationClient.stop();

			}
		}

	}
	
	public void closeMap(View view){
		finish();
	}
	  
	/**
	 * The MapView's lifecycle is passed on in step with the activity's.
	 */
	@Override  
	public void onPause() {  
		mMapView.onPause();  
		super.onPause();  
	}  
	@Override  
	public void onResume() {  
		mMapView.onResume();  
		super.onResume();  
	}  
	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
	/**
	 * Returns true without adding any items.
	 */
	@Override  
	public boolean onCreateOptionsMenu(Menu menu) {  
		return true;  
	}  
}
