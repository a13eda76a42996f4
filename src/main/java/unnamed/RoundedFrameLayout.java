/*
 * A FrameLayout whose background is set at construction to a white rounded drawable. The corner
 * radius comes from a dimension resource, and two 4 dp values are converted to pixels.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.FrameLayout;

public class RoundedFrameLayout extends FrameLayout {
    public RoundedFrameLayout(Context context) {
        super(context);
        Resources resources = context.getResources();
        int corner = resources.getDimensionPixelSize(ResIds.DimenIds.common_corner_radius);
        RoundedDrawable backgroundDrawable = new RoundedDrawable(resources,new ShapeBuilder(Color.WHITE).setCornerRadius(corner),corner, DensityUtils.dpToPx(context,4.0F),DensityUtils.dpToPx(context,4.0F));
        setBackgroundDrawable(backgroundDrawable);
    }


}
