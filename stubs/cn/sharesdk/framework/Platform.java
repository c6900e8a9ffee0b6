// Stand-in for Mob ShareSDK's Platform: there is no real platform to sign in to, so showUser fails
// unless a test has given the platform an identity with Platform.setIdentity; then it signs in
// (isValid, getDb) until removeAccount.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;
	/** 平台名 → {userId, userName}，只由测试设置 */
	private static final Map<String, String[]> IDENTITIES = new HashMap<String, String[]>();
	/** 已登录的平台名 */
	private static final Set<String> SIGNED_IN = new HashSet<String>();
	private PlatformActionListener listener;

	public Platform(Context context) {
	}

	public abstract String getName();

	/** 测试用：让平台 name 拥有账号 userId/userName（userId 为 null 时取消）。 */
	public static void setIdentity(String name, String userId, String userName) {
		if (userId == null) {
			IDENTITIES.remove(name);
			SIGNED_IN.remove(name);
		} else {
			IDENTITIES.put(name, new String[] { userId, userName });
		}
	}

	static String account(String name, int index) {
		return SIGNED_IN.contains(name) ? IDENTITIES.get(name)[index] : null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
	}

	/** 登录并取用户资料：有身份时回调 onComplete（res 含 name、nickname），否则 onError。 */
	public void showUser(String account) {
		// Ignores account and calls the listener at once on the caller's thread; ShareSDK looks
		// that account up (the own user for null) and reports from a background thread.
		String[] identity = IDENTITIES.get(getName());
		if (identity == null) {
			listener.onError(this, ACTION_USER_INFOR, new Throwable(getName() + ": no account"));
		} else {
			SIGNED_IN.add(getName());
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("name", identity[1]);
			res.put("nickname", identity[1]);
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	public boolean isValid() {
		return SIGNED_IN.contains(getName());
	}

	public PlatformDb getDb() {
		return new PlatformDb(getName());
	}

	public void removeAccount() {
		SIGNED_IN.remove(getName());
	}
}
