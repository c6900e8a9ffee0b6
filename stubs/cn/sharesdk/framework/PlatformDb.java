// Stand-in for Mob ShareSDK's PlatformDb: the signed-in platform account (empty until
// Platform.showUser has signed in with an identity a test gave).
package cn.sharesdk.framework;

public class PlatformDb {
	private final String name;

	PlatformDb(String name) {
		this.name = name;
	}

	public String getUserId() {
		return Platform.account(name, 0);
	}

	public String getUserName() {
		return Platform.account(name, 1);
	}
}
