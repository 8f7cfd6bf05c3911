/*
 * Robolectric tests of the engine's touch handling and drawing: MultiTouchHandler is fed
 * hand-built MotionEvents and checked for scaled coordinates, pointer slots and reused event
 * objects, and AndroidGraphics draws into a small Bitmap whose pixels are read back.
 */
package app.android.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import framework.Input.TouchEvent;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    /**
     * Builds a MotionEvent with one pointer per x, y pair; an odd trailing value is ignored
     * because count rounds down.
     */
    public static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids start at 3, so a test can tell an id apart from its index.
            properties[i].id = i + 3;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesAreScaledAndKeptInPointerSlots() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The two floats scale x and y: 100 × 0.5 and 200 × 0.25 both give 50 below.
        MultiTouchHandler handler = new MultiTouchHandler(view, 0.5f, 0.25f);
        handler.onTouch(view, event(MotionEvent.ACTION_DOWN, 100, 200));
        List<TouchEvent> events = handler.drainTouchEvents();
        TouchEvent down = events.get(0);
        assertEquals(1, events.size());
        assertEquals(0, down.type);
        assertEquals(3, down.pointer);
        assertEquals(50, down.x);
        assertEquals(50, down.y);
        // Draining empties the queue, so a second drain with no new touches returns nothing.
        assertEquals(0, handler.drainTouchEvents().size());

        // Index 1 is packed into the action's pointer-index bits, so the second of the two
        // pointers is the one going down.
        handler.onTouch(view, event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 40, 80));
        events = handler.drainTouchEvents();
        assertEquals(1, events.size());
        // Only the new pointer's down is queued, and it reuses the object the first drain handed
        // out, now with id 4 and x = 40 × 0.5 = 20.
        assertSame(down, events.get(0));
        assertEquals(4, down.pointer);
        assertEquals(20, down.x);
        assertEquals(4, handler.touchId[1]);

        handler.onTouch(view, event(MotionEvent.ACTION_MOVE, 100, 200, 40, 80));
        assertEquals(2, handler.drainTouchEvents().size());
        // An up with one pointer queues an event of type 1 and clears both slots to -1.
        handler.onTouch(view, event(MotionEvent.ACTION_UP, 100, 200));
        assertEquals(1, ((TouchEvent) handler.drainTouchEvents().get(0)).type);
        assertEquals(-1, handler.touchId[0]);
        assertEquals(-1, handler.touchId[1]);
    }

    @Test
    public void clearDropsAlphaAndRectanglesStopBeforeTheirFarEdge() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        AndroidGraphics graphics = new AndroidGraphics(RuntimeEnvironment.getApplication().getAssets(), bitmap);
        graphics.clear(0x00336699);
        // Clearing with alpha 0 still yields an opaque pixel, so the colour's alpha is forced to
        // full.
        assertEquals(0xFF336699, bitmap.getPixel(0, 0));

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // With x 2 and width 5, pixels 2 and 5 turn red while 6 keeps the clear colour, so the
        // fill ends before x + width - 1 = 6.
        graphics.drawRect(2, 2, 5, 5, paint);
        assertEquals(Color.RED, bitmap.getPixel(2, 2));
        assertEquals(Color.RED, bitmap.getPixel(5, 5));
        assertEquals(0xFF336699, bitmap.getPixel(6, 6));
    }
}
