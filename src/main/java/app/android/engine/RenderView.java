/*
 * Runs the game loop on its own thread and shows the frame buffer on a surface. resume starts a
 * new thread and pause stops the loop and waits for it; they must alternate, since pause joins the
 * thread the last resume started. Each pass updates and renders the current screen, then scales
 * the frame buffer onto the whole surface.
 */
package app.android.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class RenderView extends SurfaceView implements Runnable {
    public GameActivity activity;
    public Bitmap frameBuffer;
    /**
     * Volatile so the loop sees the change made by pause on the UI thread.
     */
    public volatile boolean running = false;
    public SurfaceHolder holder;
    public Thread renderThread = null;

    public RenderView(GameActivity activity, Bitmap frameBuffer) {
        super(activity);
        this.activity = activity;
        this.frameBuffer = frameBuffer;
        this.holder = getHolder();
    }

    public void pause() {
        this.running = false;
        // Retries the join after an interrupt, so pause returns only once the thread has ended.
        while (true) {
            try {
                this.renderThread.join();
                return;
            } catch (InterruptedException e) {
            }
        }
    }

    public void resume() {
        this.running = true;
        this.renderThread = new Thread(this);
        renderThread.start();
    }


    /**
     * Drawing happens after update and render. deltaTime is in units of 10 ms, so a 16.7 ms frame
     * gives about 1.67. It is capped at 3.15, which is 31.5 ms.
     */
    @Override
    public void run() {
        float deltaTime;
        Rect dstRect = new Rect();
        long startTime = System.nanoTime();
        while (this.running) {
            // While the surface is not valid the loop spins without updating or drawing and the
            // clock keeps running, so the next delta hits the cap.
            if (this.holder.getSurface().isValid()) {
                deltaTime = ((float) (System.nanoTime() - startTime)) / 10000000.0f;
                startTime = System.nanoTime();
                if (deltaTime > 3.15f) {
                    deltaTime = 3.15f;
                }
                this.activity.getCurrentScreen().update(deltaTime);
                this.activity.getCurrentScreen().render(deltaTime);
                Canvas canvas = null;
                try {
                    canvas = this.holder.lockCanvas();
                    if (canvas != null) {
                        // With no dirty rect, the clip bounds cover the whole surface, so the
                        // 480-wide buffer is stretched to fill it.
                        canvas.getClipBounds(dstRect);
                        canvas.drawBitmap(this.frameBuffer, null, dstRect, null);

                    } else {
                        // A null canvas means the surface could not be locked; a short sleep keeps
                        // the loop from retrying at once.
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    if (canvas != null) {
                        this.holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }
}
