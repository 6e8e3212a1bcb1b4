// Stand-in for the ad SDK's SpotManager: the native spot ad is a plain coloured view labelled 广告; System property tj.spot.error (an error code) makes it fail instead.
package tj.zl.op.normal.spot;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

public class SpotManager {
	private static SpotManager instance;
	private final Context app;
	private final Handler main = new Handler(Looper.getMainLooper());
	private int imageType, animationType;
	private View spot;

	private SpotManager(Context app) {
		this.app = app;
	}

	/** One per application. */
	public static synchronized SpotManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new SpotManager(app);
		}
		return instance;
	}

	/** Kept; the placeholder has one look for every image type. */
	public void setImageType(int type) {
		imageType = type;
	}

	/** Any type but 0 fades the ad in. */
	public void setAnimationType(int type) {
		animationType = type;
	}

	/** The ad view, or null after onShowFailed; shown once attached, closed once removed, clicked on tap. */
	public View getNativeSpot(Context context, final SpotListener listener) {
		String error = System.getProperty("tj.spot.error");
		if (error != null) {
			final int code = Integer.parseInt(error);
			main.post(() -> listener.onShowFailed(code));
			return null;
		}
		TextView v = new TextView(context);
		v.setText("广告");
		v.setTextSize(18);
		v.setTextColor(Color.WHITE);
		v.setBackgroundColor(0xFF546E7A);
		v.setGravity(Gravity.CENTER);
		v.setOnClickListener(view -> listener.onSpotClicked(false));
		v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			boolean shown;

			@Override
			public void onViewAttachedToWindow(View view) {
				if (!shown) {
					shown = true;
					if (animationType != 0) {
						AlphaAnimation fade = new AlphaAnimation(0f, 1f);
						fade.setDuration(300);
						view.startAnimation(fade);
					}
					listener.onShowSuccess();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View view) {
				if (shown) {
					view.removeOnAttachStateChangeListener(this);
					listener.onSpotClosed();
				}
			}
		});
		spot = v;
		return v;
	}

	public void onPause() {
		stopAnimation();
	}

	public void onStop() {
		stopAnimation();
	}

	public void onDestroy() {
		stopAnimation();
		spot = null;
	}

	private void stopAnimation() {
		if (spot != null) {
			spot.clearAnimation();
		}
	}
}
