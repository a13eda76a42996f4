package unnamed;

/**
 * Replacement for AppLovin's list item kinds.
 */
public enum ListItemType {
    SECTION, DETAIL
}
