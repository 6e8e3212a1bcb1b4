// Stand-in for the ad SDK's PointsManager: the offer-wall points balance (starts at 0), kept in the app's SharedPreferences; listeners hear of changes on the main thread.
package tj.zl.op.os;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PointsManager {
	private static PointsManager instance;
	private final Context app;
	private final SharedPreferences prefs;
	private final List<PointsChangeNotify> changeNotifies = new ArrayList<>();
	private final List<PointsEarnNotify> earnNotifies = new ArrayList<>();
	private final Handler main = new Handler(Looper.getMainLooper());

	private PointsManager(Context app) {
		this.app = app;
		prefs = app.getSharedPreferences("tj_zl_op_points", Context.MODE_PRIVATE);
	}

	/** One per application. */
	public static synchronized PointsManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new PointsManager(app);
		}
		return instance;
	}

	public synchronized float queryPoints() {
		return prefs.getFloat("points", 0f);
	}

	/** Takes the amount off the balance; false when it is not positive or more than the balance. */
	public boolean spendPoints(float amount) {
		synchronized (this) {
			float balance = queryPoints();
			if (amount <= 0 || amount > balance) {
				return false;
			}
			prefs.edit().putFloat("points", balance - amount).commit();
		}
		notifyChange();
		return true;
	}

	/** Adds earned points and tells the earn listeners (one order with the message), then the change listeners. */
	void earnPoints(float amount, String message) {
		synchronized (this) {
			prefs.edit().putFloat("points", queryPoints() + amount).commit();
		}
		final EarnPointsOrderList orders = new EarnPointsOrderList();
		orders.add(new EarnPointsOrderInfo(message));
		main.post(() -> {
			for (PointsEarnNotify n : new ArrayList<>(earnNotifies)) {
				n.onPointEarn(app, orders);
			}
		});
		notifyChange();
	}

	private void notifyChange() {
		main.post(() -> {
			float balance = queryPoints();
			for (PointsChangeNotify n : new ArrayList<>(changeNotifies)) {
				n.onPointBalanceChange(balance);
			}
		});
	}

	public void registerNotify(PointsChangeNotify notify) {
		if (!changeNotifies.contains(notify)) {
			changeNotifies.add(notify);
		}
	}

	public void unRegisterNotify(PointsChangeNotify notify) {
		changeNotifies.remove(notify);
	}

	public void registerPointsEarnNotify(PointsEarnNotify notify) {
		if (!earnNotifies.contains(notify)) {
			earnNotifies.add(notify);
		}
	}

	public void unRegisterPointsEarnNotify(PointsEarnNotify notify) {
		earnNotifies.remove(notify);
	}
}
