// Stand-in for AMap's AMapLocation: an Android Location with the city Android's Geocoder gives it.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final String city;

	public AMapLocation(Location location, String city) {
		super(location);
		this.city = city;
	}

	public AMapLocException getAMapException() {
		// Always 0; AMap gives failed fixes nonzero codes.
		return new AMapLocException(0);
	}

	public String getCity() {
		return city;
	}
}
