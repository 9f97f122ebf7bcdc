/*
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), which no registry serves:
 * keeps the zoom, centre, markers and info window that its MapView draws.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final MapView mView;
	float zoom = 12f;
	LatLng center = new LatLng(0, 0);
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	InfoWindow infoWindow;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		if (update.center != null) {
			center = update.center;
		}
		mView.invalidate();
	}

	/**
	 * Only markers are kept and drawn here, and nothing is returned; the Baidu SDK's addOverlay
	 * also draws the other overlay kinds and returns the Overlay it made.
	 */
	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions) {
			markers.add((MarkerOptions) options);
			mView.invalidate();
		}
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		mView.invalidate();
	}
}
