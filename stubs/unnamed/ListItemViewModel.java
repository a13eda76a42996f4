package unnamed;

import android.text.SpannedString;

/**
 * Replacement for AppLovin's list row model: its kind, texts and colours.
 */
public class ListItemViewModel {

    public final ListItemType type;
    protected SpannedString spannedText;
    protected SpannedString detailSpanned;
    protected int textColor;
    protected int detailTextColor;

    public ListItemViewModel(ListItemType type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return false;
    }

    public int getIconResId() {
        return 0;
    }

    public int getBadgeResId() {
        return 0;
    }
}
