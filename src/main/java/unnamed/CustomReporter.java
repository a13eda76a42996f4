package unnamed;

/**
 * The host's own report data. The SDK registers none, so nothing is added.
 */
public class CustomReporter {

    /**
     * Adds nothing to the report. A subclass may override this to add its own data.
     */
    public void collect(CrashSource source, Thread thread, Throwable throwable) {
    }
}
