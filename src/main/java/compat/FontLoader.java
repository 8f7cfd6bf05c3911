package compat;

import android.content.Context;
import android.graphics.Typeface;

public abstract class FontLoader {
    /**
     * Returns the typeface of a res/font resource.
     */
    public static Typeface load(Context context, int fontResId) {
        return context.getResources().getFont(fontResId);
    }
}
