/*
 * Applies a shader effect read from the hudson raw resource, which samples three extra textures
 * decoded from hudsonbackground.png, overlaymap.png and hudsonmap.png. onInit looks up the three
 * sampler uniforms and queues the bitmap uploads through runOnDraw. onDrawArraysPre binds the
 * stored texture names to units 3, 4 and 5 ahead of each draw, and onDestroy deletes them. The
 * texture fields hold -1 until the queued upload has run.
 */
package com.like.pelvibex.nice.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.gpu.GPUImageFilter;
import com.pelvibex.like.gpu.OpenGlUtils;

public class HudsonFilter extends GPUImageFilter {
	/**
	 * Uniform locations come from onInit. Texture names come from the queued upload and go back to
	 * -1 in onDestroy.
	 */
	private int filterInputTextureUniform2;
	private int filterSourceTexture2 = -1;
	private int filterInputTextureUniform3;
	private int filterSourceTexture3 = -1;
	private int filterInputTextureUniform4;
	private int filterSourceTexture4 = -1;

	public HudsonFilter()
	{
		// The vertex shader passes the position through unchanged and hands the xy texture
		// coordinate to the fragment shader as textureCoordinate.
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
				FileUtils.getRawFileString(R.raw.hudson, ApplicationController.getInstance().getApplicationContext()));
	}
	
	@Override
	public void onInit() {
		super.onInit();
		filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
		filterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
		filterInputTextureUniform4 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture4");
		final Context context = ApplicationController.getInstance().getApplicationContext();
		runOnDraw(new Runnable() {
			public void run() {
				int defaultTexture = 3;
				// Units 3, 4 and 5 are selected in turn, which leaves unit 5 active while the
				// three bitmaps are uploaded.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				filterSourceTexture2 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"hudsonbackground.png"), -1, false);
				filterSourceTexture3 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"overlaymap.png"), -1, false);
				filterSourceTexture4 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"hudsonmap.png"), -1, false);
			}});
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Under OpenGL ES rules, glDeleteTextures silently ignores names that have no texture
        // behind them.
        GLES20.glDeleteTextures(3, new int[]{
            		filterSourceTexture2,filterSourceTexture3,filterSourceTexture4                
            }, 0);
        filterSourceTexture2 = -1;
        filterSourceTexture3 = -1;
        filterSourceTexture4 = -1;
    }
    
    @Override
    protected void onDrawArraysPre() {
    	// bind texture2
		GLES20.glActiveTexture(GLES20. GL_TEXTURE3 );
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // A sampler uniform takes a texture unit index, not a texture name, so each value here
        // matches the unit activated just before it.
        GLES20.glUniform1i(filterInputTextureUniform2, 3 );
        
        // bind texture3
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3);
        GLES20.glUniform1i(filterInputTextureUniform3, 4);
        
        // bind texture4
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture4);
        GLES20.glUniform1i(filterInputTextureUniform4, 5);
    }
}
