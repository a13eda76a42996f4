/*
 * Host-side hooks for fetching notification resources by style and opening URLs or links.
 */
package unnamed;

public interface XappBridge {

    NotificationInfo getNotifyResources(int style);

    void loadUrlByLiteBrowser(String url, String from);

    void openXapplink(String linkUrl);

}
