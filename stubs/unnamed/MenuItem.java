package unnamed;

/**
 * Replacement for AppCompat's menu item: its group, title, and whether it shows as an action.
 */
public class MenuItem {

    public final int groupId;
    public final CharSequence title;
    public boolean action;
    public boolean visible = true;

    public MenuItem(int groupId, CharSequence title) {
        this.groupId = groupId;
        this.title = title;
    }

    public int getGroupId() {
        return groupId;
    }

    public CharSequence getTitle() {
        return title;
    }
}
