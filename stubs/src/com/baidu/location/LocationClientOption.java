/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves:
 * the options LocationClient reads (scan interval, whether an address is wanted).
 */
package com.baidu.location;

public class LocationClientOption {

	/** The modes of the Baidu SDK; this stand-in reads the same fixes in every mode. */
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	/** Kept as given: the stand-in reports coordinates as Android gives them, without conversion. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Below 1000 ms a single fix is reported, as in the Baidu SDK; otherwise one every span. */
	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}
}
