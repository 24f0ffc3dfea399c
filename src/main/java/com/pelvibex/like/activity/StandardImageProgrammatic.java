/*
 * Shows one image, fetched from the URL passed under the photo extra, in a gesture-capable image
 * view on a screen with no title bar. onCreate adds a Volley image request to the shared
 * application queue; its listener sets the decoded bitmap into the view, and its error listener
 * shows the error message as a toast.
 */
package com.pelvibex.like.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.pelvibex.like.R;
import com.polites.android.GestureImageView;

/**
 * 图片放大效果
 */
public class StandardImageProgrammatic extends Activity {
	private static final String TAG = "StandardImageProgrammatic";
	private GestureImageView gesture_image;
	protected GestureImageView view;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Must be called before setContentView, because window features cannot be requested once
    	// the content is set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.double_image);
		Intent intent = getIntent();
		String photo = intent.getExtras().getString("photo");	
        gesture_image = (GestureImageView) findViewById(R.id.gesture_image);
        ApplicationController instance = ApplicationController.getInstance();
        RequestQueue queue = instance.getRequestQueue();
        // A max width and height of 0 make Volley decode the image at full size, in ARGB_8888.
        ImageRequest imageRequest = new ImageRequest( photo,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {
                    	gesture_image.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplication(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                queue.add(imageRequest);
	
	}
}
