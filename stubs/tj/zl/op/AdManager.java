// Stand-in for the ad SDK's AdManager: init keeps the app's ad ids; the stand-in's ads need no server.
package tj.zl.op;

import android.content.Context;

public class AdManager {
	private static AdManager instance;
	private final Context app;
	private String appId, appSecret;

	private AdManager(Context app) {
		this.app = app;
	}

	/** One per application. */
	public static synchronized AdManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new AdManager(app);
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean option1, boolean option2) {
		this.appId = appId;
		this.appSecret = appSecret;
	}
}
