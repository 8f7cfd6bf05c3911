package app.android.engine;

import android.graphics.Bitmap;

import framework.Bitmap2;
import framework.Canvas2;

/**
 * Pairs a decoded bitmap with the pixel format it actually has. The size is always taken from the
 * bitmap.
 */
public class AndroidPixmap implements Bitmap2 {
    public Bitmap bitmap;
    public Canvas2.PixelFormat format;

    public AndroidPixmap(Bitmap bitmap, Canvas2.PixelFormat format) {
        this.bitmap = bitmap;
        this.format = format;
    }

    @Override
    public int getWidth() {
        return this.bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return this.bitmap.getHeight();
    }

}
