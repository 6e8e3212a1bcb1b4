// Stand-in for the ad SDK's PointsChangeNotify: told the new points balance after each change.
package tj.zl.op.os;

public interface PointsChangeNotify {
	void onPointBalanceChange(float points);
}
