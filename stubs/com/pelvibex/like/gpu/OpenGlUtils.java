// Stands in for the vendored GPUImage GL renderer's GL helpers: no GL runs here, so loadTexture
// only hands out the next texture id from a counter.
package com.pelvibex.like.gpu;

import android.graphics.Bitmap;

public class OpenGlUtils {
    public static final int NO_TEXTURE = -1;

    private static int sNextTexture = 1;

    /**
     * Gives a new id, or usedTexId when it names a texture already (the image is then replaced
     * in place). A null image gives NO_TEXTURE.
     */
    public static synchronized int loadTexture(final Bitmap img, final int usedTexId, final boolean recycle) {
        if (img == null) {
            return NO_TEXTURE;
        }
        int id = usedTexId == NO_TEXTURE ? sNextTexture++ : usedTexId;
        if (recycle) {
            img.recycle();
        }
        return id;
    }
}
