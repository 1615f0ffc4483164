/*
 * Makes a view visible and animates it, using one of three effects. The first slides the view down
 * into place from one height above. The second fades it in over one second. The third is a
 * two-stage flip between two views. The first half of the flip runs on the current view. When it
 * ends, a listener posts a runnable to the container that hides both views, picks the next view by
 * the parity of a shared counter, and runs the second half on that view. The centre, counter and
 * current view are static fields, so they carry over from one flip to the next.
 */
package com.evrovex.thumbtack.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class MyAnimation {

	public static void setSlideTopAnimation(View view) {
		view.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);

		// The Y offset goes from -1.0 to 0 of the view's own height, so the view starts exactly
		// one height above its place and moves down; X stays at 0.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		translateAnimation.setDuration(1000);
		animationSet.addAnimation(translateAnimation);
		view.startAnimation(animationSet);
	}

	public static void setFadeInAnimation(View view) {
		view.setVisibility(View.VISIBLE);

		AnimationSet animationSet = new AnimationSet(true);

		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);

		animationSet.addAnimation(animation);
		view.startAnimation(animationSet);
	}

	public static void setRotateAnimation(View container, View view1,
			View view2, View view3) {
		container.setVisibility(View.VISIBLE);
		// A new RotateAnimation is made on every call, but its start view, centre and counter are
		// static, so successive calls alternate views.
		RotateAnimation rotate = new RotateAnimation();
		rotate.rotate(container, view1, view2, view3);
	}

	public static class RotateAnimation {
		static View container = null, startView = null, view1 = null,
				view2 = null;
		View view3 = null;
		static float mCenterX = 0, mCenterY = 0, mDepthZ = 0;
		static int mIndex = 0;
		int mDuration = 500;

		public void rotate(View container1, View view1, View view2, View view3) {

			// Width and height are halved in int arithmetic before widening, so a width of 301
			// gives 150.0. Before layout the size is 0, which puts the centre at 0.
			mCenterX = container1.getWidth() / 2;
			mCenterY = container1.getHeight() / 2;
			this.container = container1;
			this.view1 = view1;
			this.view2 = view2;
			this.view3 = view3;
			// Falls back to view1 when no flip has run yet or when the caller passes a pair that
			// does not include the remembered view.
			if (startView == null
					|| (startView != view1 && startView != view2)) {
				startView = view1;
			}
			this.applyRotation(startView, 0f, 90f);

		}

		private final class DisplayNextView implements Animation.AnimationListener {

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting delays the swap until after this callback has returned, instead of
				// changing views inside the animation's end callback.
				container.post(new SwapViews());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		}

		private final class SwapViews implements Runnable {

			@Override
			public void run() {
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				// The first swap makes mIndex 1, which is odd, so view1 is shown again and view3
				// is enabled. The next swap makes it 2, which shows view2 and disables view3.
				mIndex++;
				if (mIndex % 2 == 0) {
					view3.setEnabled(false);
					startView = view2;
				} else {
					view3.setEnabled(true);
					startView = view1;
				}
				startView.setVisibility(View.VISIBLE);
				startView.requestFocus();

				Rotate3dAnimation rotation = new Rotate3dAnimation(-90, 0,
						mCenterX, mCenterY, mDepthZ, false);

				rotation.setDuration(mDuration);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());

				startView.startAnimation(rotation);
			}

		}

		/**
		 * Runs the first half with an accelerate interpolator and fill-after, and chains into
		 * SwapViews through DisplayNextView.
		 */
		private void applyRotation(View aView, float start, float end) {
			Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
					mCenterX, mCenterY, mDepthZ, true);

			rotation.setDuration(mDuration);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());

			aView.startAnimation(rotation);
		}
	}
}
