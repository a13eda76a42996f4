/*
 * Caches one GameLogger per name in a static map and builds it on the first request, under the
 * class lock.
 */
package unnamed;

import java.util.HashMap;

/**
 * One GameLogger per name.
 */
public class LoggerFactory {

    public static final HashMap<String, GameLogger> loggers = new HashMap<>();

    public static synchronized GameLogger getLogger(String name) {
        GameLogger logger = loggers.get(name);
        if (logger == null) {
            logger = new GameLogger(name);
            loggers.put(name, logger);
        }
        return logger;
    }

    /**
     * Returns the same shared instance as getLogger, not a fresh logger.
     */
    public static GameLogger create(String name) {
        return getLogger(name);
    }
}
