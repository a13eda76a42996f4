package unnamed;

/**
 * Why a cloud sync was asked for.
 */
public enum SyncEvent {
    /**
     * Raised when the network connection changes.
     */
    NETWORK_CHANGED
}
