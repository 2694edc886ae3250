package com.jalvora.id_786945507204269993.graphics;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalvora.id_786945507204269993.application.util.Units;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Only a holder for the static factory below; it is never drawn itself.
 */
public class LoadingView extends View {

	public LoadingView(Context context) {
		super(context);
	}

	/**
	 * Loading view
	 * @param context
	 * @param barColor the bar color
	 * 
	 * @return a loading view
	 */
	public static ProgressWheel getLoadingView(Context context ,int barColor) {
		
		// The wheel starts spinning as soon as it is created, before it is attached.
		ProgressWheel view = new ProgressWheel(context);
		view.spin(); 
		view.setBarColor(barColor);
		
		// wheel size
		int dimension = Units.dpToPx(context, 35);
		
		// Center the wheel in its parent
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dimension, dimension);
		// Gravity takes effect only when the wheel is added to a FrameLayout, since these are
		// FrameLayout params.
		layoutParams.gravity = Gravity.CENTER;
		view.setLayoutParams(layoutParams);

		return view;
	}
}
