package com.pelverio.pipmagazine.customView;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView whose image moves with a drag and scales with a two-finger pinch.
 */
public class PanZoomView extends ImageView {

	private final Matrix matrix = new Matrix();
	private float lastX, lastY, lastSpan;
	private int lastCount;

	public PanZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = Math.min(event.getPointerCount(), 2);
		float x = (event.getX() + event.getX(count - 1)) / 2;
		float y = (event.getY() + event.getY(count - 1)) / 2;
		float span = (float) Math.hypot(event.getX() - event.getX(count - 1),
				event.getY() - event.getY(count - 1));

		// The first gesture starts from the image as the layout placed it.
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		// Moves only compare with the last event of the same finger count, so a finger going down
		// or up doesn't make the image jump.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
			matrix.postTranslate(x - lastX, y - lastY);
			if (count == 2 && lastSpan > 0)
				matrix.postScale(span / lastSpan, span / lastSpan, x, y);
			setImageMatrix(matrix);
		}
		lastX = x;
		lastY = y;
		lastSpan = span;
		lastCount = count;
		return true;
	}
}
