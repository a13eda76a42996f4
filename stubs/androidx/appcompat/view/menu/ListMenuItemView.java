/*
 * Unlike AppCompat's row, this TextView shows only the item's title; icon, checkbox, shortcut and
 * enabled state are not applied, and forceShowIcon is only stored.
 */
package androidx.appcompat.view.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.MenuItem;
import unnamed.MenuItemView;

/**
 * Replacement for AppCompat's ListMenuItemView: a row showing the item's title, with a line above
 * it when it starts a new group.
 */
public class ListMenuItemView extends TextView implements MenuItemView.MenuItemViewCallback {

    public MenuItem item;
    public boolean groupDividerEnabled;
    public boolean forceShowIcon;
    public final Paint dividerPaint = new Paint();

    public ListMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setColor(0x1f000000);
    }

    @Override
    public void initialize(MenuItem item, int menuType) {
        this.item = item;
        setText(item.getTitle());
    }

    public void setGroupDividerEnabled(boolean enabled) {
        groupDividerEnabled = enabled;
        invalidate();
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (groupDividerEnabled) {
            canvas.drawRect(0, 0, getWidth(), 2, dividerPaint);
        }
    }
}
