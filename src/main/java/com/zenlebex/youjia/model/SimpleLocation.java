/*
 * A Parcelable location that keeps latitude and longitude from Loc plus province, city and
 * district names. The parcel constructor reads the five fields in the order writeToParcel writes
 * them: lat, lng, province, city, district. toString leaves out the coordinates.
 */
package com.zenlebex.youjia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 和标准的ADDRESS相比，简化结构
 */
public class SimpleLocation extends Loc implements Parcelable{
	public String province;
	public String city;
	public String district;
    public static final Parcelable.Creator<SimpleLocation> CREATOR = new Parcelable.Creator<SimpleLocation>() {
        @Override
        public SimpleLocation createFromParcel(final Parcel in) {
            return new SimpleLocation(in);
        }

        @Override
        public SimpleLocation[] newArray(final int size) {
            return new SimpleLocation[size];
        }
    };

	public SimpleLocation() {
    }

	public SimpleLocation(final Parcel source) {
	    	// The two doubles must be read first because writeToParcel writes them before the
	    	// strings. Any change to the order has to be made in both methods.
	    	lat=source.readDouble();
	    	lng=source.readDouble();
		this.province = source.readString();
		this.city = source.readString();
		this.district = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "SimpleLocation [province=" + province + ", city=" + city
				+ ", district=" + district + "]";
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
	    dest.writeDouble(lat);
	    dest.writeDouble(lng);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
        
    }


}
