package unnamed;

/**
 * An update notification a host may build itself; this SDK builds none.
 */
public class UpdateNotification {
}
