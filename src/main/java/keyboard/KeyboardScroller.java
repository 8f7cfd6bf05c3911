package keyboard;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

import app.android.engine.GameActivity;

/**
 * The floating keyboard as the game sees it, in render pixels. FloatingKeyboard lays out the same
 * rows with the same key size, scaled to device pixels.
 */
public class KeyboardScroller {
    public static final String[] ROWS = {"QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM\u232B"};
    public static final int COLUMNS = 10;
    /**
     * Set through FloatingKeyboard.setKeySize.
     */
    public static int keySize = 48;
    public int top;
    public List<TouchPoint> touchPoints = new ArrayList<>();

    /**
     * Puts the keyboard's top edge at y. Rows are centred, so shorter rows start half a key in
     * for each key they lack.
     */
    public void setTarget(int y) {
        top = y;
        touchPoints.clear();
        for (int row = 0; row < ROWS.length; row++) {
            int left = getLeft() + (COLUMNS - ROWS[row].length()) * keySize / 2;
            for (int i = 0; i < ROWS[row].length(); i++) {
                int x = left + i * keySize;
                touchPoints.add(new TouchPoint(new Rect(x, top + row * keySize, x + keySize, top + (row + 1) * keySize)));
            }
        }
    }

    public int getLeft() {
        return (GameActivity.getRenderWidth() - COLUMNS * keySize) / 2;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return getLeft() + COLUMNS * keySize;
    }

    public int getBottom() {
        return top + ROWS.length * keySize;
    }

    public List<TouchPoint> getTouchPoints() {
        return touchPoints;
    }
}
