// Stand-in for the ad SDK's EarnPointsOrderList: the orders of one points-earned notice.
package tj.zl.op.os;

import java.util.ArrayList;

public class EarnPointsOrderList extends ArrayList<EarnPointsOrderInfo> {
}
