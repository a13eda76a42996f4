package unnamed;

/**
 * Holds only the nested UpdateState, which has no members.
 */
public class UpdateHelpers {

    /**
     * Where an update stands, for a host's own notification.
     */
    public static class UpdateState {
    }
}
