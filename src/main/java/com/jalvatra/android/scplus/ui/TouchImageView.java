package com.jalvatra.android.scplus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user can pinch to zoom, from its own size up to four times it.
 */
public class TouchImageView extends ImageView {
	private ScaleGestureDetector detector;
	private float escala = 1f;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				escala = Math.max(1f, Math.min(escala * detector.getScaleFactor(), 4f));
				setScaleX(escala);
				setScaleY(escala);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Two fingers zoom here rather than scroll the list.
		getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
		detector.onTouchEvent(event);
		return true;
	}
}
