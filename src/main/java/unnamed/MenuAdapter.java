/*
 * Lists menu items for a list view, using either all visible items or only the non-action ones,
 * and leaves out the menu's expanded item. checkedPosition holds that item's index in the chosen
 * list, and getCount and getItem shift around it. It is recomputed on construction and on each
 * notifyDataSetChanged.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    /**
     * -1 when no expanded item is in the list.
     */
    private int checkedPosition = -1;
    private boolean forceShowIcon;
    private final LayoutInflater inflater;
    private final int itemLayout;
    MenuBuilder menu;
    private final boolean useExpandedItems;

    public MenuAdapter(MenuBuilder menuBuilder, LayoutInflater layoutInflater, boolean useExpandedItems, int itemLayout) {
        this.useExpandedItems = useExpandedItems;
        this.inflater = layoutInflater;
        this.menu = menuBuilder;
        this.itemLayout = itemLayout;
        updateCheckedPosition();
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        this.forceShowIcon = forceShowIcon;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        ArrayList<MenuItem> nonActionItems = this.useExpandedItems ? this.menu.getVisibleItems() : this.menu.getNonActionItems();
        // One fewer than the list size while an item is hidden; for 5 items with the expanded one
        // at index 2, the count is 4.
        return this.checkedPosition < 0 ? nonActionItems.size() : nonActionItems.size() - 1;
    }

    public MenuBuilder getMenu() {
        return this.menu;
    }

    @Override // android.widget.Adapter
    public MenuItem getItem(int position) {
        ArrayList<MenuItem> nonActionItems = this.useExpandedItems ? this.menu.getVisibleItems() : this.menu.getNonActionItems();
        int checked = this.checkedPosition;
        // skip the expanded item, which is not listed
        if (checked >= 0 && position >= checked) {
            // With the hidden item at 2, position 2 maps to list index 3, while position 1 stays
            // at 1.
            position++;
        }
        return nonActionItems.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(this.itemLayout, parent, false);
        }
        int groupId = getItem(position).getGroupId();
        int previousIndex = position - 1;
        // The first row has no row above it, so it takes its own group id and gets no divider.
        int previousGroupId = previousIndex >= 0 ? getItem(previousIndex).getGroupId() : groupId;
        ListMenuItemView listMenuItemView = (ListMenuItemView) convertView;
        // A divider appears only where the group id differs from the row above and the menu allows
        // group dividers.
        listMenuItemView.setGroupDividerEnabled(this.menu.isGroupDividerEnabled() && groupId != previousGroupId);
        // The same view is also cast to the item view callback, so the layout must inflate a view
        // implementing both types.
        MenuItemView.MenuItemViewCallback menuItemViewCallback = (MenuItemView.MenuItemViewCallback) convertView;
        if (this.forceShowIcon) {
            listMenuItemView.setForceShowIcon(true);
        }
        menuItemViewCallback.initialize(getItem(position), 0);
        return convertView;
    }

    /**
     * The position is searched in the same list the adapter shows, so the skip index matches it.
     */
    void updateCheckedPosition() {
        MenuItem expandedItem = this.menu.getExpandedItem();
        if (expandedItem != null) {
            ArrayList<MenuItem> visibleItems = this.useExpandedItems ? this.menu.getVisibleItems() : this.menu.getNonActionItems();
            int size = visibleItems.size();
            for (int i = 0; i < size; i++) {
                if (visibleItems.get(i) == expandedItem) {
                    this.checkedPosition = i;
                    return;
                }
            }
        }
        this.checkedPosition = -1;
    }

    @Override // android.widget.BaseAdapter
    public void notifyDataSetChanged() {
        // The index is refreshed before listeners are told, so their counts match the current
        // menu.
        updateCheckedPosition();
        super.notifyDataSetChanged();
    }
}
