/*
 * Wraps a decoded bitmap together with the pixel format it was decoded in; width and height are
 * read from the bitmap each time they are asked for.
 */
package app.android.engine;

import android.graphics.Bitmap;

import framework.Graphics;
import framework.Pixmap;

public class AndroidPixmap implements Pixmap {
    public Bitmap bitmap;
    public Graphics.PixelFormat format;

    public AndroidPixmap(Bitmap bitmap, Graphics.PixelFormat format) {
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
