package com.project.freelancehunt;

import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class WheelLoading {

	/**
	 * Shared instance, made again whenever a call passes another View, so that it always drives
	 * the images of the screen that asked last.
	 */
	static WheelLoading instance;
	private ImageView backgroundImage, rotateImage;

	public WheelLoading(View view) {
		backgroundImage = (ImageView) view.findViewById(R.id.load);
		rotateImage = (ImageView) view.findViewById(R.id.load_anim);
	}

	/**
	 * Get single instance
	 */
	public static WheelLoading getInstance(View view) {
		// Not synchronized, so it is meant for the UI thread only.
		if (instance == null || instance.rotateImage != view.findViewById(R.id.load_anim))
			instance = new WheelLoading(view);

		return instance;
	}

	/**
	 * Start animation
	 */
	public void startAnimate() {
		backgroundImage.setVisibility(View.VISIBLE);
		rotateImage.setVisibility(View.VISIBLE);

		// Rotating from -360 to 0 spins the image counter-clockwise around its centre, one turn
		// every 1500 ms, repeating until cleared.
		RotateAnimation anim = new RotateAnimation(-360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setFillAfter(true);
		anim.setInterpolator(new LinearInterpolator());

		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1500);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// A hardware layer lets the rotation be redrawn without rebuilding the view each
			// frame. The API level check is needed because setLayerType does not exist before
			// Honeycomb.
			rotateImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		rotateImage.startAnimation(anim);
	}

	/**
	 * Stop animation and hide image
	 */
	public void stopAnimate() {
		// A view without the images leaves them null. The background is assumed to be bound
		// whenever the rotating image is.
		if (rotateImage != null) {
			rotateImage.clearAnimation();
			rotateImage.setVisibility(View.INVISIBLE);
			backgroundImage.setVisibility(View.INVISIBLE);
		}
	}

}
