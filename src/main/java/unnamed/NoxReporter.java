package unnamed;

/**
 * Where a host reports update logs; this SDK has none.
 */
public interface NoxReporter {
}
