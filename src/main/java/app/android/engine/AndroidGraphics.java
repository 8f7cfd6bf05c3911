/*
 * Draws into an off-screen frame buffer through one Canvas wrapped around it, so every draw call
 * changes that bitmap, which getBitmap returns for display. Asset bitmaps are decoded in a
 * requested pixel format and wrapped as pixmaps that record the format actually obtained. Calls
 * that take a colour reuse one shared Paint, setting it before each draw; the rest draw with the
 * caller's Paint.
 */
package app.android.engine;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.IOException;
import java.io.InputStream;

import framework.Graphics;
import framework.Pixmap;

public class AndroidGraphics implements Graphics {
    public AssetManager assets;
    public Rect clipRect = new Rect();
    public Bitmap frameBuffer;
    public Paint paint;
    public Rect dstRect = new Rect();
    public Canvas canvas;

    public AndroidGraphics(AssetManager assets, Bitmap frameBuffer) {
        this.assets = assets;
        this.frameBuffer = frameBuffer;
        this.canvas = new Canvas(frameBuffer);
        this.paint = new Paint();
    }

    @Override
    public Pixmap loadBitmap(String fileName, Graphics.PixelFormat format) {
        Bitmap.Config config;
        // Maps the requested format to a decode config; any other value, including ARGB8888 or
        // null, asks for ARGB_8888.
        if (format == Graphics.PixelFormat.RGB565) {
            config = Bitmap.Config.RGB_565;
        } else if (format == Graphics.PixelFormat.ARGB4444) {
            config = Bitmap.Config.ARGB_4444;
        } else {
            config = Bitmap.Config.ARGB_8888;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        InputStream in = null;
        Bitmap bitmap;
        try {
            in = this.assets.open(fileName);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null rather than throwing when the data cannot be decoded, so
            // that case becomes the same failure as an open error.
            if (bitmap == null) {
                throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'");
            }
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load bitmap from asset '" + fileName + "'");
        } finally {
            // The stream is closed on every path; a failure while closing is ignored, as the
            // bitmap is already decoded or the load has already failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                }
            }
        }
        Graphics.PixelFormat f;
        // The preferred config is only a hint to the decoder, so the pixmap's format is read back
        // from the decoded bitmap instead of copied from the request.
        if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
            f = Graphics.PixelFormat.RGB565;
        } else if (bitmap.getConfig() == Bitmap.Config.ARGB_4444) {
            f = Graphics.PixelFormat.ARGB4444;
        } else {
            f = Graphics.PixelFormat.ARGB8888;
        }
        return new AndroidPixmap(bitmap, f);
    }

    @Override
    public void clear(int color) {
        // Splits the packed colour into its red, green and blue bytes and drops alpha; 0xFF336699
        // gives 0x33, 0x66 and 0x99.
        this.canvas.drawRGB((16711680 & color) >> 16, (65280 & color) >> 8, color & 255);
    }

    @Override
    public void drawWrappedText(String text, int width, float x, float y, Paint paint) {
        TextPaint tp = new TextPaint();
        tp.set(paint);
        // Lines break to fit width pixels, with normal alignment, single spacing and no extra
        // padding; the canvas is translated so the layout's top-left lands at (x, y), then
        // restored so later draws are not shifted.
        StaticLayout textBox = new StaticLayout(text, tp, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);
        this.canvas.save();
        this.canvas.translate(x, y);
        textBox.draw(this.canvas);
        this.canvas.restore();
    }

    @Override
    public void drawPath(Path path, Paint paint) {
        this.canvas.drawPath(path, paint);
    }

    @Override
    public void drawBitmap(Pixmap pixmap, int x, int y) {
        this.canvas.drawBitmap(((AndroidPixmap) pixmap).bitmap, x, y, null);
    }

    @Override
    public void drawText(String text, int x, int y, Paint paint) {
        this.canvas.drawText(text, x, y, paint);
    }

    @Override
    public void drawLine(int x, int y, int x2, int y2, int color) {
        this.paint.setColor(color);
        this.canvas.drawLine(x, y, x2, y2, this.paint);
    }

    @Override
    public void drawRect(int x, int y, int width, int height, Paint paint) {
        // Right and bottom sit width - 1 and height - 1 past the origin, so a 10 by 10 rect at (0,
        // 0) spans 0 to 9.
        this.canvas.drawRect(x, y, x + width - 1, y + height - 1, paint);
    }

    @Override
    public void drawFillRect(int x, int y, int width, int height, int color) {
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);
        this.canvas.drawRect(x, y, x + width - 1, y + height - 1, this.paint);
    }

    @Override
    public Bitmap getBitmap() {
        return this.frameBuffer;
    }
}
