/*
 * Lets the user crop an image file, rotate it, and then save the crop or cancel, reporting the
 * outcome to the caller through setResult. The image path and the topic and avatar flags come from
 * intent extras read in cropImage. Saving writes the crop to crop.png under FileUtil.SDCARD_PAHT
 * on a worker thread and returns that path with RESULT_OK. Cancelling returns result code 12 when
 * either flag matches. onActivityResult passes results for request codes 10 and 11 back to the
 * caller.
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvibex.like.R;
import com.pelvibex.like.ui.CropImageView;
import com.pelvibex.like.utils.FileUtil;
import com.pelvibex.like.utils.ImageTools;

public class CropImageActivity extends Activity {

	private String ImagePath;
	private String topic = null;
	private String avatar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which cropImage calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		cropImage();
	}

	// 裁剪图片
	private void cropImage() {
		setContentView(R.layout.fragment_cropimage);
		// The launching intent must carry extras, because getExtras returns null without them and
		// the chained getString would then throw.
		ImagePath = getIntent().getExtras().getString("ImagePath");
		topic = getIntent().getExtras().getString("topic");		
		avatar = getIntent().getExtras().getString("avatar");
		final CropImageView mCropImage = (CropImageView) findViewById(R.id.cropImg);
	       WindowManager wm = CropImageActivity.this.getWindowManager();         
	         // The screen width is passed as both size arguments to setDrawable, here and after
	         // each rotation.
	         final int width = wm.getDefaultDisplay().getWidth();

		// decodeFile returns null when the path cannot be decoded.
		mCropImage.setDrawable(ImageTools.bitmapToDrawable(BitmapFactory
				.decodeFile(ImagePath)), width,width);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The write runs on a background thread, which then returns the crop's path and
				// finishes the activity. Each save overwrites crop.png under SDCARD_PAHT.
				new Thread(new Runnable() {
					public void run() {
						FileUtil.writeImage(mCropImage.getCropImage(),
								FileUtil.SDCARD_PAHT + "/crop.png", 100);

						Intent mIntent = new Intent(CropImageActivity.this,
								SettingActivity.class);
						mIntent.putExtra("ImagePath", FileUtil.SDCARD_PAHT
								+ "/crop.png");
						if(avatar!=null)
							avatar.equals("avatar");
						// setResult and finish are posted back to the UI thread instead of running
						// on the worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								setResult(RESULT_OK, mIntent);
								finish();
							}
						});
					}
				}).start();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When neither flag matches, the activity finishes without setting a result, so
				// the caller receives the default RESULT_CANCELED.
				if (topic != null && topic.equals("topic")) {
					Intent intent = new Intent();
					intent.setClass(CropImageActivity.this,
							SearchResultActivity2.class);
					setResult(12, intent);
				}else if(avatar!=null&&avatar.equals("avatar")){
					Intent intent = new Intent();
					setResult(12, intent);
				}
				finish();
			}
		});
		// 旋转图片
		findViewById(R.id.bt_photo_rotation).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap rotates the current crop by 90 degrees and shows it as the new
				// drawable; for example, a 100x50 crop becomes 50x100.
				Bitmap bitmap = mCropImage.getCropImage();
				if (bitmap != null) {
					// 创建操作图片用的matrix对象
					Matrix matrix = new Matrix();
					// 执行图片的旋转动作
					matrix.postRotate(90);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				    mCropImage.setDrawable(ImageTools.bitmapToDrawable(bitmap),width, width);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 11 with result 12, code 12 is passed back only in the topic case, but the
		// activity finishes either way.
		if (requestCode == 11 && resultCode == 12) {
			if (topic != null && topic.equals("topic")) {
				Intent intent = new Intent();
				intent.setClass(CropImageActivity.this,
						SearchResultActivity2.class);
				setResult(12, intent);
			}
			finish();
		}
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) { // 进入cropimage
			// The paths extra from the finished activity is copied into a new result intent, so
			// the caller gets the same value under the same key.
			String paths = data.getExtras().getString("paths");
			Intent intent = new Intent();
			intent.putExtra("paths", paths);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		if (requestCode == 10 && resultCode == Activity.RESULT_OK) { // 进入cropimage
			String paths = data.getExtras().getString("paths");
			Intent intent = new Intent();
			intent.putExtra("paths", paths);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		// Request 10 with result 12 always passes code 12 back, whatever the flags are.
		if (requestCode == 10 && resultCode == 12) { // 不进入cropimage
			Intent intent = new Intent();
			setResult(12, intent);
			finish();
		}

	}

}
