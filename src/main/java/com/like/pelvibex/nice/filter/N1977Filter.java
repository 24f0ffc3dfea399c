/*
 * Applies a shader effect read from the n1977 raw resource, which samples two extra textures
 * decoded from Aden.png and Fade.png. Uniform locations are found in onInit, and the bitmap
 * uploads are queued through runOnDraw. onDrawArraysPre binds the stored texture names to units 3
 * and 4 before each draw, and onDestroy deletes them.
 */
package com.like.pelvibex.nice.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.gpu.GPUImageFilter;
import com.pelvibex.like.gpu.OpenGlUtils;

public class N1977Filter extends GPUImageFilter {
	private int filterInputTextureUniform2;
	private int filterSourceTexture2 = -1;
	private int filterInputTextureUniform3;
	private int filterSourceTexture3 = -1;

	public N1977Filter()
	{
		// The fragment shader source is read from a raw resource at construction time, through the
		// application context singleton.
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
				FileUtils.getRawFileString(R.raw.n1977, ApplicationController.getInstance().getApplicationContext()));
	}
	
	@Override
	public void onInit() {
		super.onInit();
		filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
		filterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
		final Context context = ApplicationController.getInstance().getApplicationContext();
		runOnDraw(new Runnable() {
			public void run() {
				int defaultTexture = 3;
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				filterSourceTexture2 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"Aden.png"), -1, false);
				filterSourceTexture3 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"Fade.png"), -1, false);
			}});
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Names still at -1, as when no upload ran, have no texture behind them, and OpenGL ES
        // ignores such names here. The fields are then reset to -1.
        GLES20.glDeleteTextures(2, new int[]{
        		filterSourceTexture2,
        		filterSourceTexture3                
            }, 0);
        filterSourceTexture2 = -1;
        filterSourceTexture3 = -1;
    }
    
    @Override
    protected void onDrawArraysPre() {
    	GLES20.glActiveTexture(GLES20. GL_TEXTURE3 );
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // Each uniform is set to the unit index, 3 or 4, on which its texture was bound.
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3);
        GLES20.glUniform1i(filterInputTextureUniform3, 4);
    }
}
