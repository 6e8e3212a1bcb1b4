// Stand-in for the ad SDK's Interface_ActivityListener: told when the offer wall closes.
package tj.zl.op.listener;

import android.content.Context;

public interface Interface_ActivityListener {
	void onActivityDestroy(Context context);
}
