package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Replacement for AppCompat's TintInfo: a tint list and mode, and whether each was set.
 */
public class TintState {
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintList;
    public boolean hasTintMode;

    public void clear() {
        tintList = null;
        tintMode = null;
        hasTintList = false;
        hasTintMode = false;
    }
}
