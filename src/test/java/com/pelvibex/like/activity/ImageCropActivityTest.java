/*
 * Checks that each of the two crop screens, given a photo path in its start intent, answers a save
 * tap with RESULT_OK and the path of a square image. Each test writes a 400 by 200 PNG to a
 * temporary folder and builds the screen through Robolectric. It then clicks the confirm view and
 * reads the result intent's path back. A bounds-only decode of that file is enough to compare
 * width and height.
 */
package com.pelvibex.like.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvibex.like.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    /**
     * A new folder is made before each test and removed after it, so the fixed file name in
     * photo() never collides between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String photo() throws Exception {
        File photo = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // The source is 400 by 200, wider than tall, so a square crop has to drop width; the
        // confirm test expects the shorter side, 200, on both edges.
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return photo.getAbsolutePath();
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight without
        // allocating pixels, and its returned bitmap is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    @Test
    public void confirmReturnsTheSquareCropPath() throws Exception {
        Intent intent = new Intent().putExtra("camera_path", photo());
        // setup() takes the activity through create, start and resume, so the confirm button
        // exists before the click.
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();

        activity.findViewById(R.id.bt_crop_ok).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result intent carries the cropped file's path back under the same extra key that
        // brought the source in.
        BitmapFactory.Options crop = bounds(shadow.getResultIntent().getStringExtra("camera_path"));
        assertEquals(200, crop.outWidth);
        assertEquals(200, crop.outHeight);
    }

    /** The other crop screen's save writes the crop, then returns its path. */
    @Test
    public void cropImageSaveReturnsTheWrittenCrop() throws Exception {
        Intent intent = new Intent().putExtra("ImagePath", photo());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();

        activity.findViewById(R.id.save).performClick();

        // This screen's save finishes asynchronously, so the loop sleeps 10 ms and drains the main
        // looper up to 500 times, about five seconds, stopping once the activity is finishing.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        BitmapFactory.Options crop = bounds(shadow.getResultIntent().getStringExtra("ImagePath"));
        // Only squareness and a non-zero edge are checked here, not an exact size.
        assertEquals(crop.outWidth, crop.outHeight);
        assertTrue(crop.outWidth > 0);
    }
}
