/*
 * Declares tunable settings as objects that hold a key, optional bounds and a default, and read
 * their value on demand from the ConfigSource held by ConfigManager. Every read goes back to the
 * source, so a changed value takes effect on the next call. When the manager or its source is
 * null, the default is used. Time and int values are clamped into [min, max] after reading, and
 * boolean settings are stored as ints. The static fields at the bottom are the shared instances
 * that other code reads.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class CacheConfig {

    /**
     * min, max and defaultValue are all counted in unit; conversion to milliseconds or seconds
     * happens only after clamping.
     */
    public static class TimeConfig {
        public final String key;
        public final long min;
        public final long max;
        public final long defaultValue;
        public final TimeUnit unit;

        public TimeConfig(String key, long min, long max, long defaultValue, TimeUnit unit){
            this.key = key;
            this.min = min;
            this.max = max;
            this.defaultValue = defaultValue;
            this.unit = unit;
        }

        /**
         * The default passes through the same clamp as a source value. For pollInterval (0 to 30
         * minutes), a source value of 45 becomes 30, and getMillis then gives 1,800,000.
         */
        private long clampValue(){
            long value = defaultValue;
            ConfigManager manager = ConfigManager.getInstance();
            if(manager != null) {
                ConfigSource source = manager.getConfigSource();
                if(source != null) {
                    value  = source.getLongConfigVal(key, defaultValue);
                }
            }
            if(value > max) {
                value = max;
            } else if(value < min) {
                value = min;
            }
            return value;
        }

        public long getMillis() {
            // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing. For
            // weekCheckInterval's default of 168 hours it gives 604,800,000.
            return unit.toMillis(clampValue());
        }

        public long getSeconds() {
            // For dayTimer's default of 24 hours this gives 86,400. Converting from a smaller unit
            // truncates, so 1,500 ms would give 1.
            return unit.toSeconds(clampValue());
        }
    }

    /**
     * Same read-then-clamp flow as TimeConfig, but for a plain int with no unit.
     */
    public static class IntConfig{
        public final String key;
        public final int min;
        public final int max;
        public final int defaultValue;

        public IntConfig(String key, int min, int max, int defaultValue){
            this.key = key;
            this.min = min;
            this.max = max;
            this.defaultValue = defaultValue;
        }

        public int getValue(){
            int value = defaultValue;
            ConfigManager manager = ConfigManager.getInstance();
            if(manager != null) {
                ConfigSource source = manager.getConfigSource();
                if(source != null) {
                    value  = source.getIntConfigVal(key, defaultValue);
                }
            }
            // With retryLimit (1 to 10), a source value of 0 is raised to 1 and 25 is lowered to
            // 10.
            if(value > max){
                value = max;
            } else if(value < min){
                value = min;
            }
            return value;
        }
    }
    /**
     * Has no bounds; the value is read through the int getter.
     */
    public static class BoolConfig{
        public final String key;
        public final boolean defaultValue;

        public BoolConfig(String key, boolean defaultValue){
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean isEnabled(){
            boolean value = defaultValue;
            ConfigManager manager = ConfigManager.getInstance();
            if (manager != null) {
                ConfigSource source = manager.getConfigSource();
                if(source != null) {
                    // The boolean default is mapped to 1 or 0 for the lookup. Any non-zero result,
                    // such as 2 or -1, counts as enabled.
                    value = source.getIntConfigVal(key, defaultValue ? 1 : 0) != 0;
                }
            }
            return value;
        }
    }

    /**
     * The 0-minute minimum lets the source set a zero-length interval; the default is 1 minute.
     */
    public static TimeConfig pollInterval =  new TimeConfig("", 0, 30, 1, TimeUnit.MINUTES);
    public static IntConfig retryLimit = new IntConfig("", 1, 10, 2);
    /**
     * The range is 1 to 336 hours (two weeks), and the default of 168 hours is one week.
     */
    public static TimeConfig weekCheckInterval = new TimeConfig("", 1, 336, 24 * 7, TimeUnit.HOURS);
    public static TimeConfig dailyCheckInterval =new TimeConfig("", 1, 48, 24, TimeUnit.HOURS);
    public static TimeConfig hourlyInterval = new TimeConfig("", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig syncInterval = new TimeConfig("", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig shortSyncInterval =  new TimeConfig("", 0, 20, 5, TimeUnit.MINUTES);
    public static TimeConfig eightHourInterval = new TimeConfig("", 1, 24, 8, TimeUnit.HOURS);
    public static TimeConfig lateNightInterval =  new TimeConfig("", 60, 24 * 60, 60 * 8, TimeUnit.MINUTES);
    public static TimeConfig reminderInterval = new TimeConfig("", 60, 24 * 60, 60 * 8, TimeUnit.MINUTES);
    public static TimeConfig secondsInterval = new TimeConfig("", 1, 60, 5, TimeUnit.SECONDS);
    public static TimeConfig twoHourInterval =  new TimeConfig("", 30, 24 * 60, 120, TimeUnit.MINUTES);
    /**
     * The default equals the maximum, 2,880 minutes, so the source can only shorten this interval.
     */
    public static TimeConfig twoDayInterval = new TimeConfig("", 30, 24 * 60 * 2, 24 * 60 * 2, TimeUnit.MINUTES);
    public static TimeConfig weeklyInterval = new TimeConfig("", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig monitorInterval = new TimeConfig("", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig heartbeatInterval = new TimeConfig("", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static IntConfig maxBatchCount = new IntConfig("", 0, 100, 20);
    public static TimeConfig backoffInterval = new TimeConfig("", 60, 24 * 60, 60 * 8, TimeUnit.MINUTES);
    public static TimeConfig reportInterval = new TimeConfig("", 30, 24 * 60, 60 * 2, TimeUnit.MINUTES);
    public static TimeConfig uploadInterval = new TimeConfig("", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig refreshInterval = new TimeConfig("", 30, 24 * 60, 60, TimeUnit.MINUTES);
    public static TimeConfig dayTimer = new TimeConfig("", 1, 24 * 7, 24, TimeUnit.HOURS);
    public static TimeConfig weekTimer = new TimeConfig("", 1, 24 * 30, 24 * 7, TimeUnit.HOURS);
    public static TimeConfig burstInterval = new TimeConfig("", 5, 3600, 10, TimeUnit.SECONDS);
    public static TimeConfig shortMinuteInterval= new TimeConfig("", 1, 60, 3, TimeUnit.MINUTES);
    public static IntConfig maxRetries = new IntConfig("", 1, 100, 3);
    public static TimeConfig tenMinuteInterval = new TimeConfig("", 10, 60, 30, TimeUnit.MINUTES);
    public static TimeConfig twoHourShortInterval = new TimeConfig("", 1, 24, 2, TimeUnit.HOURS);
    /**
     * The default of 1 hour sits at the minimum, so the source can only lengthen it, up to 168
     * hours.
     */
    public static TimeConfig weekLongInterval = new TimeConfig("", 1, 24 * 7, 1, TimeUnit.HOURS);
    public static TimeConfig weekOneDayInterval = new TimeConfig("", 1, 24 * 7, 24, TimeUnit.HOURS);
    /**
     * The range is 100 to 1,000,000, and the default is 10,000.
     */
    public static IntConfig maxEventCount = new IntConfig("", 100, 1000000, 10000);
    public static IntConfig maxQueueSize = new IntConfig("", 0, 1000, 100);
    public static IntConfig maxRecordCount = new IntConfig("", 0, 1000, 10);
    public static IntConfig maxCacheSize = new IntConfig("", 0, 1000, 100);
    public static IntConfig maxPendingCount = new IntConfig("", 0, 1000, 10);
    public static TimeConfig idleInterval = new TimeConfig("", 30, 24 * 60, 60 * 8, TimeUnit.MINUTES);
    /**
     * The range is 0 to 102,400 (1024 * 100), with a default of 1.
     */
    public static IntConfig maxFileSize = new IntConfig("", 0, 1024 * 100, 1);
    public static IntConfig maxLogSize = new IntConfig("", 0, 1024 * 100, 1);
    /**
     * Each BoolConfig declared below defaults to true, so it reads as enabled unless the source
     * returns 0.
     */
    public static BoolConfig uploadEnabled = new BoolConfig("", true);
    public static BoolConfig logEnabled = new BoolConfig("", true);
    public static BoolConfig crashEnabled = new BoolConfig("", true);
    public static BoolConfig pushEnabled = new BoolConfig("", true);
    public static BoolConfig statsEnabled = new BoolConfig("", true);
    public static BoolConfig trackingEnabled = new BoolConfig("", true);
    public static BoolConfig cacheEnabled = new BoolConfig("", true);
    public static BoolConfig dialogEnabled = new BoolConfig("", true);
    public static BoolConfig noticeEnabled = new BoolConfig("", true);
    public static BoolConfig downloadEnabled = new BoolConfig("", true);
    public static BoolConfig installEnabled = new BoolConfig("", true);
    public static BoolConfig sampleEnabled = new BoolConfig("", true);
    public static BoolConfig deviceIdEnabled = new BoolConfig("", true);
    public static BoolConfig locationEnabled = new BoolConfig("", true);
    public static BoolConfig crashReportEnabled = new BoolConfig("", true);
    public static BoolConfig debugEnabled = new BoolConfig("", true);
    public static BoolConfig encryptEnabled = new BoolConfig("", true);
    public static BoolConfig proxyEnabled = new BoolConfig("", true);
}
