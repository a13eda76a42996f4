package unnamed;

import java.util.ArrayList;

/**
 * Replacement for AppCompat's MenuBuilder: the items of a menu, which of them is expanded, and
 * whether groups are divided.
 */
public class MenuBuilder {

    public final ArrayList<MenuItem> items = new ArrayList<>();
    public MenuItem expandedItem;
    public boolean groupDividerEnabled;

    public MenuItem add(int groupId, CharSequence title) {
        MenuItem item = new MenuItem(groupId, title);
        items.add(item);
        return item;
    }

    public ArrayList<MenuItem> getVisibleItems() {
        ArrayList<MenuItem> visible = new ArrayList<>();
        for (MenuItem item : items) {
            if (item.visible) {
                visible.add(item);
            }
        }
        return visible;
    }

    /**
     * The visible items that do not show as actions.
     */
    public ArrayList<MenuItem> getNonActionItems() {
        // Uses each item's action flag as callers set it, whereas AppCompat's MenuBuilder first
        // recomputes which items are actions.
        ArrayList<MenuItem> nonAction = new ArrayList<>();
        for (MenuItem item : getVisibleItems()) {
            if (!item.action) {
                nonAction.add(item);
            }
        }
        return nonAction;
    }

    public MenuItem getExpandedItem() {
        return expandedItem;
    }

    public boolean isGroupDividerEnabled() {
        return groupDividerEnabled;
    }
}
