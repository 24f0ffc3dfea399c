package com.pelvibex.like.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形头像：网络图片按中心裁剪后画在一个圆里
 */
public class AvatarRoundImageView extends NetworkImageView {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();

	public AvatarRoundImageView(Context context) {
		super(context);
	}

	public AvatarRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!drawCircle(this, canvas, mPaint, mMatrix)) {
			super.onDraw(canvas);
		}
	}

	/**
	 * Draws the view's bitmap drawable, scaled to cover the view, clipped to the largest circle
	 * centred in it. Returns false when the drawable is not a bitmap, so the view draws it as
	 * usual.
	 */
	static boolean drawCircle(ImageView view, Canvas canvas, Paint paint, Matrix matrix) {
		Drawable drawable = view.getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		int h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
		if (bitmap == null || w <= 0 || h <= 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return false;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.reset();
		matrix.setScale(scale, scale);
		matrix.postTranslate(view.getPaddingLeft() + (w - bitmap.getWidth() * scale) / 2f,
				view.getPaddingTop() + (h - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(view.getPaddingLeft() + w / 2f, view.getPaddingTop() + h / 2f,
				Math.min(w, h) / 2f, paint);
		return true;
	}
}
