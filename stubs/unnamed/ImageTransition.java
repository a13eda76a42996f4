package unnamed;

/**
 * Replacement for Glide's Transition: how a loaded resource is shown. This loader has none and
 * passes null.
 */
public interface ImageTransition<R> {
}
