/*
 * Renders a GPU image filter with a pass-through vertex shader and a fragment shader read from the
 * raw resource amaro, plus three lookup images. onInit finds the sampler uniforms and hands the
 * bitmap uploads to runOnDraw. onDrawArraysPre binds the loaded textures on units 3 to 5 before
 * each draw, and onDestroy deletes them, so all three steps share the texture fields.
 */
package com.like.pelvibex.nice.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.gpu.GPUImageFilter;
import com.pelvibex.like.gpu.OpenGlUtils;

public class AmaroFilter extends GPUImageFilter {
    private int filterSourceTexture2 = -1;
    private int filterSourceTexture3 = -1;
    private int filterSourceTexture4 = -1;
    private int filterInputTextureUniform2;
    private int filterInputTextureUniform3;
    private int filterInputTextureUniform4;

    public AmaroFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                FileUtils.getRawFileString(R.raw.amaro, ApplicationController.getInstance().getApplicationContext()));
    }

    @Override
    public void onInit() {
        super.onInit();
        // These lookups run against getProgram() after super.onInit(). Each name must match a
        // sampler declared in the amaro shader source.
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(),"inputImageTexture2");
        filterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(),"inputImageTexture3");
        filterInputTextureUniform4 = GLES20.glGetUniformLocation(getProgram(),"inputImageTexture4");

        final Context context = ApplicationController.getInstance().getApplicationContext();
        runOnDraw(new Runnable() {
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                // Only the last selection, GL_TEXTURE5, stays active, so the uploads below happen
                // with that unit selected.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5);

                filterSourceTexture2 = OpenGlUtils.loadTexture
                        (ImageUtils.decodeBitmapFromAsset(context, "blackboard1024.png"), -1, false);

                filterSourceTexture3 = OpenGlUtils.loadTexture
                        (ImageUtils.decodeBitmapFromAsset(context, "overlaymap.png"), -1, false);

                filterSourceTexture4 = OpenGlUtils.loadTexture
                        (ImageUtils.decodeBitmapFromAsset(context, "amaromap.png"), -1, false);
            }
        });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The count 3 must equal the array length. The fields are then reset to -1 so a later bind
        // does not reuse a deleted name.
        GLES20.glDeleteTextures(3, new int[]{filterSourceTexture2,filterSourceTexture3,filterSourceTexture4}, 0);
        filterSourceTexture2 = -1;
        filterSourceTexture3 = -1;
        filterSourceTexture4 = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        // Each sampler gets the unit index it was bound on: texture 2 on unit 3, texture 3 on unit
        // 4, texture 4 on unit 5. If a number differs, the shader samples the wrong image.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3);
        GLES20.glUniform1i(filterInputTextureUniform3, 4);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture4);
        GLES20.glUniform1i(filterInputTextureUniform4, 5);
    }
}
