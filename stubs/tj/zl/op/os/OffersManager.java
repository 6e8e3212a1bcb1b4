// Stand-in for the ad SDK's offer wall: opens nothing; the points a user earns there come from System property tj.offer.points (default 0), then the wall reports closed.
package tj.zl.op.os;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tj.zl.op.listener.Interface_ActivityListener;

public class OffersManager {
	private static OffersManager instance;
	private final Context app;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean launched;

	private OffersManager(Context app) {
		this.app = app;
	}

	/** One per application. */
	public static synchronized OffersManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new OffersManager(app);
		}
		return instance;
	}

	public void onAppLaunch() {
		launched = true;
	}

	/** Ends the session: no offers are earned until the next launch, and a pending close report is dropped. */
	public void onAppExit() {
		launched = false;
		main.removeCallbacksAndMessages(null);
	}

	/** Offers are earned only after onAppLaunch; the listener hears of the close on the main thread. */
	public void showOffersWall(final Interface_ActivityListener listener) {
		main.post(() -> {
			float points = Float.parseFloat(System.getProperty("tj.offer.points", "0"));
			if (launched && points > 0) {
				PointsManager.getInstance(app).earnPoints(points, "完成任务，获得" + points + "积分");
			}
			if (listener != null) {
				listener.onActivityDestroy(app);
			}
		});
	}
}
