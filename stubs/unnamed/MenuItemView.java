package unnamed;

/**
 * Replacement for AppCompat's MenuView.ItemView.
 */
public class MenuItemView {

    public interface MenuItemViewCallback {
        void initialize(MenuItem item, int menuType);
    }
}
