/*
 * Draws a GPU image filter using the fragment shader stored in the raw resource hefe together with
 * five lookup images. onInit fetches five sampler locations and passes the asset uploads to
 * runOnDraw instead of performing them immediately. onDrawArraysPre binds the resulting textures
 * to units 3 to 7 before each draw, and onDestroy deletes them. The bind step reads the fields the
 * deferred upload writes, so it binds -1 until that upload has happened.
 */
package com.like.pelvibex.nice.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.pelvibex.like.R;
import com.pelvibex.like.activity.ApplicationController;
import com.pelvibex.like.gpu.GPUImageFilter;
import com.pelvibex.like.gpu.OpenGlUtils;

public class HeFeFilter extends GPUImageFilter {
    /**
     * These are texture names created by OpenGlUtils.loadTexture; -1 marks none loaded, both
     * initially and after onDestroy.
     */
    private int filterSourceTexture2 = -1;
    private int filterSourceTexture3 = -1;
    private int filterSourceTexture4 = -1;
    private int filterSourceTexture5 = -1;
    private int filterSourceTexture6 = -1;

    /**
     * These are locations of the inputImageTexture2 to 6 samplers. A missing uniform gives -1, and
     * GL ignores glUniform1i calls made with that location.
     */
    private int filterInputTextureUniform2;
    private int filterInputTextureUniform3;
    private int filterInputTextureUniform4;
    private int filterInputTextureUniform5;
    private int filterInputTextureUniform6;


    public HeFeFilter() {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                FileUtils.getRawFileString(R.raw.hefe, ApplicationController.getInstance().getApplicationContext()));
    }


    @Override
    public void onInit() {
        super.onInit();
        // Queried through getProgram() after super.onInit(). Each name must appear in the hefe
        // shader text.
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(),"inputImageTexture2");
        filterInputTextureUniform3 = GLES20.glGetUniformLocation(getProgram(),"inputImageTexture3");
        filterInputTextureUniform4 = GLES20.glGetUniformLocation(getProgram(),"inputImageTexture4");
        filterInputTextureUniform5 = GLES20.glGetUniformLocation(getProgram(),"inputImageTexture5");
        filterInputTextureUniform6 = GLES20.glGetUniformLocation(getProgram(),"inputImageTexture6");

        final Context context = ApplicationController.getInstance().getApplicationContext();
        runOnDraw(new Runnable() {
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
                // Only the final call takes effect, leaving GL_TEXTURE7 active while the five
                // bitmaps below are uploaded.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE7);

                filterSourceTexture2 = OpenGlUtils.loadTexture
                (ImageUtils.decodeBitmapFromAsset(context, "edgeburn.png"), -1, false);

                filterSourceTexture3 = OpenGlUtils.loadTexture
                        (ImageUtils.decodeBitmapFromAsset(context, "hefemap.png"), -1, false);

                filterSourceTexture4 = OpenGlUtils.loadTexture
                        (ImageUtils.decodeBitmapFromAsset(context, "hefegradientma.png"), -1, false);

                filterSourceTexture5 = OpenGlUtils.loadTexture
                        (ImageUtils.decodeBitmapFromAsset(context, "hefesoftlight.png"), -1, false);

                filterSourceTexture6 = OpenGlUtils.loadTexture
                        (ImageUtils.decodeBitmapFromAsset(context, "hefemetal.png"), -1, false);
            }
        });


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The 5 passed here must equal the number of names listed. Resetting the fields afterwards
        // keeps later draws from binding deleted textures.
        GLES20.glDeleteTextures(5, new int[]{filterSourceTexture2,filterSourceTexture3,filterSourceTexture4,filterSourceTexture5,filterSourceTexture6}, 0);
        filterSourceTexture2 = -1;
        filterSourceTexture3 = -1;
        filterSourceTexture4 = -1;
        filterSourceTexture5 = -1;
        filterSourceTexture6 = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        // Each texture sits on the unit one above its suffix, for example filterSourceTexture4 on
        // GL_TEXTURE5 with sampler value 5. The value given to glUniform1i has to repeat that unit
        // number.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        GLES20.glUniform1i(filterInputTextureUniform2, 3);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture3);
        GLES20.glUniform1i(filterInputTextureUniform3, 4);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture4);
        GLES20.glUniform1i(filterInputTextureUniform4, 5);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture5);
        GLES20.glUniform1i(filterInputTextureUniform5, 6);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE7);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture6);
        GLES20.glUniform1i(filterInputTextureUniform6, 7);
    }
}
