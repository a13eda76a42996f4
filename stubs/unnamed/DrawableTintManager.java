package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Replacement for AppCompat's AppCompatDrawableManager as BackgroundTintHelper uses it. It knows no
 * built-in tints for resources; tintDrawable applies a tint to a drawable for its state.
 */
public class DrawableTintManager {

    public static final DrawableTintManager instance = new DrawableTintManager();

    public static DrawableTintManager get() {
        return instance;
    }

    public ColorStateList getTintList(Context context, int resId) {
        return null;
    }

    /**
     * With a list or a mode, filters the drawable by the list's colour for the state (SRC_IN
     * without a mode); with neither, removes any filter.
     */
    public static void tintDrawable(Drawable drawable, TintState tint, int[] state) {
        if (tint.hasTintList || tint.hasTintMode) {
            // Without a list this filters by colour 0; AppCompat then sets no filter.
            int color = tint.hasTintList && tint.tintList != null ? tint.tintList.getColorForState(state, 0) : 0;
            drawable.setColorFilter(new PorterDuffColorFilter(color, tint.hasTintMode && tint.tintMode != null ? tint.tintMode : PorterDuff.Mode.SRC_IN));
        } else {
            drawable.clearColorFilter();
        }
    }
}
