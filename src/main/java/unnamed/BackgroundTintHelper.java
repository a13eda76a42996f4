/*
 * Keeps a view's background tint in step with three sources and applies one of them to the current
 * background drawable. The sources are a tint list that DrawableTintManager ties to the background
 * resource id (the internal tint), a tint set through the setSupport* methods, and the view's own
 * platform background tint list and mode, which applyCompatTint reads back. loadFromAttributes
 * seeds these from XML. Every setter stores its state and then calls applySupportBackgroundTint,
 * which re-tints using the view's drawable state and chooses the source on each call.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class BackgroundTintHelper {
    /**
     * -1 means there is no known resource id. It is reset to -1 whenever a drawable is set
     * directly.
     */
    private int backgroundResId = -1;
    private final View view;
    private final DrawableTintManager tintManager;
    /**
     * Tint that the manager gives for backgroundResId. It is null when the manager has none, and
     * that null is what shouldApplyInternalTint tests on API 22 and above.
     */
    private TintState internalBackgroundTint;
    /**
     * Created by the first setSupport call and never cleared afterwards. From then on it wins over
     * the internal tint whenever the platform tint path is not taken.
     */
    private TintState backgroundTint;
    /**
     * Scratch state reused by applyCompatTint, so each apply does not allocate a new TintState.
     */
    private TintState compatTint;

    public BackgroundTintHelper(View view) {
        this.view = view;
        tintManager = DrawableTintManager.get();
    }

    /**
     * The TypedArray is recycled in finally, so it is released even if a lookup or a setter
     * throws.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray styledAttrs = view.getContext().obtainStyledAttributes(attrs, R.styleable.ViewBackgroundHelper,
                defStyleAttr, 0);
        try {
            if (styledAttrs.hasValue(R.styleable.ViewBackgroundHelper_android_background)) {
                backgroundResId = styledAttrs.getResourceId(R.styleable.ViewBackgroundHelper_android_background, -1);
                ColorStateList tint = tintManager.getTintList(view.getContext(), backgroundResId);
                if (tint != null) {
                    setInternalBackgroundTint(tint);
                }
            }
            if (styledAttrs.hasValue(R.styleable.ViewBackgroundHelper_backgroundTint)) {
                view.setBackgroundTintList(styledAttrs.getColorStateList(R.styleable.ViewBackgroundHelper_backgroundTint));
            }
            if (styledAttrs.hasValue(R.styleable.ViewBackgroundHelper_backgroundTintMode)) {
                view.setBackgroundTintMode(TintModeParser.parse(styledAttrs.getInt(R.styleable.ViewBackgroundHelper_backgroundTintMode, -1), null));
            }
        } finally {
            styledAttrs.recycle();
        }
    }

    public void setBackgroundResourceId(int resId) {
        backgroundResId = resId;
        // With no manager the internal tint is cleared rather than looked up.
        setInternalBackgroundTint(tintManager != null ? tintManager
                .getTintList(view.getContext(), resId) : null);
        applySupportBackgroundTint();
    }

    /**
     * A drawable set directly has no resource id, so the manager's tint no longer fits it and is
     * dropped. A tint set through setSupport* is kept.
     */
    public void onSetBackgroundDrawable(Drawable background) {
        backgroundResId = -1;
        setInternalBackgroundTint((ColorStateList) null);
        applySupportBackgroundTint();
    }

    public void setSupportBackgroundTintList(ColorStateList tint) {
        if (backgroundTint == null) {
            backgroundTint = new TintState();
        }
        backgroundTint.tintList = tint;
        backgroundTint.hasTintList = true;
        applySupportBackgroundTint();
    }

    public ColorStateList getSupportBackgroundTintList() {
        return backgroundTint != null ? backgroundTint.tintList : null;
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (backgroundTint == null) {
            backgroundTint = new TintState();
        }
        backgroundTint.tintMode = tintMode;
        backgroundTint.hasTintMode = true;
        applySupportBackgroundTint();
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return backgroundTint != null ? backgroundTint.tintMode : null;
    }

    public void applySupportBackgroundTint() {
        Drawable background = view.getBackground();
        if (background != null) {
            // On API 21 the view's own tint list and mode are always tried first; above 21 only
            // while an internal tint exists. If the view reports neither a list nor a mode,
            // applyCompatTint returns false and the code falls through.
            if (shouldApplyInternalTint() && applyCompatTint(background)) {
                return;
            }
            if (backgroundTint != null) {
                DrawableTintManager.tintDrawable(background, backgroundTint,
                        view.getDrawableState());
            } else if (internalBackgroundTint != null) {
                DrawableTintManager.tintDrawable(background,
                        internalBackgroundTint, view.getDrawableState());
            }
        }
    }

    /**
     * A non-null list reuses the existing TintState. Null drops the object entirely, so on API 22+
     * the platform-tint path stops being taken.
     */
    void setInternalBackgroundTint(ColorStateList tint) {
        if (tint != null) {
            if (internalBackgroundTint == null) {
                internalBackgroundTint = new TintState();
            }
            internalBackgroundTint.tintList = tint;
            internalBackgroundTint.hasTintList = true;
        } else {
            internalBackgroundTint = null;
        }
        applySupportBackgroundTint();
    }

    private boolean shouldApplyInternalTint() {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk > 21) {
            return internalBackgroundTint != null;
        } else if (sdk == 21) {
            // API 21 is always tinted manually
            return true;
        }
        // Below API 21 the platform tint is never consulted; only the support or internal tint is
        // applied.
        return false;
    }

    private boolean applyCompatTint(Drawable tintable) {
        if (compatTint == null) {
            compatTint = new TintState();
        }
        final TintState tintInfo = compatTint;
        // The flags below are only ever set to true here, so without this reset a list or mode
        // read on an earlier call would still count.
        tintInfo.clear();

        final ColorStateList tintList = view.getBackgroundTintList();
        if (tintList != null) {
            tintInfo.hasTintList = true;
            tintInfo.tintList = tintList;
        }

        final PorterDuff.Mode tintMode = view.getBackgroundTintMode();
        if (tintMode != null) {
            tintInfo.hasTintMode = true;
            tintInfo.tintMode = tintMode;
        }

        // Returning false lets applySupportBackgroundTint fall back to the support or internal
        // tint.
        if (!tintInfo.hasTintList && !tintInfo.hasTintMode) {
            return false;
        }

        DrawableTintManager.tintDrawable(tintable, tintInfo, view.getDrawableState());
        return true;
    }
}
