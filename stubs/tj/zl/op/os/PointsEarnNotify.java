// Stand-in for the ad SDK's PointsEarnNotify: told of the orders that earned points.
package tj.zl.op.os;

import android.content.Context;

public interface PointsEarnNotify {
	void onPointEarn(Context context, EarnPointsOrderList list);
}
