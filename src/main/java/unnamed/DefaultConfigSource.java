/*
 * Backs ConfigSource with ConfigStore strings and parses numbers from them. The URL getters return
 * null and getLogSample returns 0.
 */
package unnamed;

public class DefaultConfigSource implements ConfigSource{
    @Override
    public String getStringConfigVal(String key, String def) {
        return ConfigStore.getString(key,def);
    }

    @Override
    public int getIntConfigVal(String key, int def) {
        // The default is passed in as text and parsed back, so a missing key yields def. A stored
        // non-numeric string makes parseInt throw NumberFormatException.
        return Integer.parseInt(ConfigStore.getString(key,String.valueOf(def)));
    }

    @Override
    public long getLongConfigVal(String key, long def) {
        return Long.parseLong(ConfigStore.getString(key,String.valueOf(def)));
    }

    @Override
    public String getDeviceStableUrl() {
        return null;
    }

    @Override
    public String getDeviceDynamicUrl() {
        return null;
    }

    @Override
    public String getUserInfoUrl() {
        return null;
    }

    @Override
    public int getLogSample() {
        return 0;
    }

    public String getShuMeiID(){
        return null;
    }
}
