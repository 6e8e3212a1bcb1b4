/*
 * Builds vertical slide animations measured in the view's own height.
 */
package com.telriza.room.qfkt.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Util {

	/** 从自身下方一个高度处滑入, 300ms */
	public static Animation moveToViewLocation() {
		return move(1.0f, 0.0f);
	}

	/** 向下滑出一个自身高度, 300ms */
	public static Animation moveToViewBottom() {
		return move(0.0f, 1.0f);
	}

	/**
	 * The Y values are fractions of the view's height: 1.0 is one full height below the laid-out
	 * position and 0.0 is in place, while X stays 0. fillAfter is not set, so the view snaps back
	 * when the animation ends unless the caller changes its visibility.
	 */
	private static Animation move(float fromY, float toY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(300);
		return animation;
	}
}
