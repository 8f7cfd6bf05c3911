package keyboard;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import app.android.engine.GameActivity;

/**
 * The on-screen keyboard that floats over the game. Its keys are KeyboardScroller's rows, in
 * device pixels; each press hands the key's label to the listener.
 */
public class FloatingKeyboard {
    public final Activity activity;
    public final KeyboardListener listener;
    public final LinearLayout view;
    /**
     * Device pixels per render pixel, the factor CrosswordView.toGridScale uses.
     */
    public final float scale;

    public FloatingKeyboard(Activity activity, KeyboardListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.view = new LinearLayout(activity);
        this.view.setOrientation(LinearLayout.VERTICAL);
        this.scale = activity.getResources().getDisplayMetrics().heightPixels / (float) GameActivity.getRenderHeight();
    }

    /**
     * keySize is in render pixels.
     */
    public void setKeySize(int keySize) {
        KeyboardScroller.keySize = keySize;
        int size = Math.round(keySize * scale);
        view.removeAllViews();
        for (String row : KeyboardScroller.ROWS) {
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            for (int i = 0; i < row.length(); i++) {
                final String label = row.substring(i, i + 1);
                Button key = new Button(activity);
                key.setText(label);
                key.setPadding(0, 0, 0, 0);
                key.setOnClickListener(v -> listener.onKeyPressed(label));
                rowLayout.addView(key, size, size);
            }
            view.addView(rowLayout, ViewGroup.LayoutParams.MATCH_PARENT, size);
        }
    }

    public void show() {
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Puts the keyboard's top edge at y device pixels; a y past the screen's bottom hides it.
     */
    public void onScroll(final int y) {
        activity.runOnUiThread(() -> view.setTranslationY(y));
    }
}
