package com.like.pelvibex.nice.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.gpu.GPUImageFilter;
import com.pelvibex.like.gpu.OpenGlUtils;

/**
 * Filter whose fragment shader, read from a raw resource, samples one extra image next to the
 * main input.
 */
public class InkwellFilter extends GPUImageFilter {
	private int filterInputTextureUniform2;
	private int filterSourceTexture2 = -1;

	public InkwellFilter()
	{
		super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
				FileUtils.getRawFileString(R.raw.inkwell, ApplicationController.getInstance().getApplicationContext()));
	}
	
	@Override
	public void onInit() {
		super.onInit();
		// Locations come from the program linked by super.onInit(). A name the shader does not use
		// gives -1.
		filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
		final Context context = ApplicationController.getInstance().getApplicationContext();
		// Uploads are queued with runOnDraw so they happen at the next draw, where GL calls are
		// valid. Until then the ids stay -1.
		runOnDraw(new Runnable() {
			public void run() {
				int defaultTexture = 3;
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTexture++);
				filterSourceTexture2 = OpenGlUtils.loadTexture(ImageUtils.decodeBitmapFromAsset(context,"inkwellmap.png"), -1, false);
			}});
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{
            		filterSourceTexture2
            }, 0);
        // Back to -1 so stale names are not reused after GL hands them out again.
        filterSourceTexture2 = -1;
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
    }
}
