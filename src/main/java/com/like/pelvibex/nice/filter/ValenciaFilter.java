/*
 * Runs a GPU filter whose fragment shader comes from the valencia raw resource and samples two
 * extra images from assets. After the base class has built the program, onInit looks up both
 * sampler uniforms and queues the uploads. Before each draw, onDrawArraysPre binds the textures to
 * units 3 and 4, and onDestroy deletes them and resets the ids to -1.
 */
package com.like.pelvibex.nice.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.gpu.GPUImageFilter;
import com.pelvibex.like.gpu.OpenGlUtils;

public class ValenciaFilter extends GPUImageFilter {
	private int filterInputTextureUniform2;
	private int filterSourceTexture2 = -1;
	private int filterInputTextureUniform3;
	private int filterSourceTexture3 = -1;

	public ValenciaFilter()
	{
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
				FileUtils.getRawFileString(R.raw.valencia, ApplicationController.getInstance().getApplicationContext()));
	}
	
	@Override
	public void onInit() {
		super.onInit();
		// getProgram is only valid after super.onInit; a name the shader lacks gives location -1,
		// which glUniform1i ignores.
		filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
		filterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
		final Context context = ApplicationController.getInstance().getApplicationContext();
		// Uploads are queued with runOnDraw so they happen at the next draw, where GL calls are
		// valid. Until then the ids stay -1.
		runOnDraw(new Runnable() {
			public void run() {
				int defaultTexture = 3;
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				// valenciamap goes to unit 3 and valenciagradientmap to unit 4 in onDrawArraysPre;
				// a missing asset makes decodeBitmapFromAsset return null.
				filterSourceTexture2 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"valenciamap.png"), -1, false);
				filterSourceTexture3 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"valenciagradientmap.png"), -1, false);
			}});
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The count 2 must match the array length; the ids are then reset so the fields again read
        // as not uploaded.
        GLES20.glDeleteTextures(2, new int[]{
            		filterSourceTexture2,filterSourceTexture3
            }, 0);
        filterSourceTexture2 = -1;
        filterSourceTexture3 = -1;
    }
    
    /**
     * The extra images sit on units 3 upwards. Each glUniform1i value must equal the unit made
     * active before its bind.
     */
    @Override
    protected void onDrawArraysPre() {
        // bind texture2
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
        
        // bind texture3
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3);
        GLES20.glUniform1i(filterInputTextureUniform3, 4);
    }
}
