// Stand-in for the Baidu location SDK: a location fix. Here it is always the same "unknown"
// place: no fix could be made, so it has no address and getCity() is null.
package com.baidu.location;

public class BDLocation {

	private String city;

	/** The city of the fix, or null when it has none. */
	public String getCity() {
		return city;
	}
}
