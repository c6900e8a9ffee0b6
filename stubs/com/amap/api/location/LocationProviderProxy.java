// Stand-in for AMap's LocationProviderProxy: the network provider's name.
package com.amap.api.location;

public class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";
}
