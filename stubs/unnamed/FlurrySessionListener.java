package unnamed;

/**
 * Stand-in for Flurry's session listener.
 */
public interface FlurrySessionListener {
    void onSessionStarted();
}
