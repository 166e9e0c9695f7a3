/*
 * ImageView that clips its drawing to the largest circle centred in the view, then lets the normal
 * image drawing run inside it.
 */
package com.melvovio.custom_widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：按圆形裁剪绘制
 */
public class ImageViewCircle extends ImageView {

	private Path circle = new Path();

	public ImageViewCircle(Context context) {
		super(context);
	}

	public ImageViewCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		// Example: a 200×100 view gives centre (100, 50) and radius 50; the path is reset just
		// before, so circles do not pile up across draws.
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
