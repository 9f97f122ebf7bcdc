/*
 * A Parcelable value that carries the fields of a verification result. writeToParcel and the
 * Parcel constructor must use the same order: appId, userId, status, a length-prefixed byte array,
 * token, startTime, endTime. If the order changes on one side only, every later field is read
 * misaligned.
 */
package cn.zenvavan.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class VerifyData implements Parcelable {
	public String appId; 
	public String userId; 
	public int status;
	public byte[] data;
	public String token;
	public long startTime;
	public long endTime;
	
	public static final Parcelable.Creator<VerifyData> CREATOR = new VerifyDataCreator();

	public VerifyData() {
		
	}

    public VerifyData(Parcel in) {
        this.appId = in.readString();
        this.userId = in.readString();
        this.status = in.readInt();
        // A length of 0 leaves data null, so an empty array sent across comes back as null rather
        // than as a zero-length array.
        int datalen=in.readInt();
        if(datalen>0){
        	this.data=new byte[datalen];
        	in.readByteArray(this.data);
        }
        this.token = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.appId);
        out.writeString(this.userId);
        out.writeInt(this.status);
        if(this.data!=null && this.data.length>0){
        	out.writeInt(this.data.length);
        	out.writeByteArray(this.data);
        }else{
        	out.writeInt(0);
        }
        out.writeString(this.token);
        out.writeLong(this.startTime);
        out.writeLong(this.endTime);
    }
}
