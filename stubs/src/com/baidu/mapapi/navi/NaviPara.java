/*
 * Stand-in for the Baidu map SDK's NaviPara (com.baidu.mapapi.navi), which no registry serves:
 * the start and end of a route handed to the Baidu Maps app.
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {

	public String startName;
	public LatLng startPoint;
	public String endName;
	public LatLng endPoint;
}
