// Stand-in for the ad SDK's EarnPointsOrderInfo: one order that earned points, with its message for the user.
package tj.zl.op.os;

public class EarnPointsOrderInfo {
	private final String message;

	EarnPointsOrderInfo(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
