/*
 * A touch listener that also hands out the events collected since the last drain.
 */
package app.android.engine;

import android.view.View;

import java.util.List;

public interface TouchHandler extends View.OnTouchListener {
    public List drainTouchEvents();
}
