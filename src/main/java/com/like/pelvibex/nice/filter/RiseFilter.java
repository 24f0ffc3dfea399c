/*
 * Applies a shader effect read from the rise raw resource, which samples three extra textures
 * decoded from blackboard1024.png, overlaymap.png and risemap.png. onInit resolves the three
 * sampler uniforms and queues the uploads through runOnDraw. onDrawArraysPre binds the stored
 * texture names to units 3, 4 and 5 before each draw, and onDestroy deletes the three textures.
 * The texture fields start at -1 and return to -1 after deletion.
 */
package com.like.pelvibex.nice.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.gpu.GPUImageFilter;
import com.pelvibex.like.gpu.OpenGlUtils;

public class RiseFilter extends GPUImageFilter {
	private int filterInputTextureUniform2;
	private int filterSourceTexture2 = -1;
	private int filterInputTextureUniform3;
	private int filterSourceTexture3 = -1;
	private int filterInputTextureUniform4;
	private int filterSourceTexture4 = -1;

	public RiseFilter()
	{
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
				FileUtils.getRawFileString(R.raw.rise, ApplicationController.getInstance().getApplicationContext()));
	}
	
	@Override
	public void onInit() {
		super.onInit();
		// If the shader lacks one of these sampler names, glGetUniformLocation returns -1, and
		// OpenGL ES ignores the matching glUniform1i call.
		filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
		filterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
		filterInputTextureUniform4 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture4");
		final Context context = ApplicationController.getInstance().getApplicationContext();
		runOnDraw(new Runnable() {
			public void run() {
				int defaultTexture = 3;
				// defaultTexture steps from 3 to 5, which leaves unit 5 active when the bitmaps
				// are uploaded.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				filterSourceTexture2 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"blackboard1024.png"), -1, false);
				filterSourceTexture3 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"overlaymap.png"), -1, false);
				filterSourceTexture4 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"risemap.png"), -1, false);
			}});
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(3, new int[]{
            		filterSourceTexture2,filterSourceTexture3,filterSourceTexture4                
            }, 0);
        // Back to -1, the value the fields hold before any upload.
        filterSourceTexture2 = -1;
        filterSourceTexture3 = -1;
        filterSourceTexture4 = -1;
    }
    
    @Override
    protected void onDrawArraysPre() {
    	// bind texture2
		GLES20.glActiveTexture(GLES20. GL_TEXTURE3 );
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // The unit indices 3, 4 and 5 given to the samplers must stay in step with the GL_TEXTURE
        // units activated before each bind.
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
