/*
 * The raw Creator behind VerifyData.CREATOR, which rebuilds instances through the Parcel
 * constructor and allocates typed arrays.
 */
package cn.zenvavan.vo;

import android.os.Parcel;
import android.os.Parcelable;

final class VerifyDataCreator implements
		Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new VerifyData(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new VerifyData[size];
	}
}
