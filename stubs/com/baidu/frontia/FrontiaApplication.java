// Stand-in for Baidu Frontia's FrontiaApplication (Baidu push SDK): nothing to set up here.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	/** 初始化推送；替身无需准备。 */
	public static void initFrontiaApplication(Context context) {
	}
}
