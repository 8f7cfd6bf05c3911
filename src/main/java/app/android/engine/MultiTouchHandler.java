/*
 * Turns raw touch events from a view into pooled TouchEvent records in render coordinates, and
 * tracks for each pointer slot whether it is down, its id and its last position. onTouch, on the
 * UI thread, appends to a pending list; drainTouchEvents returns the previous batch to the pool
 * and swaps in the pending one. Both methods lock on the handler, so the pending list is never
 * swapped while onTouch is filling it.
 */
package app.android.engine;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import framework.Input;
import framework.Pool;

public class MultiTouchHandler implements TouchHandler {
    /**
     * Filled by onTouch and moved into touchEvents by drainTouchEvents.
     */
    public List pendingEvents;
    /**
     * The batch last handed out; it is freed and refilled on the next drain, so callers must
     * finish with it before draining again.
     */
    public List touchEvents;
    public Pool touchEventPool;
    /**
     * These arrays are indexed by pointer index, not pointer id, for up to 10 pointers; touchId
     * holds -1 in a free slot.
     */
    public boolean[] isTouchDown = new boolean[10];
    public float scaleX;
    public float scaleY;
    public int[] touchId = new int[10];
    public int[] touchX = new int[10];
    public int[] touchY = new int[10];

    public MultiTouchHandler(View view, float scaleX, float scaleY) {
        Pool.PoolObjectFactory factory = new Pool.PoolObjectFactory() {
            @Override
            public Input.TouchEvent createObject() {
                return new Input.TouchEvent();
            }
        };
        this.touchEvents = new ArrayList();
        this.pendingEvents = new ArrayList();
        this.touchEventPool = new Pool(factory, 100);
        // Registers itself, so touches on the view call onTouch on the UI thread.
        view.setOnTouchListener(this);
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        synchronized (this) {
            // Low byte holds the action, the next byte the index of the pointer it applies to
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            int pointerIdx = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // Slots from pointerCount up to 9 are cleared, as those pointers are not in this
            // event.
            int pointerCount = event.getPointerCount();
            // Only the first 10 pointers are read; any beyond them produce no events.
            for (int i = 0; i < 10; i++) {
                if (i >= pointerCount) {
                    this.isTouchDown[i] = false;
                    this.touchId[i] = -1;
                } else {
                    int pointerId = event.getPointerId(i);
                    // A move reports every pointer. Down and up or cancel report only the pointer
                    // at pointerIdx.
                    if (event.getAction() == MotionEvent.ACTION_MOVE || i == pointerIdx) {
                        Input.TouchEvent touchEvent;
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:
                                // Type 0 marks a press; coordinates are scaled into render pixels
                                // and truncated, so x 100 with scale 0.444 becomes 44.
                                touchEvent = (Input.TouchEvent) this.touchEventPool.newObject();
                                touchEvent.type = 0;
                                touchEvent.pointer = pointerId;
                                int x = (int) (event.getX(i) * this.scaleX);
                                touchEvent.x = x;
                                this.touchX[i] = x;
                                int y = (int) (event.getY(i) * this.scaleY);
                                touchEvent.y = y;
                                this.touchY[i] = y;
                                this.isTouchDown[i] = true;
                                this.touchId[i] = pointerId;
                                this.pendingEvents.add(touchEvent);
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_POINTER_UP:
                                touchEvent = (Input.TouchEvent) this.touchEventPool.newObject();
                                // Type 1 marks a release or cancel, and the slot is freed by
                                // setting its id to -1.
                                touchEvent.type = 1;
                                touchEvent.pointer = pointerId;
                                int x2 = (int) (event.getX(i) * this.scaleX);
                                touchEvent.x = x2;
                                this.touchX[i] = x2;
                                int y2 = (int) (event.getY(i) * this.scaleY);
                                touchEvent.y = y2;
                                this.touchY[i] = y2;
                                this.isTouchDown[i] = false;
                                this.touchId[i] = -1;
                                this.pendingEvents.add(touchEvent);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                touchEvent = (Input.TouchEvent) this.touchEventPool.newObject();
                                // Type 2 marks a drag; one event is added for each pointer in the
                                // move.
                                touchEvent.type = 2;
                                touchEvent.pointer = pointerId;
                                int x3 = (int) (event.getX(i) * this.scaleX);
                                touchEvent.x = x3;
                                this.touchX[i] = x3;
                                int y3 = (int) (event.getY(i) * this.scaleY);
                                touchEvent.y = y3;
                                this.touchY[i] = y3;
                                this.isTouchDown[i] = true;
                                this.touchId[i] = pointerId;
                                this.pendingEvents.add(touchEvent);
                                break;
                        }
                    }
                }
            }
        }
        // Returns true so the view keeps delivering the rest of the gesture.
        return true;
    }

    @Override
    public List drainTouchEvents() {
        synchronized (this) {
            // Events from the previous batch go back to the pool first, since the caller has
            // finished with them once it drains again.
            int len = this.touchEvents.size();
            for (int i = 0; i < len; i++) {
                this.touchEventPool.free((Input.TouchEvent) this.touchEvents.get(i));
            }
            this.touchEvents.clear();
            // The pending events become the new batch and the pending list starts empty; with no
            // touches since the last call, the returned list is empty.
            this.touchEvents.addAll(this.pendingEvents);
            this.pendingEvents.clear();
        }
        // The same list object is returned on every call and read outside the lock; onTouch only
        // writes to the pending list.
        return this.touchEvents;
    }
}
