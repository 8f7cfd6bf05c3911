/*
 * Exposes only the size of an image that Graphics.loadBitmap returns.
 */
package framework;

public interface Pixmap {
    public int getWidth();

    public int getHeight();
}
