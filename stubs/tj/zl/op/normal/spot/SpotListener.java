// Stand-in for the ad SDK's SpotListener: what became of a spot (interstitial) ad.
package tj.zl.op.normal.spot;

public interface SpotListener {
	void onShowSuccess();

	/** 0 network, 1 no ad, 2 not ready, 3 shown too often, 4 view not visible. */
	void onShowFailed(int errorCode);

	void onSpotClosed();

	void onSpotClicked(boolean isWebPage);
}
