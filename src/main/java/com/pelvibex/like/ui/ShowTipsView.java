/*
 * Overlay that show adds over a whole activity window after the delay. onDraw fills everything
 * outside a circle around the target with the translucent mask and hangs the tip image below that
 * circle. Because it is clickable, the overlay takes the taps meant for the views beneath it.
 */
package com.pelvibex.like.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 提示层：盖住整个窗口的半透明遮罩，目标View处留出一个圆形的洞，提示图片画在洞的下方
 */
public class ShowTipsView extends View {

	private static final int MASK_COLOR = 0xB0000000;

	private View target;
	private Drawable image;
	private int delay;
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path maskPath = new Path();
	private final int[] location = new int[2];
	private final int[] ownLocation = new int[2];

	public ShowTipsView(Context context) {
		super(context);
		maskPaint.setColor(MASK_COLOR);
		setClickable(true);
	}

	void setTarget(View target) {
		this.target = target;
	}

	void setImage(int resId) {
		image = getResources().getDrawable(resId);
	}

	void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * After the delay, lays the overlay over the activity's whole window.
	 */
	public void show(final Activity activity) {
		activity.getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
				decor.addView(ShowTipsView.this, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}, delay);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without a target the radius stays 0, so the whole view is masked.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = 0;
		if (target != null) {
			target.getLocationInWindow(location);
			getLocationInWindow(ownLocation);
			// Both locations are window coordinates, so their difference places the target in this
			// view's own coordinates.
			cx = location[0] - ownLocation[0] + target.getWidth() / 2f;
			cy = location[1] - ownLocation[1] + target.getHeight() / 2f;
			// The radius is half the larger side plus 10 px: an 80 by 40 target gets radius 50.
			radius = Math.max(target.getWidth(), target.getHeight()) / 2f + 10;
		}
		maskPath.reset();
		maskPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// The inverse fill paints the area outside the circle and leaves the hole clear.
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(maskPath, maskPaint);

		if (image != null) {
			// A drawable with no intrinsic size gets half the view's width and a quarter of its
			// height.
			int w = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : getWidth() / 2;
			int h = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : getHeight() / 4;
			// The picture hangs below the hole, its right edge under the target's right edge,
			// kept inside the window.
			int right = (int) Math.min(getWidth(), cx + radius);
			int left = Math.max(0, right - w);
			int top = (int) (cy + radius);
			image.setBounds(left, top, left + w, top + h);
			image.draw(canvas);
		}
	}
}
