package unnamed;

/**
 * A named configuration for an event channel.
 */
public abstract class BaseConfig2 extends BaseConfig {

    public abstract String getEventPrefix();

    public abstract String getChannel();

    public abstract int getVersion();
}
