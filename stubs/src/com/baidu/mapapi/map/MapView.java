/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), which no registry serves.
 * It loads no map tiles: on a plain background it draws the markers and the info window of its
 * BaiduMap where a Web Mercator projection around the centre, at the zoom level, puts them.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/**
	 * These lifecycle calls do nothing here; the Baidu SDK's MapView pauses, resumes and releases
	 * its map rendering in them.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (MarkerOptions marker : mMap.markers) {
			drawAt(canvas, marker.icon, marker.position, 0);
		}
		if (mMap.infoWindow != null) {
			drawAt(canvas, mMap.infoWindow.bitmap, mMap.infoWindow.position, mMap.infoWindow.yOffset);
		}
	}

	/** Draws the image with its bottom centre at the point's pixel, moved down by yOffset. */
	private void drawAt(Canvas canvas, BitmapDescriptor descriptor, LatLng point, int yOffset) {
		if (descriptor == null || point == null) {
			return;
		}
		Bitmap bitmap = descriptor.bitmap != null ? descriptor.bitmap
				: BitmapFactory.decodeResource(getResources(), descriptor.resId);
		if (bitmap == null) {
			return;
		}
		double pixelsPerDegree = 256 * Math.pow(2, mMap.zoom) / 360.0;
		float x = getWidth() / 2f + (float) ((point.longitude - mMap.center.longitude) * pixelsPerDegree);
		float y = getHeight() / 2f - (float) ((mercator(point.latitude) - mercator(mMap.center.latitude)) * pixelsPerDegree);
		canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y + yOffset - bitmap.getHeight(), null);
	}

	private static double mercator(double latitude) {
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
	}
}
