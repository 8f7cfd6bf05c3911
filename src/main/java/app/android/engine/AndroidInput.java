/*
 * Exposes touch input by attaching a multi-touch handler to the view, which scales touches into
 * render coordinates and hands out the events gathered since the last call.
 */
package app.android.engine;

import android.content.Context;
import android.view.View;

import java.util.List;

import framework.Input;

public class AndroidInput implements Input {
    public TouchHandler touchHandler;

    public AndroidInput(Context context, View view, float scaleX, float scaleY) {
        this.touchHandler = new MultiTouchHandler(view, scaleX, scaleY);
    }

    @Override
    public List getTouchEvents() {
        return this.touchHandler.drainTouchEvents();
    }
}
