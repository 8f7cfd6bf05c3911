/*
 * Loads images as Pixmaps in a requested pixel format and draws fills, plain and wrapped text,
 * paths, lines, rectangles and Pixmaps, all in render pixels.
 */
package framework;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws into the game's frame buffer, in render pixels.
 */
public interface Graphics {
    /**
     * The three formats a caller may ask for when loading a bitmap.
     */
    public static enum PixelFormat {
        RGB565, ARGB4444, ARGB8888
    }

    public Pixmap loadBitmap(String fileName, PixelFormat format);

    public void clear(int color);

    public void drawWrappedText(String text, int width, float x, float y, Paint paint);

    public void drawPath(Path path, Paint paint);

    public void drawBitmap(Pixmap bitmap, int x, int y);

    public void drawText(String text, int x, int y, Paint paint);

    public void drawLine(int x, int y, int x2, int y2, int color);

    public void drawRect(int x, int y, int width, int height, Paint paint);

    /**
     * Takes a plain colour int where drawRect takes a Paint.
     */
    public void drawFillRect(int x, int y, int width, int height, int color);

    public Bitmap getBitmap();
}
