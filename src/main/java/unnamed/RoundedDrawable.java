/*
 * Paints a faint black rounded rectangle over the whole bounds, then the fill colour inset by the
 * shadow size, so the shadow shows as a ring around the card. The padding reserves the larger
 * shadow size.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A card background: a rounded fill inside a soft shadow band. The content is padded by the
 * shadow so it stays on the card.
 */
public class RoundedDrawable extends Drawable {

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float radius;
    public final float shadowSize;
    public final float maxShadowSize;

    public RoundedDrawable(Resources resources, ShapeBuilder shape, float radius, float shadowSize, float maxShadowSize) {
        this.radius = radius;
        this.shadowSize = shadowSize;
        // Never below shadowSize, so the padding always covers the drawn shadow band.
        this.maxShadowSize = Math.max(shadowSize, maxShadowSize);
        fillPaint.setColor(shape.color);
        // An alpha of 40 out of 255 keeps the shadow faint.
        shadowPaint.setColor(Color.argb(40, 0, 0, 0));
    }

    @Override
    public void draw(Canvas canvas) {
        // A new RectF on each draw keeps the inset below from changing the drawable's own bounds.
        RectF bounds = new RectF(getBounds());
        // The outer radius grows by the shadow size so the band keeps an even width at the
        // corners: radius 8 and shadow 4 give 12 outside and 8 inside.
        canvas.drawRoundRect(bounds, radius + shadowSize, radius + shadowSize, shadowPaint);
        bounds.inset(shadowSize, shadowSize);
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Rounded up to whole pixels, so a shadow of 2.5 pads 3.
        int inset = (int) Math.ceil(maxShadowSize);
        padding.set(inset, inset, inset, inset);
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        // Scales the shadow against its own base of 40: alpha 255 gives 40 and 128 gives 20.
        shadowPaint.setAlpha(alpha * 40 / 255);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the fill is filtered; the shadow keeps its black.
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shadow is partly transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
