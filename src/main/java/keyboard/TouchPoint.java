package keyboard;

import android.graphics.Rect;

/**
 * One key of the keyboard, in render pixels.
 */
public class TouchPoint {
    public final Rect bounds;

    public TouchPoint(Rect bounds) {
        this.bounds = bounds;
    }

    public Rect getBounds() {
        return bounds;
    }
}
