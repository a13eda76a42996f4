package unnamed;

/**
 * A named configuration for an event channel.
 */
public abstract class ChannelConfig extends BaseConfig {

    /**
     * Subclasses supply the prefix, channel and version. Nothing here gives defaults.
     */
    public abstract String getEventPrefix();

    public abstract String getChannel();

    public abstract int getVersion();
}
