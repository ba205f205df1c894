package com.quaridor.oursurat.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Card-flip transitions between the children of a ViewAnimator, such as a list's title bar and its
 * search bar.
 */
public class AnimationFactory {

	private static final long HALF_FLIP_DURATION = 150;

	/**
	 * The direction the view turns in.
	 */
	public enum FlipDirection {
		LEFT_RIGHT
	}

	/**
	 * Flips the animator to its next child, wrapping round after the last: the shown child folds
	 * to a vertical line at its centre, then the next one unfolds from it.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction) {
		Animation outAnimation = new ScaleAnimation(1f, 0f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		outAnimation.setDuration(HALF_FLIP_DURATION);
		Animation inAnimation = new ScaleAnimation(0f, 1f, 1f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		inAnimation.setStartOffset(HALF_FLIP_DURATION);
		inAnimation.setDuration(HALF_FLIP_DURATION);
		viewAnimator.setOutAnimation(outAnimation);
		viewAnimator.setInAnimation(inAnimation);
		viewAnimator.showNext();
	}
}
