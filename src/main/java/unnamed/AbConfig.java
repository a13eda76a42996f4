/*
 * Supplies ChannelConfig values for the ab channel: the event prefix is the app id plus "_ab_el"
 * (app id "x" gives "x_ab_el"), the channel is "ab_ch" and the version is 1.
 */
package unnamed;

public class AbConfig extends ChannelConfig {

    public static AbConfig create() {
        return new AbConfig();
    }


    @Override
    public String getEventPrefix() {
        return AppVersionInfo.getAppId() + "_ab_el";
    }

    @Override
    public String getChannel() {
        return "ab_ch";
    }


    @Override
    public int getVersion() {
        return 1;
    }

}
