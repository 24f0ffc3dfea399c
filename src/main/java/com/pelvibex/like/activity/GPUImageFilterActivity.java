/*
 * Holds the decoded photo in mBitmap and shows it in mGPUImageView, whose filter chain comes from
 * the NiceImageFilter singleton rebuilt for that view. The three tab buttons only swap which strip
 * is visible; the filter strip calls selectFilter, and the setting strip calls openSetting, which
 * opens a PicSettingPopWindow whose buttons all land in PanelClick. Adjustment drags are previewed
 * live and written into mEntity only on confirm, while a confirmed crop or rotation replaces
 * mBitmap. Saving captures the GPU view, composes the stickers over it and writes the JPEG through
 * EditPhotoFiles.
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.like.pelvibex.nice.filter.FilterEntity;
import com.like.pelvibex.nice.filter.HeFeFilter;
import com.like.pelvibex.nice.filter.N1977Filter;
import com.like.pelvibex.nice.filter.NiceImageFilter;
import com.pelvibex.like.R;
import com.pelvibex.like.adapter.FilterRecyclerViewAdapter;
import com.pelvibex.like.adapter.PicSettingRecyclerViewAdapter;
import com.pelvibex.like.adapter.PicStirckerRecyclerViewAdapter;
import com.pelvibex.like.gpu.GPUImageFilter;
import com.pelvibex.like.gpu.GPUImageSepiaFilter;
import com.pelvibex.like.gpu.GPUImageView;
import com.pelvibex.like.ui.PicSettingPopWindow;
import com.pelvibex.like.ui.RotateImageView;
import com.pelvibex.like.ui.StickerView;
import com.pelvibex.like.ui.TwoWaysSeekBar;

/**
 * Edits the photo at the "ImagePath" extra: a filter from the strip, adjustments, crop, rotation
 * and stickers. "下一步" saves the result under like_GPUImage/. With a "topic" or "Background"
 * extra the saved path goes back to the caller as the "paths" extra with RESULT_OK; otherwise it
 * goes on to ReleaseActivity as "paths". Cancel returns result code 12.
 */
public class GPUImageFilterActivity extends Activity implements View.OnClickListener {

	/**
	 * Returned by the cancel button, the back key and a photo that cannot be decoded, so a caller
	 * can tell every exit without a saved photo apart from RESULT_OK.
	 */
	public static final int RESULT_CANCEL_EDIT = 12;

	/**
	 * Draws the stickers over the photo; saveAndGoOn composes its stickers onto the captured
	 * image.
	 */
	public StickerView mStickerView;
	private GPUImageView mGPUImageView;
	/**
	 * Hidden until the crop panel opens; it and mRotateImageView get the current mBitmap each time
	 * their panel opens and are hidden again when any panel is dismissed.
	 */
	private com.js.photosdk.crop.CropImageView mCropImageView;
	private RotateImageView mRotateImageView;
	private RecyclerView rv_filter;
	private RecyclerView rv_pic_setting;
	private RecyclerView rv_sticker;
	private FilterRecyclerViewAdapter mFilterAdapter;
	/**
	 * The panel that is open or was opened last; each open replaces it, and onDestroy dismisses it
	 * if set.
	 */
	private PicSettingPopWindow mPopWindow;

	/**
	 * Bound to mGPUImageView; both selectFilter and openSetting drive the view through it.
	 */
	private NiceImageFilter mNiceImageFilter;
	/** Adjustments confirmed so far; cancel in the setting panel goes back to them. */
	private FilterEntity mEntity = new FilterEntity();
	/**
	 * Label of the open panel, set when it opens and cleared by PanelClick; confirmSetting and
	 * PanelClick branch on it.
	 */
	private String mSetting;
	/**
	 * Latest seek bar value of the open adjustment panel, starting from the confirmed value;
	 * copied into mEntity only on confirm.
	 */
	private int mPendingValue;
	/**
	 * The base photo before GPU filters; crop and rotation start from it and replace it.
	 */
	private Bitmap mBitmap;
	/**
	 * Only checked for null: if either this or background is set, the saved path goes back to the
	 * caller.
	 */
	private String topic;
	private String background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gpuimage_filter);
		Intent intent = getIntent();
		topic = intent.getStringExtra("topic");
		background = intent.getStringExtra("Background");

		mGPUImageView = (GPUImageView) findViewById(R.id.gpuimage);
		mStickerView = (StickerView) findViewById(R.id.sticker_view);
		mCropImageView = (com.js.photosdk.crop.CropImageView) findViewById(R.id.crop_image);
		mRotateImageView = (RotateImageView) findViewById(R.id.rotate_image);
		rv_filter = (RecyclerView) findViewById(R.id.rv_filter);
		rv_pic_setting = (RecyclerView) findViewById(R.id.rv_pic_setting);
		rv_sticker = (RecyclerView) findViewById(R.id.rv_sticker);
		findViewById(R.id.bt_gpu_cancel).setOnClickListener(this);
		findViewById(R.id.bt_gpu_next).setOnClickListener(this);
		findViewById(R.id.tab_filter).setOnClickListener(this);
		findViewById(R.id.tab_setting).setOnClickListener(this);
		findViewById(R.id.tab_sticker).setOnClickListener(this);

		// The longer side is cut to at most 1280 pixels; a null path, missing file or non-image
		// gives null, and the screen closes with the cancel code before the filter chain is built.
		mBitmap = EditPhotoFiles.decodeSampled(intent.getStringExtra("ImagePath"));
		if (mBitmap == null) {
			Toast.makeText(this, R.string.gpu_load_fail, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCEL_EDIT, new Intent());
			finish();
			return;
		}
		mGPUImageView.setImage(mBitmap);
		// The filter chain is tied to the view it is first built on, so a new screen builds a new one.
		NiceImageFilter.destroyInstance();
		mNiceImageFilter = NiceImageFilter.getInstance(mGPUImageView);

		mFilterAdapter = new FilterRecyclerViewAdapter(this, mGPUImageView, null);
		mFilterAdapter.setOnItemClickListener(new FilterRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, String filterName, int p, boolean selected) {
				// A tap on an entry the adapter reports as selected is ignored.
				if (!selected) {
					selectFilter(p);
				}
			}
		});
		rv_filter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rv_filter.setAdapter(mFilterAdapter);

		PicSettingRecyclerViewAdapter settingAdapter = new PicSettingRecyclerViewAdapter();
		settingAdapter.setOnItemClickListener(new PicSettingRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, String name) {
				openSetting(name);
			}
		});
		rv_pic_setting.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rv_pic_setting.setAdapter(settingAdapter);

		rv_sticker.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		rv_sticker.setAdapter(new PicStirckerRecyclerViewAdapter(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A panel still showing is dismissed before the activity goes away.
		if (mPopWindow != null) {
			mPopWindow.dismiss();
		}
		// The next screen builds its own chain, so this one is dropped here.
		NiceImageFilter.destroyInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_gpu_cancel:
			setResult(RESULT_CANCEL_EDIT, new Intent());
			finish();
			break;
		case R.id.bt_gpu_next:
			saveAndGoOn();
			break;
		case R.id.tab_filter:
			showStrip(rv_filter);
			break;
		case R.id.tab_setting:
			showStrip(rv_pic_setting);
			break;
		case R.id.tab_sticker:
			showStrip(rv_sticker);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The code is set before super finishes the activity, so the back key and the cancel
		// button give the caller the same result.
		setResult(RESULT_CANCEL_EDIT, new Intent());
		super.onBackPressed();
	}

	/**
	 * Exactly one strip ends up visible; passing any other view hides all three.
	 */
	private void showStrip(RecyclerView strip) {
		rv_filter.setVisibility(strip == rv_filter ? View.VISIBLE : View.GONE);
		rv_pic_setting.setVisibility(strip == rv_pic_setting ? View.VISIBLE : View.GONE);
		rv_sticker.setVisibility(strip == rv_sticker ? View.VISIBLE : View.GONE);
	}

	/**
	 * Entry 0 is the photo with the adjustments only; 1 to 13 are NiceImageFilter's presets, then
	 * 1977, Hefe and sepia, as GPUImageFilterTools names them.
	 */
	void selectFilter(int index) {
		mFilterAdapter.setSelectIndex(index);
		mFilterAdapter.notifyDataSetChanged();
		// Entry 0 rebuilds the chain from the confirmed adjustments in mEntity instead of a
		// preset.
		if (index == 0) {
			mNiceImageFilter.changeFilter(mEntity);
			return;
		}
		GPUImageFilter filter;
		// For example index 15 builds a new HeFeFilter, while index 5 goes to getNiceFilter as it
		// stands.
		switch (index) {
		case 14:
			filter = new N1977Filter();
			break;
		case 15:
			filter = new HeFeFilter();
			break;
		case 16:
			filter = new GPUImageSepiaFilter();
			break;
		default:
			filter = mNiceImageFilter.getNiceFilter(index, this);
			break;
		}
		// Each selection replaces the shown filter, and requestRender redraws the view with it.
		mNiceImageFilter.switchFilterTo(filter);
		mNiceImageFilter.requestRender();
	}

	/**
	 * Whatever the view renders now: a preset or the adjustment chain.
	 */
	GPUImageFilter getFilter() {
		return mGPUImageView.getFilter();
	}

	/**
	 * The live object, not a copy; a change made through it shows up the next time the chain is
	 * rebuilt from mEntity.
	 */
	FilterEntity getEntity() {
		return mEntity;
	}

	/**
	 * Opens the setting panel for one entry of PicSettingList, by its label.
	 */
	void openSetting(String name) {
		GPUImageFilter filter;
		int value;
		// Each adjustment label maps to one filter of the shared chain and to its confirmed value
		// in mEntity; the crop and rotation labels branch off, and any other label only shows a
		// toast.
		if ("亮度".equals(name)) {
			filter = mNiceImageFilter.mGPUImageBrightnessFilter;
			value = mEntity.bright;
		} else if ("对比度".equals(name)) {
			filter = mNiceImageFilter.mGPUImageContrastFilter;
			value = mEntity.contrast;
		} else if ("高光".equals(name)) {
			filter = mNiceImageFilter.mGPUImageExposureFilter;
			value = mEntity.exposure;
		} else if ("饱和度".equals(name)) {
			filter = mNiceImageFilter.mGPUImageSaturationFilter;
			value = mEntity.saturation;
		} else if ("暗角".equals(name)) {
			filter = mNiceImageFilter.mGPUImageVignetteFilter;
			value = mEntity.vignette;
		} else if ("锐度".equals(name)) {
			filter = mNiceImageFilter.mGPUImageSharpenFilter;
			value = mEntity.sharp;
		} else if ("色温".equals(name)) {
			filter = mNiceImageFilter.mGPUImageSepiaFilter;
			value = mEntity.sepia;
		} else if ("裁剪".equals(name) || "旋转".equals(name)) {
			openCropOrRotation("裁剪".equals(name));
			return;
		} else {
			Toast.makeText(this, R.string.gpu_not_supported, Toast.LENGTH_SHORT).show();
			return;
		}
		// Adjustments work on the shared chain, so a preset filter gives way to it.
		mFilterAdapter.setSelectIndex(0);
		mFilterAdapter.notifyDataSetChanged();
		// Rebuilds the chain from mEntity, so the preview starts from the confirmed values and not
		// from a preset.
		mNiceImageFilter.changeFilter(mEntity);
		mSetting = name;
		// Starts at the confirmed value, so confirming without moving the bar keeps it unchanged.
		mPendingValue = value;
		final GPUImageFilter adjusted = filter;
		mPopWindow = new PicSettingPopWindow(this, name, new TwoWaysSeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(TwoWaysSeekBar seekBar, int progress, boolean fromUser) {
				mPendingValue = progress;
				// Each drag step previews on that one filter only; mEntity stays untouched until
				// confirm.
				mNiceImageFilter.adjustFilter(adjusted, progress);
			}

			@Override
			public void onStartTrackingTouch(TwoWaysSeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(TwoWaysSeekBar seekBar) {
			}
		}, new PanelClick());
		// The bar opens at the confirmed value; a brightness confirmed at 30 reopens at 30.
		mPopWindow.setStart(value);
		mPopWindow.setLeft();
		showPanel();
	}

	/**
	 * Crop and rotation have no seek bar, so no change listener is passed; the panel is told its
	 * mode and which view to work on.
	 */
	private void openCropOrRotation(boolean crop) {
		mSetting = crop ? "裁剪" : "旋转";
		mPopWindow = new PicSettingPopWindow(this, mSetting, null, new PanelClick());
		mPopWindow.setCropFlag(crop);
		mPopWindow.setRotationFlag(!crop);
		if (crop) {
			// Loads the current base photo, so a crop or rotation confirmed earlier carries over.
			mCropImageView.setImageBitmap(mBitmap);
			mPopWindow.setCropImage(mCropImageView);
			mCropImageView.setVisibility(View.VISIBLE);
		} else {
			mRotateImageView.setImageBitmap(mBitmap);
			mPopWindow.setRationImage(mRotateImageView);
			mRotateImageView.setVisibility(View.VISIBLE);
		}
		showPanel();
	}

	private void showPanel() {
		// Whichever panel was open, dismissing it hides both the crop and the rotate views, so
		// neither stays over the GPU view.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mCropImageView.setVisibility(View.GONE);
				mRotateImageView.setVisibility(View.GONE);
			}
		});
		mPopWindow.showAtLocation((View) findViewById(R.id.layout_gpu_root), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Confirm keeps the panel's change; cancel puts the confirmed adjustments back.
	 */
	private class PanelClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_makesure) {
				// Runs before mSetting is cleared below, because confirmSetting branches on it.
				confirmSetting();
			} else if ("裁剪".equals(mSetting) || "旋转".equals(mSetting)) {
				// Nothing was applied yet.
			} else {
				// Cancelling an adjustment rebuilds the chain from mEntity, which undoes the drag
				// preview.
				mNiceImageFilter.changeFilter(mEntity);
			}
			mSetting = null;
			mPopWindow.dismiss();
		}
	}

	private void confirmSetting() {
		// Crop and rotation take their bitmap from the view; each adjustment stores mPendingValue
		// in its mEntity field, where later panels and entry 0 read it.
		if ("裁剪".equals(mSetting)) {
			setPhoto(mCropImageView.getCroppedImage());
		} else if ("旋转".equals(mSetting)) {
			setPhoto(mRotateImageView.getRotatedBitmap());
		} else if ("亮度".equals(mSetting)) {
			mEntity.bright = mPendingValue;
		} else if ("对比度".equals(mSetting)) {
			mEntity.contrast = mPendingValue;
		} else if ("高光".equals(mSetting)) {
			mEntity.exposure = mPendingValue;
		} else if ("饱和度".equals(mSetting)) {
			mEntity.saturation = mPendingValue;
		} else if ("暗角".equals(mSetting)) {
			mEntity.vignette = mPendingValue;
		} else if ("锐度".equals(mSetting)) {
			mEntity.sharp = mPendingValue;
		} else if ("色温".equals(mSetting)) {
			mEntity.sepia = mPendingValue;
		}
	}

	private void setPhoto(Bitmap bitmap) {
		// A null result from the crop or rotate view leaves the current photo as it was.
		if (bitmap != null) {
			mBitmap = bitmap;
			mGPUImageView.setImage(bitmap);
		}
	}

	/**
	 * The photo as shown, with the stickers on it, saved as a JPEG.
	 */
	void saveAndGoOn() {
		// Captures what the GPU view renders, with the current filter, and lays the stickers over
		// it.
		Bitmap result = mStickerView.compose(mGPUImageView.capture());
		String path = EditPhotoFiles.save(result, "filter_");
		// On a write failure the screen stays open, so the user can try again.
		if (path == null) {
			Toast.makeText(this, R.string.gpu_save_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		// Either extra means the caller waits for a result; with neither, ReleaseActivity is
		// started with the path.
		if (topic != null || background != null) {
			Intent data = new Intent();
			data.putExtra("paths", path);
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent(this, ReleaseActivity.class);
			intent.putExtra("paths", path);
			startActivity(intent);
		}
		// Both branches close this screen.
		finish();
	}
}
