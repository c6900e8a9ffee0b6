// Stand-in for Umeng's UpdateResponse: the version offered (none here).
package com.umeng.update;

public class UpdateResponse {
	public String version;
}
