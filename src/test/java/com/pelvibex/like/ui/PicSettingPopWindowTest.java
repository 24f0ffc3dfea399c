/*
 * Checks PicSettingPopWindow's rotation and crop-ratio controls by attaching a real
 * RotateImageView or CropImageView and clicking the buttons in the panel's content view.
 */
package com.pelvibex.like.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.RadioGroup;

import com.pelvibex.like.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicSettingPopWindowTest {

    @Test
    public void rotationButtonTurnsByQuarters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The panel is built with only its title; its other two arguments are null.
        PicSettingPopWindow panel = new PicSettingPopWindow(activity, "旋转", null, null);
        RotateImageView image = new RotateImageView(activity);
        image.setImageBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        panel.setRationImage(image);
        // Rotation mode must be switched on before the button is read; its visibility is checked
        // right after.
        panel.setRotationFlag(true);
        View button = panel.getContentView().findViewById(R.id.btn_rotation_90);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Each click turns a quarter counterclockwise, reported in the range above -180 up to 180.
        // The steps are 0 to -90, -90 to 180 (that is, -180), then 90, then 0 after four clicks.
        int[] expected = {-90, 180, 90, 0};
        for (int degrees : expected) {
            button.performClick();
            assertEquals(degrees, image.getDegrees());
        }
    }

    @Test
    public void ratioButtonsFixTheCropWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicSettingPopWindow panel = new PicSettingPopWindow(activity, "裁剪", null, null);
        com.js.photosdk.crop.CropImageView crop = new com.js.photosdk.crop.CropImageView(activity);
        crop.setImageBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        panel.setCropImage(crop);
        panel.setCropFlag(true);
        RadioGroup ratios = (RadioGroup) panel.getContentView().findViewById(R.id.crop_layout);

        // On a 400x400 image, 16:9 keeps the full width of 400 and gives a height of 400 × 9 / 16
        // = 225, allowing 1 pixel of tolerance.
        ratios.check(R.id.bt_16_9_crop);
        RectF window = crop.getActualCropRect();
        assertEquals(400f, window.width(), 1f);
        assertEquals(225f, window.height(), 1f);

        ratios.check(R.id.bt_defult_crop);
        // The default option lifts the fixed ratio, and the crop window goes back to the full
        // height of 400.
        assertEquals(400f, crop.getActualCropRect().height(), 1f);
    }
}
